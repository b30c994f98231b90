/*
 * Deletes one bookmark by id and parses the returned body as a Bookmark, using the shared execute
 * flow of AbstractRestMethod.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Bookmark;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class DeleteBookmarkRestMethod extends AbstractRestMethod<Bookmark> {

    private Context mContext;
    private static final String BOOKMARK_URI_PATTERN = "https://api.fitness.example/api/v1/bookmarks";
    private static final String PATH = "bookmarks";
    
    public DeleteBookmarkRestMethod(Context context) {
        // Keeps the application context, which the base class passes to AuthorizationManager.
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map<String, String> params) {
        // The id is taken out of the caller's map so it appears only in the path, for example id
        // 42 gives .../bookmarks/42.json. The map must be non-null and modifiable, and its
        // remaining entries are sent as parameters.
        URI uri = URI.create(BOOKMARK_URI_PATTERN + "/" + params.remove("id") + ".json");
        return new Request(RestMethodFactory.Method.DELETE, uri, params);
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
