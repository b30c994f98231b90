/*
 * Gathers all pages of runs. It gives AbstractCollectionRestMethod a GET request on runs.json and
 * a parser that reads each page into a Run collection.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;
import com.zaldelin.pure_sweat_new.models.Run;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetRunsRestMethod extends AbstractCollectionRestMethod {

    private static final String PATH = "runs";
    private Context mContext;
	private static final URI RUNS_URI = URI.create("https://api.fitness.example/api/v1/runs.json");
    
    public GetRunsRestMethod(Context context) {
        // Holds the application context rather than the one passed in, which may have a shorter
        // lifetime.
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map params) {
    	  // Built again for each page; params is always a copy, never the caller's own map.
    	  return new Request(RestMethodFactory.Method.GET, RUNS_URI, params);
    }
    
    @Override
    protected ResourceCollection<Run> parseResponseBody(
            String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        return new ResourceCollection<Run>(json, Run.class);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
    
}
