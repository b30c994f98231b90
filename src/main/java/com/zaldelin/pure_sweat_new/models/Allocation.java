/*
 * Reads one allocation from the API's JSON: the plan and drill ids, its position and its deletion
 * time, each null when the key is missing or null, plus the nested drill when one is sent.
 * isDeleted reports whether any deletion time came back.
 */
package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drill placed at a position in a workout plan; the API nests the drill in it.
 */
public class Allocation extends JsonResource {
    private String mWorkoutPlanId;
    private String mDrillId;
    private Integer mPos;
    private Long mDeletedAt;
    private Drill mDrill;

    public Allocation(JSONObject json) throws JSONException {
        super(json);
        mWorkoutPlanId = string(json, "workout_plan_id");
        mDrillId = string(json, "drill_id");
        mPos = integer(json, "pos");
        mDeletedAt = number(json, "deleted_at");
        // A missing or null drill key leaves mDrill null instead of throwing, so getDrill can
        // return null while getDrillId still names the drill.
        if (!json.isNull("drill")) {
            mDrill = new Drill(json.getJSONObject("drill"));
        }
    }

    public String getWorkoutPlanId() {
        return mWorkoutPlanId;
    }

    public String getDrillId() {
        return mDrillId;
    }

    public Integer getPos() {
        return mPos;
    }

    public Long getDeletedAt() {
        return mDeletedAt;
    }

    public boolean isDeleted() {
        return mDeletedAt != null;
    }

    public Drill getDrill() {
        return mDrill;
    }
}
