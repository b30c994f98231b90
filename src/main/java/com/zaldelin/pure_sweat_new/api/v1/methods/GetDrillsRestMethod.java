/*
 * Retrieves the full list of drills. It sends a GET on drills.json for each page, parses each
 * reply into a Drill collection, and lets AbstractCollectionRestMethod merge the pages.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetDrillsRestMethod extends AbstractCollectionRestMethod {

    private static final String PATH = "drills";
    private Context mContext;
	private static final URI DRILLS_URI = URI.create("https://api.fitness.example/api/v1/drills.json");
    
    public GetDrillsRestMethod(Context context) {
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map params) {
    	  // The caller's parameters, plus the page entry from the paging loop, go out unchanged
    	  // with the GET.
    	  return new Request(RestMethodFactory.Method.GET, DRILLS_URI, params);
    }
    
    @Override
    protected ResourceCollection<Drill> parseResponseBody(
            String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // If this throws on a later page, the paging loop returns that page's failed result
        // instead of the merged list.
        return new ResourceCollection<Drill>(json, Drill.class);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    
    
}
