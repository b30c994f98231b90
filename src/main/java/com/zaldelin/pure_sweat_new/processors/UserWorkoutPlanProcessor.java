/*
 * Keeps the user's plans in WorkoutPlanProvider. getResources lists a URI scoped to the user_id
 * param. insertPending and updatePending mark local rows as pending creation or pending update.
 * syncCreate reads one plan row and its allocations into a flat param map, then sends it with the
 * POST rest method for the plans URI. supportsMethod accepts GETMULTI, POST_DELAYED and POST.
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
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.AllocationProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProvider;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own workout plans: loads every page of them, and keeps a new plan locally until it is
 * sent with its allocations nested.
 */
public class UserWorkoutPlanProcessor extends ResourceProcessor {

    /**
     * The context gives access to the content resolver for the plan and allocation providers, and
     * is returned through getContext.
     */
    private Context mContext;

    public UserWorkoutPlanProcessor(Context context) {
        mContext = context;
    }

    @Override
    public String[] getSyncSelection() {
        // Covers every plan column syncCreate reads (_id, name, publicity, password), plus
        // _status, _result and user_id.
        return new String[] {"_id", "_status", "_result", "name", "user_id", "publicity", "password"};
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        // The listing URI is scoped by params' user_id, so the caller must supply it.
        getCollection(WorkoutPlanProviderContract.buildUserScopedUri(params.get("user_id")), params, callback);
    }

    @Override
    protected void storeResource(Resource resource) {
        // A resource that is not a WorkoutPlan makes this cast throw ClassCastException.
        storeWorkoutPlan((WorkoutPlan) resource);
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        // The caller chooses the id. It is both the row key and the return value.
        String workoutPlanId = params.get("_id");

        values.put("_id", workoutPlanId);
        values.put("name", params.get("name"));
        values.put("publicity", params.get("publicity"));
        values.put("password", params.get("password"));
        values.put("user_id", params.get("user_id"));
        // Only these five params and the status are stored; any other params are ignored.
        values.put("_status", Resource.PENDING_CREATION);
        mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);

        return workoutPlanId;
    }

    @Override
    public String updatePending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String workoutPlanId = params.get("_id");
        // Only the status column is written. Name, publicity and password in params are not stored
        // by this method.
        values.put("_status", Resource.PENDING_UPDATE);

        // The item URI is the listing URI with the id appended, for example CONTENT_URI/p1 for id
        // p1.
        Uri uri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanId).build();
        // The number of updated rows is ignored, so the id is returned even when no row matched.
        mContext.getContentResolver().update(uri, values, null, null);

        return workoutPlanId;
    }

    @Override
    public RestMethodResult syncCreate(Cursor cursor, Map<String, String> oparams) {
        Map<String, String> params = new HashMap<String, String>();

        // Only the first row is read, so the cursor is expected to hold the one plan being synced.
        cursor.moveToFirst();
        String planId = cursor.getString(cursor.getColumnIndex("_id"));
        // The local _id is sent under the key "id".
        params.put("id", planId);
        params.put("name", cursor.getString(cursor.getColumnIndex("name")));
        params.put("publicity", cursor.getString(cursor.getColumnIndex("publicity")));
        params.put("password", cursor.getString(cursor.getColumnIndex("password")));

        // Allocations are sent as indexed nested keys, as WorkoutProcessor sends runs.
        Cursor allocationsCursor = mContext.getContentResolver().query(AllocationProviderContract.buildScopedUri(planId),
                AllocationProviderContract.AllocationTable.ALL_COLUMNS, null, null, null);
        // i counts allocation rows in the order the cursor returns them. With two allocations the
        // keys run from allocations_attributes[0][drill_id] and [0][pos] to [1][drill_id] and
        // [1][pos], each with its own id key.
        int i = 0;
        while (allocationsCursor.moveToNext()) {
            String pathPrefix = "allocations_attributes[" + i + "]";

            params.put(pathPrefix + "[" + Resource.RESOURCE_KEY_ID + "]", allocationsCursor.getString(allocationsCursor.getColumnIndex("_id")));
            params.put(pathPrefix + "[drill_id]", allocationsCursor.getString(allocationsCursor.getColumnIndex("drill_id")));
            params.put(pathPrefix + "[pos]", allocationsCursor.getString(allocationsCursor.getColumnIndex("pos")));
            i++;
        }
        // The cursor is closed before the network call, so it is not held while the request runs.
        allocationsCursor.close();

        // The rest method is chosen by the plans listing URI and POST.
        RestMethod<WorkoutPlan> postWorkoutPlanMethod = RestMethodFactory.getInstance(mContext).getRestMethod(
                WorkoutPlanProvider.CONTENT_URI, RestMethodFactory.Method.POST);

        // The result is returned to the caller unchanged.
        return postWorkoutPlanMethod.execute(params);
    }

    @Override
    public boolean supportsMethod(String method) {
        return method.equals("GETMULTI")
            || method.equals("POST_DELAYED")
            || method.equals("POST");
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
