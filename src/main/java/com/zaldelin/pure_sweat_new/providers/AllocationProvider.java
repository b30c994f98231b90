/*
 * Serves the allocations table to other components through a content provider backed by
 * ProviderDbHelper. A static UriMatcher sorts each URI into one of three kinds: the whole listing,
 * a listing scoped to one workout plan, or a single allocation. Insert is accepted only on the
 * whole listing, update and delete only on a single allocation, and query and getType on all three
 * kinds. Every successful write notifies both the URI it was given and the scoped listing of the
 * affected plan. For update and delete, scopedUriOf reads the plan id before the write runs.
 */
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

import java.util.List;

public class AllocationProvider extends ContentProvider {

    public static final String AUTHORITY = AllocationProviderContract.AUTHORITY;
    public static final String TABLE_NAME = AllocationProviderContract.TABLE_NAME;

    public static final Uri CONTENT_URI = AllocationProviderContract.CONTENT_URI;
    /**
     * Gives MIME types such as "vnd.android.cursor.dir/allocations" for listings and the
     * cursor.item form for a single allocation.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

    /**
     * URIs that fit no registered pattern match as NO_MATCH, so every method throws for them.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int ALLOCATION_DIR = 0;
    private static final int SCOPED_ALLOCATION_DIR = 1;
    private static final int ALLOCATION_ID = 2;

    /**
     * Set in onCreate, which the framework calls before any other method here, and shared by all
     * reads and writes.
     */
    private ProviderDbHelper mDbHelper;

    static {
        // Matching for a listing scoped to a given workout_plan.
        sURIMatcher.addURI(AllocationProviderContract.AUTHORITY, AllocationProviderContract.SCOPED_CONTENT_URI_PATTERN, SCOPED_ALLOCATION_DIR);

        // Matching for an unscoped listing.
        sURIMatcher.addURI(AllocationProviderContract.AUTHORITY, AllocationProviderContract.CONTENT_URI_PATTERN, ALLOCATION_DIR);

        // Matching for a single item.
        sURIMatcher.addURI(AllocationProviderContract.AUTHORITY, AllocationProviderContract.CONTENT_ID_URI_PATTERN, ALLOCATION_ID);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    /**
     * Only the unscoped listing URI is accepted, so a caller must pass the plan id in values
     * rather than in the path.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);

        if (uriType != ALLOCATION_DIR) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        // The returned URI is built from the caller-supplied "_id", not from the rowid that insert
        // returns.
        String id = values.getAsString("_id");

        // On failure nothing is notified and the caller gets null instead of a URI.
        if (sqlDB.insert(TABLE_NAME, null, values) == -1) return null;

        Uri allocationUri = CONTENT_URI.buildUpon().appendPath(id).build();

        // Notify observers on the allocations, and on the listing of the allocation's plan.
        getContext().getContentResolver().notifyChange(uri, null);
        // The scoped listing is built from the plan id in values, so a listing opened as
        // workout_plans/42/allocations refreshes after inserting an allocation with plan 42.
        getContext().getContentResolver().notifyChange(AllocationProviderContract.buildScopedUri(values.getAsString(AllocationProviderContract.AllocationTable.WORKOUT_PLAN_ID)), null);

        return allocationUri;
    }

    /**
     * Accepts only a single-allocation URI. A caller's selection can only narrow the match on that
     * one _id.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);

        if (uriType != ALLOCATION_ID) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String id = uri.getLastPathSegment();
        // Read before the delete because the row, and with it its plan id, is gone afterwards.
        Uri scopedUri = scopedUriOf(sqlDB, id);
        int rowsDeleted;

        if (TextUtils.isEmpty(selection)) {
            rowsDeleted = sqlDB.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(id), null);
        } else {
            // The parentheses keep an OR in the caller's selection inside the id constraint, as in
            // "_id='x' and (a=1 OR b=2)".
            rowsDeleted = sqlDB.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
        }

        // Notify observers on the allocation, and on the listing of its plan.
        getContext().getContentResolver().notifyChange(uri, null);
        // Both notifications go out even when no row was deleted.
        getContext().getContentResolver().notifyChange(scopedUri, null);

        return rowsDeleted;
    }

    /**
     * Mirrors delete. Because the plan is read before the update, moving an allocation to another
     * plan notifies the old plan's listing, not the new one.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);

        if (uriType != ALLOCATION_ID) throw new IllegalArgumentException("Unknown URI: " + uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String id = uri.getLastPathSegment();
        Uri scopedUri = scopedUriOf(sqlDB, id);
        int rowsUpdated;

        if (TextUtils.isEmpty(selection)) {
            rowsUpdated = sqlDB.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(id), null);
        } else {
            rowsUpdated = sqlDB.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
        }

        // Notify observers on the allocation, and on the listing of its plan.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(scopedUri, null);

        return rowsUpdated;
    }

    /**
     * The listing of the plan that the allocation with this id belongs to, read before a write
     * changes or removes the row.
     */
    private Uri scopedUriOf(SQLiteDatabase db, String id) {
        Cursor cursor = db.query(TABLE_NAME, new String[]{AllocationProviderContract.AllocationTable.WORKOUT_PLAN_ID}, "_id=?", new String[]{id}, null, null, null);
        // With no row for this id, the plan id passed on is null.
        Uri scopedUri = AllocationProviderContract.buildScopedUri(cursor.moveToFirst() ? cursor.getString(0) : null);
        cursor.close();
        return scopedUri;
    }

    /**
     * Every URI kind hides rows whose _deleted_at is set. SQLiteQueryBuilder ANDs the caller's
     * selection with the clauses appended here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            case SCOPED_ALLOCATION_DIR:
                // For workout_plans/42/allocations the segments are [workout_plans, 42,
                // allocations], so index 1 holds the plan id.
                List<String> uriParts = uri.getPathSegments();

                // appendWhere joins text with no separator, so each later clause must begin with "
                // AND ".
                queryBuilder.appendWhere("_deleted_at IS NULL");

                // Get the workout_plan id from the path.
                queryBuilder.appendWhere(" AND " + AllocationProviderContract.AllocationTable.WORKOUT_PLAN_ID + "=" + DatabaseUtils.sqlEscapeString(uriParts.get(1)));

                break;

            case ALLOCATION_DIR:
                queryBuilder.appendWhere("_deleted_at IS NULL");
                break;

            case ALLOCATION_ID:
                // The id is escaped as a quoted SQL string literal, so a path segment cannot
                // change the clause.
                queryBuilder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                queryBuilder.appendWhere(" AND _deleted_at IS NULL");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        queryBuilder.setTables(AllocationProviderContract.AllocationTable.TABLE_NAME);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * The scoped and unscoped listings both report the directory type.
     */
    @Override
    public final String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SCOPED_ALLOCATION_DIR:
            case ALLOCATION_DIR:
                return CONTENT_TYPE;

            case ALLOCATION_ID:
                return CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
