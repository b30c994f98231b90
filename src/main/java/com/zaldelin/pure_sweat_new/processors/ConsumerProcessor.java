/*
 * Handles the consumers resource: posts the registration parameters through the POST method that
 * RestMethodFactory maps to CONTENT_URI and, on success, hands the returned key and secret to
 * AuthorizationManager. It is not synchronized, so it keeps no local row and a failed registration
 * is not retried from here.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.Context;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.models.Consumer;

import java.util.Map;

/**
 * Registers the app with the API and keeps the consumer key and secret that sign later requests.
 */
public class ConsumerProcessor extends ResourceProcessor {

    /**
     * Serves as the key by which RestMethodFactory picks the POST method, not as a table that is
     * queried.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zaldelin.pure_sweat_new.consumers/preferences");

    private Context mContext;

    public ConsumerProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void postResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<Consumer> postConsumerMethod = RestMethodFactory.getInstance(mContext)
                .getRestMethod(CONTENT_URI, RestMethodFactory.Method.POST);

        // execute returns its result directly, so the credentials are saved and the callback sent
        // before this method returns.
        RestMethodResult<Consumer> result = postConsumerMethod.execute(params);
        if (result.isSuccess()) {
            AuthorizationManager authorizationManager = AuthorizationManager.getInstance(mContext);
            authorizationManager.saveConsumerKey(result.getResource().getKey());
            authorizationManager.saveConsumerSecret(result.getResource().getSecret());
        }

        // The status code is sent whether or not the call succeeded; on failure nothing is saved.
        callback.send(result.getStatusCode());
    }

    @Override
    public boolean supportsMethod(String method) {
        return method.equals("POST");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "consumers";
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }
}
