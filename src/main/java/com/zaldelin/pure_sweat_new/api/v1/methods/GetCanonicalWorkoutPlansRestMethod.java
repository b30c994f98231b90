/*
 * Fetches every page of the canonical workout plans. It supplies a GET on
 * workout_plans/canonical.json and a WorkoutPlan collection parser to
 * AbstractCollectionRestMethod.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetCanonicalWorkoutPlansRestMethod extends AbstractCollectionRestMethod {

    private static final String PATH = "workout_plans/canonical";
    private Context mContext;
	private static final URI WORKOUT_PLANS_URI = URI.create("https://api.fitness.example/api/v1/workout_plans/canonical.json");
	        
    public GetCanonicalWorkoutPlansRestMethod(Context context) {
        // The application context is kept so the base class can look up AuthorizationManager.
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map params) {
    	  // The same fixed URI serves every page; the page number travels in params, which the
    	  // paging loop fills.
    	  return new Request(RestMethodFactory.Method.GET, WORKOUT_PLANS_URI, params);
    }
    
    @Override
    protected ResourceCollection<WorkoutPlan> parseResponseBody(
            String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // Only replies with status 200 or 201 reach this parser.
        return new ResourceCollection<WorkoutPlan>(json, WorkoutPlan.class);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    
}
