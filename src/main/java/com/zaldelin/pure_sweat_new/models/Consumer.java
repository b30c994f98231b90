package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OAuth consumer credentials that the API hands out when the app registers.
 */
public class Consumer extends JsonResource {
    private String mKey;
    private String mSecret;

    public Consumer(JSONObject json) throws JSONException {
        super(json);
        mKey = string(json, "key");
        mSecret = string(json, "secret");
    }

    public String getKey() {
        return mKey;
    }

    public String getSecret() {
        return mSecret;
    }
}
