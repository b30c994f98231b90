/*
 * Synchronized processor for bookmarks. Creating, updating or deleting a bookmark first writes or
 * flags its row in BookmarkProvider; syncCreate and syncDelete later read that row from a cursor
 * and send it to the API as POST or DELETE. Fetching runs the shared paged listing, and each
 * bookmark is stored after its nested workout plan.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.models.Bookmark;
import com.zaldelin.pure_sweat_new.providers.BookmarkProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookmarks of workout plans: stored locally first and then synced, deleted the same way, and
 * loaded page by page with the plans they point at.
 */
public class BookmarkProcessor extends ResourceProcessor {

    private Context mContext;

    public BookmarkProcessor(Context context) {
        mContext = context;
    }

    @Override
    public String[] getSyncSelection() {
        // These columns are what syncCreate and syncDelete can read; workout_plan_id is listed
        // because syncCreate sends it.
        return new String[] {"_id", "_status", "_result", "workout_plan_id"};
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String bookmarkId = params.get("_id");

        values.put("_id", bookmarkId);
        values.put("workout_plan_id", params.get("workout_plan_id"));
        values.put("_status", Resource.PENDING_CREATION);
        mContext.getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);

        return bookmarkId;
    }

    @Override
    public String updatePending(Map<String, String> params) {
        return setStatus(params.get("_id"), Resource.PENDING_UPDATE);
    }

    @Override
    public String deletePending(Map<String, String> params) {
        return setStatus(params.get("_id"), Resource.PENDING_DELETE);
    }

    /**
     * Changes only the status column and returns the id unchanged, so updatePending and
     * deletePending hand the caller back the bookmark they flagged.
     */
    private String setStatus(String bookmarkId, String status) {
        ContentValues values = new ContentValues();
        values.put("_status", status);

        // Appending the id to the provider URI makes the update hit that single row.
        Uri uri = BookmarkProvider.CONTENT_URI.buildUpon().appendPath(bookmarkId).build();
        mContext.getContentResolver().update(uri, values, null, null);

        return bookmarkId;
    }

    @Override
    public RestMethodResult syncCreate(Cursor cursor, Map<String, String> oparams) {
        Map<String, String> params = new HashMap<String, String>();

        // Only the first row is read; any further rows in the cursor are ignored.
        cursor.moveToFirst();
        // The local _id is sent under the key id, together with the plan the bookmark points at.
        params.put("id", cursor.getString(cursor.getColumnIndex("_id")));
        params.put("workout_plan_id", cursor.getString(cursor.getColumnIndex("workout_plan_id")));

        RestMethod<Bookmark> postBookmarkMethod = RestMethodFactory.getInstance(mContext).getRestMethod(
                BookmarkProvider.CONTENT_URI, RestMethodFactory.Method.POST);

        // Returns the raw result without touching the row; writing the outcome back is left to the
        // base class's syncSuccess and syncFailure methods.
        return postBookmarkMethod.execute(params);
    }

    @Override
    public RestMethodResult syncDelete(Cursor cursor) {
        Map<String, String> params = new HashMap<String, String>();

        cursor.moveToFirst();
        // A delete sends nothing but the id.
        params.put("id", cursor.getString(cursor.getColumnIndex("_id")));

        RestMethod<Bookmark> deleteBookmarkMethod = RestMethodFactory.getInstance(mContext).getRestMethod(
                BookmarkProvider.CONTENT_URI, RestMethodFactory.Method.DELETE);

        return deleteBookmarkMethod.execute(params);
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        // The listing's URI is the provider's own CONTENT_URI, which RestMethodFactory maps to the
        // GET method.
        getCollection(BookmarkProvider.CONTENT_URI, params, callback);
    }

    /**
     * The plan goes in first, because the bookmark's own lookup joins it.
     */
    @Override
    protected void storeResource(Resource resource) {
        Bookmark bookmark = (Bookmark) resource;
        storeWorkoutPlan(bookmark.getWorkoutPlan());

        ContentValues values = new ContentValues();
        values.put("_id", bookmark.getId());
        values.put("_status", Resource.RETRIEVED);
        values.put("workout_plan_id", bookmark.getWorkoutPlanId());
        // A row that already exists gets its status overwritten with retrieved, even one still
        // flagged pending or failed; otherwise a new row is inserted.
        upsert(BookmarkProvider.CONTENT_URI, values);
    }

    @Override
    public boolean supportsMethod(String method) {
        // Accepts local creation, the synced POST and DELETE, and the paged listing; PUT is not
        // among them.
        return method.equals("POST_DELAYED")
            || method.equals("POST")
            || method.equals("DELETE")
            || method.equals("GETMULTI");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "bookmarks";
    }
}
