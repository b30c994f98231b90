package com.zaldelin.pure_sweat_new.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for bookmarks. Every write also notifies the bookmarked plan's item URI in
 * WorkoutPlanProvider, so views of a plan refresh when one of its bookmarks changes.
 */
public class BookmarkProvider extends ContentProvider {

    public static final String AUTHORITY = BookmarkProviderContract.AUTHORITY;
    public static final String TABLE_NAME = BookmarkProviderContract.TABLE_NAME;
    public static final String BOOKMARK_TABLE_ALIAS = BookmarkProviderContract.BookmarkTable.TABLE_ALIAS;
    /**
     * Alias for workout_plans in the listing and item joins. BOOKMARK_TABLE_ALIAS qualifies
     * bookmark columns in the same joins.
     */
    public static final String WORKOUT_PLAN_TABLE_ALIAS = "wp";

    public static final Uri CONTENT_URI = BookmarkProviderContract.CONTENT_URI;

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int BOOKMARK_DIR = 0;
    private static final int BOOKMARK_ID = 1;
    private static final int UNSYNCED_BOOKMARK_DIR = 2;
    private static final int UNDELETED_BOOKMARK_DIR = 3;

    private ProviderDbHelper mDbHelper;

    static {
        // Matching for a listing.
        sURIMatcher.addURI(BookmarkProviderContract.AUTHORITY, BookmarkProviderContract.CONTENT_URI_PATTERN, BOOKMARK_DIR);

        // Unsynced bookmarks for sending to the server.
        sURIMatcher.addURI(BookmarkProviderContract.AUTHORITY, BookmarkProviderContract.UNSYNCED_CONTENT_URI_PATTERN, UNSYNCED_BOOKMARK_DIR);
        sURIMatcher.addURI(BookmarkProviderContract.AUTHORITY, BookmarkProviderContract.UNDELETED_CONTENT_URI_PATTERN, UNDELETED_BOOKMARK_DIR);

        // Matching for a single item, after the exact paths that it would otherwise take.
        sURIMatcher.addURI(BookmarkProviderContract.AUTHORITY, BookmarkProviderContract.CONTENT_ID_URI_PATTERN, BOOKMARK_ID);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);

        // Only the listing URI accepts inserts. The returned URI points at the bookmarked plan in
        // WorkoutPlanProvider, not at a bookmark row, so values must carry workout_plan_id.
        if (uriType != BOOKMARK_DIR) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String workoutPlanId = values.getAsString(BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);

        if (sqlDB.insert(TABLE_NAME, null, values) == -1) return null;

        Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanId).build();

        // Notify observers of the bookmarked workout_plan, and
        // of the bookmarks themselves.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(workoutPlanUri, null);

        return workoutPlanUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);

        if (uriType != BOOKMARK_ID) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String id = uri.getLastPathSegment();

        // Get the workout_plan_id of the bookmark about to be removed.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The plan id is read before the delete, because the row is gone afterwards and the plan
        // URI to notify is built from it. This lookup ignores the caller's selection, and finds no
        // plan id when no row has this _id.
        queryBuilder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(id));
        queryBuilder.setTables(TABLE_NAME);
        Cursor cursor = queryBuilder.query(sqlDB, new String[]{BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID}, null, null, null, null, null);
        String workoutPlanId = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();

        // The caller's selection is appended after the _id match with AND.
        int rowsDeleted;

        if (TextUtils.isEmpty(selection)) {
            rowsDeleted = sqlDB.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(id), null);
        } else {
            rowsDeleted = sqlDB.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
        }

        Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanId).build();

        // Notify observers of the bookmarked workout_plan, and
        // of the bookmarks themselves.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(workoutPlanUri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);

        if (uriType != BOOKMARK_ID) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String id = uri.getLastPathSegment();

        // Get the workout_plan_id of the bookmark about to be updated.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The plan id is read before the update. If values change workout_plan_id, the
        // notification goes to the plan the bookmark pointed at before the change. The lookup finds
        // no plan id when no row has this _id.
        queryBuilder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(id));
        queryBuilder.setTables(TABLE_NAME);
        Cursor cursor = queryBuilder.query(sqlDB, new String[]{BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID}, null, null, null, null, null);
        String workoutPlanId = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();

        // Update the bookmark.
        int rowsUpdated;

        if (TextUtils.isEmpty(selection)) {
            rowsUpdated = sqlDB.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(id), null);
        } else {
            rowsUpdated = sqlDB.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
        }

        // Notify observers on the bookmark.
        getContext().getContentResolver().notifyChange(uri, null);

        // Notify observers of the bookmarked workout_plan.
        Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanId).build();
        getContext().getContentResolver().notifyChange(workoutPlanUri, null);

        return rowsUpdated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            // The listing joins each bookmark to its plan, so bookmarks without a matching
            // workout_plans row are dropped. Rows marked pending_delete, or with _deleted_at set,
            // are hidden.
            case BOOKMARK_DIR:
                queryBuilder.appendWhere(BOOKMARK_TABLE_ALIAS + "._status!=" + "'pending_delete'");
                queryBuilder.appendWhere(" AND " + BOOKMARK_TABLE_ALIAS + "._status!=" + "'pending_delete'");
                queryBuilder.appendWhere(" AND " + BOOKMARK_TABLE_ALIAS + "._deleted_at IS NULL");
                queryBuilder.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS + " INNER JOIN workout_plans " + WORKOUT_PLAN_TABLE_ALIAS + " ON " + WORKOUT_PLAN_TABLE_ALIAS + "._id=" + BOOKMARK_TABLE_ALIAS + "." + BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);
                break;

            case BOOKMARK_ID:
                // The item lookup applies no status or _deleted_at filter. A soft-deleted bookmark
                // is still returned by _id, as long as its plan row exists.
                queryBuilder.appendWhere(BOOKMARK_TABLE_ALIAS + "._id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                queryBuilder.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS + " INNER JOIN workout_plans " + WORKOUT_PLAN_TABLE_ALIAS + " ON " + WORKOUT_PLAN_TABLE_ALIAS + "._id=" + BOOKMARK_TABLE_ALIAS + "." + BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);
                break;

            case UNSYNCED_BOOKMARK_DIR:
                // This reads the bookmarks table alone, without the join. Rows are returned even
                // when their plan row is missing.
                queryBuilder.appendWhere(BOOKMARK_TABLE_ALIAS + "._status=" + "'failed_sync'");
                queryBuilder.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS);
                break;

            case UNDELETED_BOOKMARK_DIR:
                queryBuilder.appendWhere(BOOKMARK_TABLE_ALIAS + "._status=" + "'failed_delete'");
                queryBuilder.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The columns may be exact-namespaced in a select, but for querying
        // they should be aliased with the table alias for SQLite;
        if (projection != null) {
            // Bare names get the bookmark alias so they do not clash with same-named workout_plans
            // columns in the join. For example, "_id" becomes "b._id", while "wp._id" is kept. The
            // caller's array is rewritten in place.
            for (int i = 0; i < projection.length; i++) {
                if (!projection[i].matches("\\w+\\.\\w+")) {
                    projection[i] = BOOKMARK_TABLE_ALIAS + "." + projection[i];
                }
            }
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // SQLiteQueryBuilder ANDs the caller's selection onto the filters appended above.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case BOOKMARK_DIR:
                return CONTENT_TYPE;

            case BOOKMARK_ID:
                return CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
