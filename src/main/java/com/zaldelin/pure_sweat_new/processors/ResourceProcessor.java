package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.DrillProvider;
import com.zaldelin.pure_sweat_new.providers.QueueProviderContract;
import com.zaldelin.pure_sweat_new.providers.ResourceTable;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProvider;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Carries out one resource type's API calls for PuresweatService. A synchronized processor keeps
 * its records locally first (insertPending, updatePending, deletePending), syncs them through
 * syncCreate, syncUpdate and syncDelete, and writes the outcome back to the record's row. The
 * others call the API directly through the *Async methods. The service only calls the methods
 * whose HTTP method supportsMethod accepts.
 */
public abstract class ResourceProcessor {

    protected SharedPreferences mPrefs;

    protected abstract Context getContext();

    public abstract String getResourceType();

    public abstract boolean supportsMethod(String method);

    public boolean isSynchronized() {
        return true;
    }

    /**
     * The columns that syncCreate, syncUpdate and syncDelete read; null reads them all.
     */
    public String[] getSyncSelection() {
        return null;
    }

    public void getResource(Map<String, String> params, BasicProcessorCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void postResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void putResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void deleteResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores a new record as pending_creation and returns its _id.
     */
    public String insertPending(Map<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public String updatePending(Map<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public String deletePending(Map<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public RestMethodResult syncCreate(Cursor cursor, Map<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public RestMethodResult syncUpdate(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    public RestMethodResult syncDelete(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    /**
     * A synced delete removes the local row. A create or update marks it created or updated.
     */
    public void syncSuccess(String actionType, Uri resourceUri, int resultCode) {
        if (actionType.equals(QueueProviderContract.ACTION_TYPE_DELETE)) {
            getContext().getContentResolver().delete(resourceUri, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(ResourceTable._STATUS, actionType.equals(QueueProviderContract.ACTION_TYPE_CREATE)
                    ? Resource.CREATED : Resource.UPDATED);
            values.put(ResourceTable._RESULT, resultCode);
            getContext().getContentResolver().update(resourceUri, values, null, null);
        }
    }

    /**
     * Keeps the server's validation errors with the record, as a JSON object of message lists.
     */
    public void syncFailureRecordInvalid(String actionType, Uri resourceUri, Map<String, List<String>> errors) {
        ContentValues values = new ContentValues();
        values.put(ResourceTable._RESULT, 400);
        values.put(ResourceTable._ERRORS, new JSONObject(errors).toString());
        getContext().getContentResolver().update(resourceUri, values, null, null);
    }

    /**
     * Leaves the record failed_sync, or failed_delete for a delete, for SyncService to send again.
     */
    public void syncFailureServerError(String actionType, Uri resourceUri, int resultCode) {
        ContentValues values = new ContentValues();
        values.put(ResourceTable._STATUS, actionType.equals(QueueProviderContract.ACTION_TYPE_DELETE)
                ? Resource.FAILED_DELETE : Resource.FAILED_SYNC);
        values.put(ResourceTable._RESULT, resultCode);
        getContext().getContentResolver().update(resourceUri, values, null, null);
    }

    /**
     * Fetches every page of the listing that resourceUri names, stores each item through
     * storeResource when the request succeeded, then sends the status code.
     */
    protected void getCollection(Uri resourceUri, Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<ResourceCollection> method = RestMethodFactory.getInstance(getContext())
                .getRestMethod(resourceUri, RestMethodFactory.Method.GET);

        RestMethodResult<ResourceCollection> result = method.execute(params);
        if (result.isSuccess()) {
            for (Object item : result.getResource().getItems()) {
                storeResource((Resource) item);
            }
        }

        callback.send(result.getStatusCode());
    }

    protected void storeResource(Resource resource) {
        throw new UnsupportedOperationException();
    }

    /**
     * Updates the row whose _id is in values, or inserts it through contentUri when there is none.
     */
    protected void upsert(Uri contentUri, ContentValues values) {
        Uri uri = contentUri.buildUpon().appendPath(values.getAsString(ResourceTable._ID)).build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        if (cursor.moveToFirst()) {
            getContext().getContentResolver().update(uri, values, null, null);
        } else {
            getContext().getContentResolver().insert(contentUri, values);
        }
        cursor.close();
    }

    protected void storeWorkoutPlan(WorkoutPlan plan) {
        ContentValues values = new ContentValues();
        values.put("_id", plan.getId());
        values.put("_status", Resource.RETRIEVED);
        values.put("name", plan.getName());
        values.put("user_id", plan.getUserId());
        values.put("publicity", plan.getPublicity());
        values.put("age", plan.getAge());
        values.put("category", plan.getCategory());
        values.put("subcategory", plan.getSubcategory());
        upsert(WorkoutPlanProvider.CONTENT_URI, values);
    }

    protected void storeDrill(Drill drill) {
        ContentValues values = new ContentValues();
        values.put("_id", drill.getId());
        values.put("_status", Resource.RETRIEVED);
        values.put("name", drill.getName());
        values.put("description", drill.getDescription());
        values.put("video_id", drill.getVideoId());
        values.put("category", drill.getCategory());
        values.put("datatype", drill.getDatatype());
        values.put("duration", drill.getDuration());
        upsert(DrillProvider.CONTENT_URI, values);
    }
}
