/*
 * Requests an access token by POSTing the caller's parameters to access_tokens.json and reading
 * the reply into an AccessToken.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.AccessToken;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostAccessTokenRestMethod extends AbstractRestMethod<AccessToken> {

    private static final String PATH = "access_tokens";
    private static final URI ACCESS_TOKEN_URI = URI.create("https://api.fitness.example/api/v1/access_tokens.json");
    
    private Context mContext;
    
    public PostAccessTokenRestMethod(Context context) {
        mContext = context.getApplicationContext();
    } 
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
    	
        // Every caller parameter is sent as it is; nothing is added or removed here.
        return new Request(RestMethodFactory.Method.POST, ACCESS_TOKEN_URI, params);
    }
   
   
    @Override
    protected AccessToken parseResponseBody(String responseBody)
            throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // Only 200 or 201 replies are parsed here; 400, 401 and 403 come back from the base class
        // as an error map instead.
        return new AccessToken(json);
    }

    
    @Override
    protected Context getContext() {
        return mContext;
    }
}
