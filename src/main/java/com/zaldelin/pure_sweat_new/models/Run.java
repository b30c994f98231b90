/*
 * Reads one run from the API's JSON: the workout and drill it belongs to, its start and finish
 * times and its measurements, each left null when the key is missing or null so that an unrecorded
 * value stays apart from a zero. The nested drill is parsed too when it is present.
 */
package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One drill done in a workout, with whichever measurements that drill's datatype records. The API
 * nests the drill in it.
 */
public class Run extends JsonResource {
    /**
     * The key under which a run's local id is sent nested in its workout.
     */
    public static final String RESOURCE_KEY_IDENTIFIER = "identifier";

    private String mWorkoutId;
    private String mDrillId;
    private Long mStartedAt;
    private Long mFinishedAt;
    /**
     * started_at, finished_at and time are read with getLong, so a fractional value in the JSON is
     * truncated to a whole number.
     */
    private Long mTime;
    private Integer mSets;
    private Integer mReps;
    private Integer mMakes;
    private Integer mNumber;
    /**
     * weight and distance are the only fractional measurements, read as doubles; sets, reps, makes
     * and number are ints.
     */
    private Double mWeight;
    private Double mDistance;
    private Drill mDrill;

    public Run(JSONObject json) throws JSONException {
        super(json);
        mWorkoutId = string(json, "workout_id");
        mDrillId = string(json, "drill_id");
        mStartedAt = number(json, "started_at");
        mFinishedAt = number(json, "finished_at");
        mTime = number(json, "time");
        mSets = integer(json, "sets");
        mReps = integer(json, "reps");
        mMakes = integer(json, "makes");
        mNumber = integer(json, "number");
        mWeight = decimal(json, "weight");
        mDistance = decimal(json, "distance");
        // Without a nested drill, mDrill stays null and only mDrillId identifies the drill.
        if (!json.isNull("drill")) {
            mDrill = new Drill(json.getJSONObject("drill"));
        }
    }

    public String getWorkoutId() {
        return mWorkoutId;
    }

    public String getDrillId() {
        return mDrillId;
    }

    public Long getStartedAt() {
        return mStartedAt;
    }

    public Long getFinishedAt() {
        return mFinishedAt;
    }

    public Long getTime() {
        return mTime;
    }

    public Integer getSets() {
        return mSets;
    }

    public Integer getReps() {
        return mReps;
    }

    public Integer getMakes() {
        return mMakes;
    }

    public Integer getNumber() {
        return mNumber;
    }

    public Double getWeight() {
        return mWeight;
    }

    public Double getDistance() {
        return mDistance;
    }

    public Drill getDrill() {
        return mDrill;
    }
}
