/*
 * Fetches the canonical workout plans through the shared paged listing and stores each one as a
 * retrieved plan row.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import java.util.Map;

/**
 * Loads every page of the canonical workout plans for an age, category and subcategory.
 */
public class CanonicalWorkoutPlanProcessor extends ResourceProcessor {

    private Context mContext;

    public CanonicalWorkoutPlanProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        // age, category and subcategory pick the listing URI and are also passed on as request
        // parameters; a missing one reaches the contract as null.
        getCollection(WorkoutPlanProviderContract.buildScopedCanonicalUri(
                params.get("age"), params.get("category"), params.get("subcategory")), params, callback);
    }

    @Override
    protected void storeResource(Resource resource) {
        // Only the plan's own fields are written; its allocations and password are not stored.
        storeWorkoutPlan((WorkoutPlan) resource);
    }

    @Override
    public boolean supportsMethod(String method) {
        return method.equals("GETMULTI");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "workout_plans";
    }
}
