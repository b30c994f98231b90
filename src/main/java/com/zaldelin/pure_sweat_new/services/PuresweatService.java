/*
 * Runs one resource request per intent on the IntentService worker thread. The intent names a
 * resource type, a method and a params bundle, and a ResourceProcessor from
 * ResourceProcessorFactory does the work. For synchronized processors, writes first go into the
 * local store as pending records. They are then pushed through executeSyncAction, which sends the
 * request, retries on 409 and 506 responses and reports the outcome to the processor. Other
 * processors handle the call asynchronously. Each result code goes back to the caller's
 * ResultReceiver with the original intent attached.
 */
package com.zaldelin.pure_sweat_new.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.processors.BasicProcessorCallback;
import com.zaldelin.pure_sweat_new.processors.ResourceProcessor;
import com.zaldelin.pure_sweat_new.processors.ResourceProcessorFactory;
import com.zaldelin.pure_sweat_new.providers.QueueProviderContract;
import com.zaldelin.pure_sweat_new.providers.ResourceUriFactory;

import java.util.HashMap;
import java.util.Map;

public class PuresweatService extends IntentService {

    /**
     * Set at the start of each onHandleIntent and read when results are sent. IntentService
     * handles intents one at a time, so it belongs to the request in progress.
     */
    private Intent mOriginalRequestIntent;

    /**
     * The caller's receiver for this request. It may be null, and in that case results are
     * dropped.
     */
    private ResultReceiver mCallback;

    /**
     * Result code for requests that cannot be routed. It is also passed to executeSyncAction as
     * both the previous result and the last attempt time.
     */
    public static final int REQUEST_INVALID = -1;

    public static final String RESOURCE_SERVICE_CALLBACK = "com.zaldelin.pure_sweat_new.service.SERVICE_CALLBACK";
    public static final String METHOD_EXTRA = "com.zaldelin.pure_sweat_new.service.METHOD_EXTRA";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_GET_MULTI = "GETMULTI";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_POST_DELAYED = "POST_DELAYED";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    public static final String RESOURCE_TYPE_EXTRA = "com.zaldelin.pure_sweat_new.service.RESOURCE_TYPE_EXTRA";
    public static final String ORIGINAL_INTENT_EXTRA = "com.zaldelin.pure_sweat_new.service.ORIGINAL_INTENT_EXTRA";
    public static final String PARAMS_EXTRA = "com.zaldelin.pure_sweat_new.service.PARAMS_EXTRA";
    public static final String ERRORS_EXTRA = "com.zaldelin.pure_sweat_new.service.ERRORS_EXTRA";

    /**
     * One minute in milliseconds. A server error (500, 506, 507) passed into executeSyncAction is
     * not retried if the last attempt is newer than this.
     */
    public static final int ATTEMPT_PERIOD = 60000;

