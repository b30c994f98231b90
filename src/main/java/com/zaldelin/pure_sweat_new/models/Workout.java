/*
 * Holds a workout's id and finish time, read from JSON or, through the no-argument constructor,
 * setId and setFinishedAt, filled in locally.
 */
package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Workout extends JsonResource {
    private Long mFinishedAt;

    public Workout() {
    }

    public Workout(JSONObject json) throws JSONException {
        super(json);
        mFinishedAt = number(json, "finished_at");
    }

    public Long getFinishedAt() {
        return mFinishedAt;
    }

    public void setFinishedAt(Long finishedAt) {
        mFinishedAt = finishedAt;
    }
}
