/*
 * Fetches one workout plan by id from the REST API with GET and, on success, stores the plan, its
 * allocations and their drills in the local content providers. getResource builds the plan URI
 * from the "id" parameter, uses it to pick the REST method and passes it to updateContentProvider.
 * It reports the status code to the callback in every case. updateContentProvider writes each item
 * with the same query, then update-or-insert pattern and marks each written row as retrieved. The
 * constructor also stores the app's default shared preferences in the inherited mPrefs field.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.models.Allocation;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.AllocationProvider;
import com.zaldelin.pure_sweat_new.providers.DrillProvider;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProvider;

import java.util.Map;

public class WorkoutPlanProcessor extends ResourceProcessor {

    protected static final String TAG = WorkoutPlanProcessor.class.getSimpleName();
    private Context mContext;

    public WorkoutPlanProcessor(Context context) {
        mContext = context;
        // The application context is used, so the preferences come from the app-wide default file
        // whichever context is passed in.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public String[] getSyncSelection() {
        return new String[] {
                "_id",
                "_status",
                "_result",
                "name",
                "user_id",
                "publicity"
        };
    }

    @Override
    public void getResource(Map<String, String> params, BasicProcessorCallback callback) {
        // Example: params holding "id" = "12" produce CONTENT_URI/12, which selects the GET
        // endpoint.
        Uri uri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(params.get("id")).build();

        RestMethod<WorkoutPlan> getWorkoutPlanMethod = RestMethodFactory.getInstance(mContext)
                .getRestMethod(uri, RestMethodFactory.Method.GET);

        // The whole params map is handed to the REST method, not only the id.
        RestMethodResult<WorkoutPlan> result = getWorkoutPlanMethod.execute(params);
        if ( result.isSuccess() ) {
            updateContentProvider(uri, result);
        }

        // Sent regardless of success; a failed GET leaves the local tables unchanged.
        callback.send(result.getStatusCode());
    }

    private void updateContentProvider(Uri uri, RestMethodResult<WorkoutPlan> result) {
        WorkoutPlan plan = result.getResource();

        // The uri argument is replaced by one built from the id in the server response, so local
        // rows are keyed by the returned id rather than the requested one.
        uri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(plan.getId()).build();
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

        ContentValues values = new ContentValues();
        values.put("_id", plan.getId());
        values.put("_status", Resource.RETRIEVED);
        values.put("name", plan.getName());
        values.put("age", plan.getAge());
        values.put("category", plan.getCategory());
        values.put("subcategory", plan.getSubcategory());

        // moveToFirst is true only when a row with this id exists, which selects update over
        // insert.
        if ( cursor.moveToFirst() ) {
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);
        }
        cursor.close();

        // Allocations are handled in response order, each followed at once by its drill.
        for ( Allocation allocation : plan.getAllocations() ) {
            uri = AllocationProvider.CONTENT_URI.buildUpon().appendPath(allocation.getId()).build();
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", allocation.getId());
            // _deleted_at is written only for deleted allocations; live ones leave any stored
            // value untouched.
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
        // Only the exact string "GET" is accepted.
        return method.equals("GET");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        // Same string as WorkoutPlanAuthorizationProcessor.TABLE_NAME, so both processors report
        // the same resource type.
        return "workout_plans";
    }


}
