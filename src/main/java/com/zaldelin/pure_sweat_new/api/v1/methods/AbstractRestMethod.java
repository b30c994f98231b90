/*
 * Runs one REST call and turns the HTTP reply into a typed result. execute asks the subclass for a
 * request and has AuthorizationManager authorize it. It then sends the request with a new
 * RestClient and hands the reply to buildResult. buildResult uses the status to choose between
 * parsing the body with parseResponseBody, parsing an error map, or keeping only the status.
 * Subclasses supply the request, the body parser and the Context used to get the
 * AuthorizationManager.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.api.v1.rest.Response;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestClient;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractRestMethod<T extends Resource> implements RestMethod<T> {

    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Called only for 200 and 201 replies; anything it throws becomes a 507 result in buildResult.
     */
    protected abstract T parseResponseBody(String responseBody)
            throws Exception;
    protected abstract Request buildRequest(Map<String, String> params);
    protected abstract Context getContext();
    
    public RestMethodResult<T> execute(Map<String, String> params) {
        Request request = buildRequest(params);

        // Authorization runs after the request is built and before it is sent, so the request that
        // goes out is the authorized one.
        AuthorizationManager.getInstance(getContext()).authorize(request);

        Response response = doRequest(request);
        return buildResult(response);
    }
    
    protected Response doRequest(Request request) {
        RestClient client = new RestClient();
        return client.execute(request);
    }

    public RestMethodResult<T> execute() {
        // Subclasses then receive a null map, so those that remove keys from params need the
        // overload that takes a map.
        return this.execute(null);
    }

    protected RestMethodResult<T> buildResult(Response response) {
        RestMethodResult<T> result = null;
        int status = response.getStatus();
        String statusMsg = "";
        try {
            // Any failure from here on lands in the catch as status 507 with the exception's
            // message. This includes a null body, which makes the String constructor throw, and a
            // parser that throws.
            String responseBody = new String(response.getBody(),
                    DEFAULT_ENCODING);
            switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                result = new RestMethodResult<T>(status,
                        statusMsg, this.parseResponseBody(responseBody));
                break;
            // The 400, 401 and 403 replies carry the error map from parseErrors instead of a
            // resource.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                result = new RestMethodResult<T>(status,
                        statusMsg, this.parseErrors(responseBody));
                break;
            default:
                result = new RestMethodResult<T>(status,
                        statusMsg);
            }
        } catch (Exception e) {
            // 507 Insufficient Storage
            status = 507;
            statusMsg = e.getMessage();
            result = new RestMethodResult<T>(status, statusMsg);
        }
        return result;
    }

    /**
     * Builds a map from each field to its messages. For example,
     * {"errors":{"email":["taken"],"name":[]}} gives {email=[taken]}, because empty lists are
     * dropped, and {"error":"denied"} gives {global=[denied]}. A body with neither key gives an
     * empty map, and a body that is not JSON throws.
     */
    protected Map<String, List<String>> parseErrors(
            String responseBody) throws Exception {
        JSONObject jobj = new JSONObject(responseBody);
        Map<String, List<String>> jerrors = new HashMap<String, List<String>>();

        if (jobj.has("errors")) {
            JSONObject errors = jobj.getJSONObject("errors");
            Iterator<String> keys = errors.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray errorList = errors.getJSONArray(key);
                if (errorList.length() > 0) {
                    List<String> elist = new ArrayList<String>();
                    for (int i = 0; i < errorList.length(); i++) {
                        elist.add(errorList.getString(i));
                    }
                    jerrors.put(key, elist);
                }
            }
          
        } else if (jobj.has("error")) {
        		 List<String> list = new ArrayList<String>();
                 list.add(jobj.getString("error"));                    
                 jerrors.put("global", list);
        }
        return jerrors;
    }
    
}
