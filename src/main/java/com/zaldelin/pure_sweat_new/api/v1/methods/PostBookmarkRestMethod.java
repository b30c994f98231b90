/*
 * Bookmarks a workout plan by POSTing to that plan's bookmarks path and parsing the created record
 * as a Bookmark.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Bookmark;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostBookmarkRestMethod extends AbstractRestMethod<Bookmark> {

    private Context mContext;
    private static final String PATH = "workout_plans";
    private static final String SUBPATH = "bookmarks";
    private static final String SCOPED_BOOKMARKS_URI_PATTERN = "https://api.fitness.example/api/v1/workout_plans";
    public PostBookmarkRestMethod(Context context) {
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
    	// workout_plan_id is taken out of the map to form the path, for example 9 gives
    	// .../workout_plans/9/bookmarks.json. The caller's map loses that key and must not be
    	// null, and its other entries are sent as parameters.
    	URI uri = URI.create(SCOPED_BOOKMARKS_URI_PATTERN + "/" + params.remove("workout_plan_id") + "/" + SUBPATH + ".json");
        return new Request(RestMethodFactory.Method.POST, uri, params);
    }


    @Override
    protected Bookmark parseResponseBody(String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        return new Bookmark(json);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
