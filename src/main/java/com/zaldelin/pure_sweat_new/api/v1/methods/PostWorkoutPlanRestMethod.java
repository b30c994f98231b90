/*
 * Creates a workout plan by POSTing the caller's parameters to workout_plans.json and parsing the
 * reply as a WorkoutPlan.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutPlanRestMethod extends AbstractRestMethod<WorkoutPlan> {

    private Context mContext;
    private static final URI WORKOUT_PLANS_URI = URI.create("https://api.fitness.example/api/v1/workout_plans.json");
    private static final String WORKOUT_PLANS_URI_PATTERN = "https://api.fitness.example/api/v1/workout_plans.json";
    private static final String PATH = "workout_plans";
    
    public PostWorkoutPlanRestMethod(Context context) {
        mContext = context.getApplicationContext();
    } 
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
        // No key is removed from params, so all of it is sent, and the fixed URI is the same for
        // every call.
        return new Request(RestMethodFactory.Method.POST, WORKOUT_PLANS_URI, params);
    }
   
   
    @Override
    protected WorkoutPlan parseResponseBody(String responseBody)
            throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // A 201 reply is parsed here just like a 200, since buildResult treats both as success.
        return new WorkoutPlan(json);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

}
