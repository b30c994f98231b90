/*
 * Sends an authorization POST for a workout plan. When the server answers with success, it copies
 * the returned plan, each of its allocations and each allocation's drill into their content
 * providers. postResourceAsync runs the REST call and calls updateProvider only on success. It
 * reports the HTTP status code to the callback whether or not the call succeeded. updateProvider
 * writes row by row: it queries the item's id URI, updates the row when one exists and inserts at
 * the base URI otherwise, marking every row it writes as retrieved.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.models.Allocation;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.AllocationProvider;
import com.zaldelin.pure_sweat_new.providers.AuthorizationProviderContract;
import com.zaldelin.pure_sweat_new.providers.DrillProvider;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProvider;

import java.util.Map;

public class WorkoutPlanAuthorizationProcessor extends ResourceProcessor {

    protected static final String TAG = WorkoutPlanAuthorizationProcessor.class.getSimpleName();

    /**
     * Resource type reported by getResourceType; it is the same string WorkoutPlanProcessor
     * returns.
     */
    public static final String TABLE_NAME = "workout_plans";

    private static final String PARAM_KEY_PASSWORD = "password";

    private Context mContext;

    public WorkoutPlanAuthorizationProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void postResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        // The REST method is chosen by the authorization contract URI, not the workout plan URI,
        // yet its result is typed as a WorkoutPlan, so the response is parsed as a plan that
        // updateProvider then stores.
        RestMethod<WorkoutPlan> postAuthorizationMethod = RestMethodFactory.getInstance(mContext)
                .getRestMethod(AuthorizationProviderContract.CONTENT_URI, RestMethodFactory.Method.POST);

        RestMethodResult<WorkoutPlan> result = postAuthorizationMethod.execute(params);
        if ( result.isSuccess() ) {
            updateProvider(result);
        }

        // The status code goes to the callback on both success and failure; on failure nothing is
        // written locally.
        callback.send(result.getStatusCode());
    }

    /**
     * Writes the plan tree in order: the plan row first, then for each allocation its own row
     * followed by its drill's row.
     */
    private void updateProvider(RestMethodResult<WorkoutPlan> result) {
        WorkoutPlan plan = result.getResource();

        // Existence is tested by querying the id-specific URI: plan id "7" queries CONTENT_URI/7,
        // and a returned row means update while an empty cursor means insert.
        Uri uri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(plan.getId()).build();
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

        ContentValues values = new ContentValues();
        values.put("_id", plan.getId());
        // Marks the row as retrieved, the same status given to allocations and drills below.
        values.put("_status", Resource.RETRIEVED);
        values.put("name", plan.getName());
        values.put("age", plan.getAge());
        values.put("category", plan.getCategory());
        values.put("subcategory", plan.getSubcategory());

        if ( cursor.moveToFirst() ) {
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            // New rows go to the base URI; the server id travels in the _id value.
            mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);
        }
        cursor.close();

        for ( Allocation allocation : plan.getAllocations() ) {
            uri = AllocationProvider.CONTENT_URI.buildUpon().appendPath(allocation.getId()).build();
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", allocation.getId());
            // _deleted_at is only put for deleted allocations, so updating a live allocation
            // leaves any stored _deleted_at value as it was.
            if ( allocation.isDeleted() ) {
                values.put("_deleted_at", allocation.getDeletedAt());
            }
            values.put("_status", Resource.RETRIEVED);
            values.put("pos", allocation.getPos());
            values.put("drill_id", allocation.getDrillId());
            values.put("workout_plan_id", allocation.getWorkoutPlanId());

            if ( cursor.moveToFirst() ) {
                mContext.getContentResolver().update(uri, values, null, null);
            } else if ( !allocation.isDeleted() ){
                mContext.getContentResolver().insert(AllocationProvider.CONTENT_URI, values);
            }
            cursor.close();

            // Each allocation's drill is written right after it, so a drill shared by two
            // allocations is queried and written twice.
            Drill drill = allocation.getDrill();

            uri = DrillProvider.CONTENT_URI.buildUpon().appendPath(drill.getId()).build();
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", drill.getId());
            if ( drill.isDeleted() ) {
                values.put("_deleted_at", drill.getDeletedAt());
            }
            values.put("duration", drill.getDuration());
            values.put("_status", Resource.RETRIEVED);
            values.put("name", drill.getName());
            values.put("description", drill.getDescription());
            values.put("video_id", drill.getVideoId());
            values.put("category", drill.getCategory());
            values.put("datatype", drill.getDatatype());

            if ( cursor.moveToFirst() ) {
                mContext.getContentResolver().update(uri, values, null, null);
            } else if ( !drill.isDeleted()) {
                mContext.getContentResolver().insert(DrillProvider.CONTENT_URI, values);
            }
            cursor.close();
        }
    }

    @Override
    public boolean supportsMethod(String method) {
        // Only the exact string "POST" is accepted; the comparison is case-sensitive.
        return method.equals("POST");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return TABLE_NAME;
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

}
