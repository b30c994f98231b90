/*
 * Fetches one workout plan by id with a single GET and parses the reply into a WorkoutPlan.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetWorkoutPlanRestMethod extends AbstractRestMethod<WorkoutPlan> {

    private static final String PATH = "workout_plans";
    private Context mContext;
    
    public GetWorkoutPlanRestMethod(Context context) {
        mContext = context.getApplicationContext();
    } 
    
    /**
     * Puts the id between the collection path and .json, for example 7 gives
     * .../workout_plans/7.json.
     */
    private URI buildUri(String id) {
        return URI.create("https://api.fitness.example/api/v1/workout_plans/" + id + ".json");
    }
    
    @Override
    protected Request buildRequest(Map params) {
    	// Removing id keeps it out of the query parameters. params must be non-null and
    	// modifiable, so the no-argument execute cannot be used here.
    	String id = (String) params.remove("id");
        return new Request(RestMethodFactory.Method.GET, buildUri(id), params);
    }
   
   
    @Override
    protected WorkoutPlan parseResponseBody(String responseBody)
            throws Exception {
        JSONObject json = new JSONObject(responseBody);
        return new WorkoutPlan(json);
    }

    
    @Override
    protected Context getContext() {
        return mContext;
    }
}
