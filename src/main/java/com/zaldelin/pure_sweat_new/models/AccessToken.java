package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token that a login returns, and the id of the user it belongs to.
 */
public class AccessToken extends JsonResource {
    private String mToken;
    private String mUserId;

    public AccessToken(JSONObject json) throws JSONException {
        super(json);
        mToken = string(json, "access_token");
        mUserId = string(json, "user_id");
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
