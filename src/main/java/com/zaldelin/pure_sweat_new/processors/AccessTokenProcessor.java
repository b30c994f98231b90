/*
 * Handles the access_tokens resource: posts the login parameters through the POST method that
 * RestMethodFactory maps to CONTENT_URI and, when the call succeeds, stores the returned token and
 * user id with AuthorizationManager. It is not synchronized, so the request goes out at once with
 * no local pending row, and the status code then reaches the callback whether or not the login
 * worked.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.Context;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.models.AccessToken;

import java.util.Map;

/**
 * Logs a user in with email and password and keeps the access token and user id that come back.
 */
public class AccessTokenProcessor extends ResourceProcessor {

    /**
     * Here it serves as the key by which RestMethodFactory picks the POST method, not as a table
     * that is queried.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zaldelin.pure_sweat_new.access_tokens/preferences");

    private Context mContext;

    public AccessTokenProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void postResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<AccessToken> postAccessTokenMethod = RestMethodFactory.getInstance(mContext)
                .getRestMethod(CONTENT_URI, RestMethodFactory.Method.POST);

        // execute returns its result directly, so the token is saved and the callback sent before
        // this method returns.
        RestMethodResult<AccessToken> result = postAccessTokenMethod.execute(params);
        if (result.isSuccess()) {
            AuthorizationManager authorizationManager = AuthorizationManager.getInstance(mContext);
            authorizationManager.saveAccessToken(result.getResource().getToken());
            authorizationManager.saveUserId(result.getResource().getUserId());
        }

        // Sent on failure too, so the caller learns the outcome either way; nothing is saved then.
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
        return "access_tokens";
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }
}
