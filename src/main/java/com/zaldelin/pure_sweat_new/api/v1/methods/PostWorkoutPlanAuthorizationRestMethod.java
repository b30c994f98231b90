/*
 * Posts to a workout plan's authorization path and parses the reply as a WorkoutPlan. It relies on
 * AbstractRestMethod for authorizing, sending and handling the status.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutPlanAuthorizationRestMethod extends AbstractRestMethod<WorkoutPlan> {

    private static final String PATH = "workout_plans";
    private static final String AUTHORIZATION_URI_PATTERN = "https://api.fitness.example/api/v1/workout_plans";
    private static final String SUBPATH = "authorization";
    private Context mContext;
    
    public PostWorkoutPlanAuthorizationRestMethod(Context context) {
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
    	// The plan id is removed from params and placed in the path, for example id 5 gives
    	// .../workout_plans/5/authorization.json. Any other entries become the POST parameters,
    	// and params must be a non-null, modifiable map.
    	URI uri = URI.create(AUTHORIZATION_URI_PATTERN + "/" + params.remove("id") + "/" + SUBPATH + ".json");
        return new Request(RestMethodFactory.Method.POST, uri, params);
    }
   
   
    @Override
    protected WorkoutPlan parseResponseBody(String responseBody)
            throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // A body that is not valid JSON throws here, and the base class turns that into a 507
        // result.
        return new WorkoutPlan(json);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

}
