/*
 * Lists bookmarks across all pages. It plugs a GET on the bookmarks endpoint and a bookmark
 * collection parser into the paging loop of AbstractCollectionRestMethod.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.models.Bookmark;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetBookmarksRestMethod extends AbstractCollectionRestMethod {

    private static final String PATH = "bookmarks";
    private Context mContext;
	private static final URI BOOKMARKS_URI = URI.create("https://api.fitness.example/api/v1/bookmarks.json");
    
    public GetBookmarksRestMethod(Context context) {
        mContext = context.getApplicationContext();
    }
    
    @Override
    protected Request buildRequest(Map params) {
    	  // params is the per-page copy made by the paging loop, so it already carries the page
    	  // entry.
    	  return new Request(RestMethodFactory.Method.GET, BOOKMARKS_URI, params);
    }
    
    @Override
    protected ResourceCollection<Bookmark> parseResponseBody(
            String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        // Each page's JSON becomes a collection of Bookmark items, which the paging loop appends
        // to the first page.
        return new ResourceCollection<Bookmark>(json, Bookmark.class);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    
    
}
