/*
 * Registers the app with a POST to consumers.json, adding fixed os and name parameters to the
 * caller's own, and parses the reply as a Consumer.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Consumer;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostConsumerRestMethod extends AbstractRestMethod<Consumer> {

    private static final String PATH = "consumers";
    private static final URI CONSUMER_URI = URI.create("https://api.fitness.example/api/v1/consumers.json");
    
    private Context mContext;
    
    public PostConsumerRestMethod(Context context) {
        // Unlike the other methods in this package, the context is stored as it was passed, not as
        // its application context.
        mContext = context;
    } 
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
        Request request = new Request(RestMethodFactory.Method.POST, CONSUMER_URI, params);
        // Add android params
		request.addParameter("os", "android");
		request.addParameter("name", "Fitness mobile app");
		return request;
    }
   
   
    @Override
    protected Consumer parseResponseBody(String responseBody)
            throws Exception {
        JSONObject json = new JSONObject(responseBody);
        return new Consumer(json);
    }

    
    @Override
    protected Context getContext() {
        return mContext;
    }
}
