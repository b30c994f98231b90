/*
 * Writes runs into the runs provider in two ways. insertPending stores the caller's params as a
 * row marked pending creation. storeResource turns a fetched Run into a row marked retrieved, and
 * also stores the run's drill when the run carries one. getResources passes the runs listing URI
 * to the inherited getCollection. supportsMethod accepts only POST_DELAYED and GETMULTI.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.models.Run;
import com.zaldelin.pure_sweat_new.providers.RunProvider;
import com.zaldelin.pure_sweat_new.providers.RunProviderContract;

import java.util.Map;

/**
 * Keeps a new run locally until its workout is sent with the run nested, and loads every page of
 * the user's runs together with their drills.
 */
public class RunProcessor extends ResourceProcessor {

    /**
     * The context supplies the content resolver here and is handed to the base class through
     * getContext.
     */
    private Context mContext;

    public RunProcessor(Context context) {
        mContext = context;
    }

    /**
     * Every param is a column of the runs table; measurements the run lacks are not among them.
     */
    @Override
    public String insertPending(Map<String, String> params) {
        // Each param key becomes a column name unchanged, and each value is stored as a string.
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> param : params.entrySet()) {
            values.put(param.getKey(), param.getValue());
        }
        // Set after the loop, so it overrides any _status the caller put in params.
        values.put("_status", Resource.PENDING_CREATION);
        mContext.getContentResolver().insert(RunProvider.CONTENT_URI, values);

        // The id is the caller's own _id, or null if params lack it. The URI returned by insert is
        // not used.
        return params.get("_id");
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        getCollection(RunProviderContract.CONTENT_URI, params, callback);
    }

    @Override
    protected void storeResource(Resource resource) {
        // A resource that is not a Run makes this cast throw ClassCastException.
        Run run = (Run) resource;
        Drill drill = run.getDrill();
        ContentValues values = new ContentValues();

        // The drill is stored in its own table first. Its name, category and datatype are then
        // copied onto the run row. Without a drill these three columns are not set here.
        if (drill != null) {
            storeDrill(drill);
            values.put("drill_name", drill.getName());
            values.put("drill_category", drill.getCategory());
            values.put("drill_datatype", drill.getDatatype());
        }
        values.put("_id", run.getId());
        // Marks the row as coming from the server, unlike the pending rows insertPending writes.
        values.put("_status", Resource.RETRIEVED);
        values.put("workout_id", run.getWorkoutId());
        values.put("drill_id", run.getDrillId());
        values.put("started_at", run.getStartedAt());
        values.put("finished_at", run.getFinishedAt());
        values.put("time", run.getTime());
        values.put("sets", run.getSets());
        values.put("reps", run.getReps());
        values.put("makes", run.getMakes());
        values.put("number", run.getNumber());
        values.put("weight", run.getWeight());
        values.put("distance", run.getDistance());
        upsert(RunProvider.CONTENT_URI, values);
    }

    @Override
    public boolean supportsMethod(String method) {
        // A null method throws NullPointerException. Any other name gives false.
        return method.equals("POST_DELAYED")
            || method.equals("GETMULTI");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        // Matches the "runs" name that ResourceProcessorFactory maps to processor 4.
        return "runs";
    }
}
