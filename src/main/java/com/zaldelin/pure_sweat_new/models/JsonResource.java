/*
 * Base for the API models: holds the record's id and the typed readers that each model constructor
 * uses on its JSON.
 */
package com.zaldelin.pure_sweat_new.models;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models read from the API's JSON. A key that is missing or null reads as null.
 */
abstract class JsonResource implements Resource {
    protected String mId;

    JsonResource() {
    }

    JsonResource(JSONObject json) throws JSONException {
        // The no-argument constructor skips this, so mId stays null until setId is called.
        mId = string(json, RESOURCE_KEY_ID);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    static String string(JSONObject json, String key) throws JSONException {
        // isNull is true both for an absent key and for a JSON null, so one test covers both; a
        // present value that can't be converted still throws JSONException from the getter.
        return json.isNull(key) ? null : json.getString(key);
    }

    static Integer integer(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getInt(key);
    }

    static Long number(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getLong(key);
    }

    static Double decimal(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getDouble(key);
    }
}
