package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's bookmark of a workout plan; the API nests the plan in it.
 */
public class Bookmark extends JsonResource {
    private String mWorkoutPlanId;
    private WorkoutPlan mWorkoutPlan;

    public Bookmark() {
    }

    public Bookmark(JSONObject json) throws JSONException {
        super(json);
        mWorkoutPlanId = string(json, "workout_plan_id");
        if (!json.isNull("workout_plan")) {
            mWorkoutPlan = new WorkoutPlan(json.getJSONObject("workout_plan"));
        }
    }

    public String getWorkoutPlanId() {
        return mWorkoutPlanId;
    }

    public WorkoutPlan getWorkoutPlan() {
        return mWorkoutPlan;
    }
}
