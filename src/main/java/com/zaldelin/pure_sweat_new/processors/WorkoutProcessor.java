/*
 * Records a workout locally first and sends it to the server later. insertPending writes a new
 * workout row as pending creation under the caller's id. updatePending sets the row's finish time
 * and marks it pending update. syncCreate reads a stored workout with its runs and POSTs them in
 * one request, flattening the runs into indexed keys under runs_attributes. It returns the REST
 * result without writing anything back to the providers.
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
import com.zaldelin.pure_sweat_new.models.Run;
import com.zaldelin.pure_sweat_new.models.Workout;
import com.zaldelin.pure_sweat_new.providers.RunProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutProvider;

import java.util.HashMap;
import java.util.Map;

public class WorkoutProcessor extends ResourceProcessor {

    protected static final String TAG = WorkoutProcessor.class.getSimpleName();
    private Context mContext;


    public WorkoutProcessor(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public String[] getSyncSelection() {
        return new String[] {
                "_id",
                "_status",
                "_result",
                "workout_plan_id",
                "started_at",
                "finished_at"
        };
    }

    @Override
    public String insertPending(Map<String, String> params) {
        // insert workout
        ContentValues values = new ContentValues();
        // The id comes from the caller, not the provider, and is returned so updatePending can
        // later address the same row; params must carry "_id".
        String workoutId = params.get("_id");

        values.put("_id", workoutId);
        values.put("workout_plan_id", params.get("workout_plan_id"));
        values.put("started_at", params.get("started_at"));
        // finished_at is left unset here; updatePending fills it in when the workout ends.
        values.put("_status", Resource.PENDING_CREATION);
        mContext.getContentResolver().insert(WorkoutProvider.CONTENT_URI, values);

        return workoutId;
    }


    @Override
    public String updatePending(Map<String, String> params) {
        // mark the workout as finished and pending update
        ContentValues values = new ContentValues();
        // Only finished_at and _status change; the row is addressed through the "_id" param, so it
        // is expected to have been created by insertPending.
        String workoutId = params.get("_id");
        values.put("finished_at", params.get("finished_at"));
        values.put("_status", Resource.PENDING_UPDATE);

        Uri uri = WorkoutProvider.CONTENT_URI.buildUpon().appendPath(workoutId).build();
        mContext.getContentResolver().update(uri, values, null, null);

        // Returns the id it was given, unchanged.
        return workoutId;
    }

    @Override
    public RestMethodResult syncCreate(Cursor cursor, Map<String, String> oparams) {
        Map<String, String> params = new HashMap<String, String>();

        // Only the first row of the cursor is read, so the cursor is expected to hold the workout
        // row.
        cursor.moveToFirst();
        // The workout's _id is sent as "id" and also scopes the runs query.
        String workoutId = cursor.getString(cursor.getColumnIndex("_id"));
        params.put("id", workoutId);
        // The local workout_plan_id column is sent under the key "plan_id".
        params.put("plan_id", cursor.getString(cursor.getColumnIndex("workout_plan_id")));
        params.put("started_at", cursor.getString(cursor.getColumnIndex("started_at")));
        params.put("finished_at", cursor.getString(cursor.getColumnIndex("finished_at")));

        Uri runsUri = RunProviderContract.buildScopedUri(workoutId);

        // All run columns are fetched, limited to the runs scoped to this workout.
        Cursor runsCursor = mContext.getContentResolver().query(runsUri, RunProviderContract.RunTable.ALL_COLUMNS, null, null, null);
        // i counts the runs read so far, giving each run its own index.
        int i = 0;
        while ( runsCursor.moveToNext() ) {
            // Example: the second run (i = 1) gets keys such as runs_attributes[1][drill_id] and
            // runs_attributes[1][sets].
            String index = "[" + i + "]";
            String pathPrefix = "runs_attributes" + index;

            // Run.RESOURCE_KEY_IDENTIFIER names the key that carries the run's local _id.
            params.put(pathPrefix + "[" + Run.RESOURCE_KEY_IDENTIFIER + "]", runsCursor.getString(runsCursor.getColumnIndex("_id")));
            params.put(pathPrefix + "[" + "drill_id"                  + "]", runsCursor.getString(runsCursor.getColumnIndex("drill_id")));
            params.put(pathPrefix + "[" + "started_at"                + "]", runsCursor.getString(runsCursor.getColumnIndex("started_at")));
            params.put(pathPrefix + "[" + "finished_at"               + "]", runsCursor.getString(runsCursor.getColumnIndex("finished_at")));
            params.put(pathPrefix + "[" + "sets"                      + "]", runsCursor.getString(runsCursor.getColumnIndex("sets")));
            params.put(pathPrefix + "[" + "reps"                      + "]", runsCursor.getString(runsCursor.getColumnIndex("reps")));
            params.put(pathPrefix + "[" + "makes"                     + "]", runsCursor.getString(runsCursor.getColumnIndex("makes")));
            params.put(pathPrefix + "[" + "number"                    + "]", runsCursor.getString(runsCursor.getColumnIndex("number")));
            params.put(pathPrefix + "[" + "weight"                    + "]", runsCursor.getString(runsCursor.getColumnIndex("weight")));
            params.put(pathPrefix + "[" + "distance"                  + "]", runsCursor.getString(runsCursor.getColumnIndex("distance")));
            // Every column is read with getString, so numeric values such as weight or distance
            // are sent as text.
            params.put(pathPrefix + "[" + "time"                      + "]", runsCursor.getString(runsCursor.getColumnIndex("time")));
            i++;
        }
        // Closed after the loop, once every run has been copied into params.
        runsCursor.close();

        RestMethod<Workout> postWorkoutMethod = RestMethodFactory.getInstance(mContext).getRestMethod(
                WorkoutProvider.CONTENT_URI, RestMethodFactory.Method.POST);

        // The result is returned as is; this method does not change the local row's status.
        return postWorkoutMethod.execute(params);
    }

    @Override
    public boolean supportsMethod(String method) {
        // Accepts both "POST_DELAYED" and "POST", matched exactly.
        return method.equals("POST_DELAYED")
            || method.equals("POST");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "workouts";
    }


}