    public PuresweatService() {
        super("PuresweatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mOriginalRequestIntent = intent;

        String method = intent.getStringExtra(METHOD_EXTRA);

        // A missing extra defaults to REQUEST_INVALID.
        int resourceType = intent.getIntExtra(RESOURCE_TYPE_EXTRA, REQUEST_INVALID);

        mCallback = intent.getParcelableExtra(RESOURCE_SERVICE_CALLBACK);

        // Never null: an absent params bundle gives an empty map.
        Map<String, String> params = getParams(intent);

        ResourceProcessor rp = ResourceProcessorFactory.getProcessor(resourceType, this);
        // An unknown processor or an unsupported method is answered with REQUEST_INVALID plus the
        // original intent, when the intent has a receiver. Method names are compared ignoring case.
        if (rp == null || !rp.supportsMethod(method)) {
            makeBasicCallback().send(REQUEST_INVALID);
        } else if (method.equalsIgnoreCase(METHOD_GET)) {
            rp.getResource(params, makeBasicCallback());
        } else if (method.equalsIgnoreCase(METHOD_GET_MULTI)) {
            rp.getResources(params, makeBasicCallback());
        } else if (method.equalsIgnoreCase(METHOD_POST)) {
            postResource(rp, params, makeBasicCallback());
        }  else if (method.equalsIgnoreCase(METHOD_POST_DELAYED)) {
            postDelayedResource(rp, params, makeBasicCallback());
        } else if (method.equalsIgnoreCase(METHOD_PUT)) {
            putResource(rp, params, makeBasicCallback());
        } else if (method.equalsIgnoreCase(METHOD_DELETE)) {
            deleteResource(rp, params, makeBasicCallback());
        } else {
            // Reached when the processor reports support for a method that this dispatch does not
            // list.
            makeBasicCallback().send(REQUEST_INVALID);
        }

    }

    /**
     * Adds a new pending record without syncing it, then reports success.
     */
    private void postDelayedResource(ResourceProcessor rp, Map<String, String> params, BasicProcessorCallback callback) {
        // When the processor is not synchronized, nothing is stored and no result is sent, so the
        // caller's receiver gets no call for this request.
        if (rp.isSynchronized()) {
            rp.insertPending(params);
            callback.send(0);
        }
    }

    /**
     * Adds a new pending record, or updates the existing one, and calls executeSyncAction immediately.
     *
     * @param rp       ResourceProcessor
     * @param params   Map<String, String> params
     * @param callback Functor to send results.
     */
    private void postResource(ResourceProcessor rp, Map<String, String> params, BasicProcessorCallback callback) {
        if (rp.isSynchronized()) {
            String resourceType = rp.getResourceType();
            String resourceId = params.get("_id");

            // Look up whether the resource already exists locally.
            Uri resourceUri = ResourceUriFactory.getResourceUri(resourceType, resourceId);

            // Decides between insert and update below: a row found at this URI means the pending
            // record already exists.
            Cursor qcursor = getContentResolver().query(
                    resourceUri,
                    new String[]{"_id"},
                    null,
                    null,
                    null
            );

            // Insert a new pending record if none exists, otherwise update the existing one.
            int resultCode;
            if (qcursor.getCount() == 0) {
                rp.insertPending(params);
            } else {
                rp.updatePending(params);
            }

            // Runs after the pending write, because executeSyncAction reads the record back
            // through the provider to build the request.
            resultCode = executeCreate(resourceType, resourceId, params);
            qcursor.close();

            callback.send(resultCode);
        } else {
            // Non-synchronized processors send the request themselves and report through the same
            // callback.
            rp.postResourceAsync(params, callback);
        }

    }

    /**
     * Updates the pending record and calls executeSyncAction immediately.
     *
     * @param rp       ResourceProcessor
     * @param params   Map<String, String> params
     * @param callback Functor to send results.
     */
    private void putResource(ResourceProcessor rp, Map<String, String> params, BasicProcessorCallback callback) {
        if (rp.isSynchronized()) {
            // The id to sync comes back from updatePending rather than being read from params
            // here.
            String resourceId = rp.updatePending(params);
            String resourceType = rp.getResourceType();
            int resultCode = executeUpdate(resourceType, resourceId);
            callback.send(resultCode);
        } else {
            rp.putResourceAsync(params, callback);
        }
    }

    private void deleteResource(ResourceProcessor rp, Map<String, String> params, BasicProcessorCallback callback) {
        if (rp.isSynchronized()) {
            // The id returned by deletePending is what executeDelete uses to look up the record
            // and build the sync request.
            String resourceId = rp.deletePending(params);
            String resourceType = rp.getResourceType();

            int resultCode = executeDelete(resourceType, resourceId);
            callback.send(resultCode);
        } else {
            rp.deleteResourceAsync(params, callback);
        }
    }

    /**
     * All three helpers pass REQUEST_INVALID as the previous result, so executeSyncAction takes
     * its default branch and always sends a request. Only create forwards params.
     */
    protected int executeCreate(String resourceType, String resourceId, Map<String, String> params) {
        return executeSyncAction(QueueProviderContract.ACTION_TYPE_CREATE, resourceType, resourceId, REQUEST_INVALID, REQUEST_INVALID, params);
    }

    protected int executeUpdate(String resourceType, String resourceId) {
        return executeSyncAction(QueueProviderContract.ACTION_TYPE_UPDATE, resourceType, resourceId, REQUEST_INVALID, REQUEST_INVALID, null);
    }

    protected int executeDelete(String resourceType, String resourceId) {
        return executeSyncAction(QueueProviderContract.ACTION_TYPE_DELETE, resourceType, resourceId, REQUEST_INVALID, REQUEST_INVALID, null);
    }

    /**
     * Returns the last status code seen, or result itself when a recent server error defers the
     * request. The record is read once through resourceUri with the processor's sync columns, and
     * that one cursor is passed to every sync call.
     */
    protected int executeSyncAction(String actionType, String resourceType, String resourceId, int result, int lastAttempt, Map<String, String> params) {
        ResourceProcessor rp = ResourceProcessorFactory.getProcessor(resourceType, this);

        Uri resourceUri = ResourceUriFactory.getResourceUri(resourceType, resourceId);

        QueueProviderContract.buildScopedItemUri(resourceType, resourceId);

        // Retrieve the record specified by the unique "resourceUri"
        Cursor qcursor = getContentResolver().query(
                resourceUri,
                rp.getSyncSelection(),
                null,
                null,
                null
        );

        int resultCode = result;
        // Example: result 500 with a last attempt 30000 ms ago breaks here and returns 500 without
        // a request. If the last attempt was 90000 ms ago, it falls through to default and sends
        // again.
        switch (result) {
            // Server Error conditions will be evaluated slightly differently. If the last attempt was less than
            // a minute ago, it will not be executed.
            case 500:
            case 506:
            case 507:
                if (System.currentTimeMillis() - lastAttempt < ATTEMPT_PERIOD) {
                    break;
                }
            default:
                int conflicts = 0;
                RestMethodResult hresult = null;
                // First preliminary request
                if (actionType.equals(QueueProviderContract.ACTION_TYPE_CREATE)) {
                    hresult = rp.syncCreate(qcursor, params);
                } else if (actionType.equals(QueueProviderContract.ACTION_TYPE_UPDATE)) {
                    hresult = rp.syncUpdate(qcursor);
                } else {
                    hresult = rp.syncDelete(qcursor);
                }
                resultCode = hresult.getStatusCode();

                // "break retry" leaves the loop. A plain break only leaves the inner switch, and
                // the loop then re-checks the new resultCode.
                retry:
                while (conflicts < 3) {
                    switch (resultCode) {
                        // Cases where the sync succeeded
                        case 200:
                        case 201:
                            rp.syncSuccess(actionType, resourceUri, resultCode);
                            break retry;
                        // Cases where the user needs to re-enter information to generate a valid request
                        case 400:
                            // Report the validation errors.
                            rp.syncFailureRecordInvalid(actionType, resourceUri, hresult.getErrors());
                            break retry;

                        // Logout runs here, and runs again in makeBasicCallback when the same 401
                        // or 403 is sent to a receiver.
                        case 401:
                        case 403:
                            // Force the user to re-login
                            AuthorizationManager.getInstance(getApplicationContext()).logout();
                            break retry;

                        // Case where there was a version discrepancy.
                        case 409:
                            // Immediately retry the request as an update.
                            conflicts++;
                            // A create or delete that gets 409 is resent as an update with the
                            // same cursor. After three 409s the loop ends and returns the last
                            // status code without a success or failure call to the processor.
                            hresult = rp.syncUpdate(qcursor);
                            resultCode = hresult.getStatusCode();
                            break;

                        // Cases where server errors prevent synchronization.
                        case 500:
                        case 507:
                            rp.syncFailureServerError(actionType, resourceUri, resultCode);
                            break retry;

                        // Other Cases
                        case 506:
                            // 409 and 506 responses count toward the limit. Sequence: 506 → retry,
                            // 506 → retry, third 506 → failure reported, then the loop ends. That
                            // is three requests in all.
                            if (++conflicts >= 3) {
                                // Fail with a notification and quit retrying.
                                rp.syncFailureServerError(actionType, resourceUri, resultCode);
                                break;
                            }

                            // Going offline ends the loop with resultCode still 506 and no failure
                            // reported to the processor.
                            if (isOnline()) {
                                // Try again
                                if (actionType.equals(QueueProviderContract.ACTION_TYPE_CREATE)) {
                                    hresult = rp.syncCreate(qcursor, params);
                                } else if (actionType.equals(QueueProviderContract.ACTION_TYPE_UPDATE)) {
                                    hresult = rp.syncUpdate(qcursor);
                                } else {
                                    hresult = rp.syncDelete(qcursor);
                                }
                                resultCode = hresult.getStatusCode();
                            } else {
                                // Offline: stop retrying.
                                break retry;
                            }
                            break;
                        // Any other status, such as 404, ends the loop with no processor callback,
                        // but the code is still returned.
                        default:
                            break retry;
                    }
                }
                break;
        }
        // Closed on both normal paths, including the deferred server-error case.
        qcursor.close();
        return resultCode;
    }

    /**
     * A network that is still connecting counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new callback, and mCallback and the original intent are read when send
     * runs, not when the callback is built.
     */
    private BasicProcessorCallback makeBasicCallback() {
        return new BasicProcessorCallback() {
            @Override
            public void send(int resultCode) {
                if (mCallback != null) {
                    // A 401 or 403 reaching the caller also logs out, but only when a receiver
                    // exists.
                    if (resultCode == 403 || resultCode == 401) {
                        AuthorizationManager.getInstance(PuresweatService.this.getApplicationContext()).logout();
                    }
                    mCallback.send(resultCode, getOriginalIntentBundle());
                }
            }
        };
    }

    /**
     * The receiver gets the whole request intent back under ORIGINAL_INTENT_EXTRA, so it can match
     * a result to its request.
     */
    protected Bundle getOriginalIntentBundle() {
        Bundle originalRequest = new Bundle();
        originalRequest.putParcelable(PuresweatService.ORIGINAL_INTENT_EXTRA, mOriginalRequestIntent);
        return originalRequest;
    }

    protected Map<String, String> getParams(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Bundle bparams = intent.getBundleExtra(PuresweatService.PARAMS_EXTRA);
        if (bparams != null) {
            for (String key : bparams.keySet()) {
                // Each value is stored as its toString(); for example, an Integer 5 becomes "5".
                // Null values stay in the map as null entries.
                params.put(key, (bparams.get(key) == null) ? null : bparams.get(key).toString());
            }
        }

        return params;
    }
}
