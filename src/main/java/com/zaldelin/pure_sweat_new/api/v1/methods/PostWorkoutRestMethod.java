/*
 * Adds a workout to a plan by POSTing to that plan's workouts path and parsing the reply as a
 * Workout.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Workout;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutRestMethod extends AbstractRestMethod<Workout> {

    private Context mContext;
    private static final String PATH = "workout_plans";
    private static final String SUBPATH = "workouts";
    private static final String SCOPED_WORKOUTS_URI_PATTERN = "https://api.fitness.example/api/v1/workout_plans";
    
    public PostWorkoutRestMethod(Context context) {
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
    	// plan_id is taken out of the caller's map to build the path, for example 3 gives
    	// .../workout_plans/3/workouts.json, so it is not repeated as a parameter. The map must
    	// not be null.
    	URI uri = URI.create(SCOPED_WORKOUTS_URI_PATTERN + "/" + params.remove("plan_id") + "/" + SUBPATH + ".json");
        return new Request(RestMethodFactory.Method.POST, uri, params);
    }

   

    @Override
    protected Workout parseResponseBody(String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // A body that is not valid JSON throws, and the base class turns that into a 507 result.
        return new Workout(json);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

}
