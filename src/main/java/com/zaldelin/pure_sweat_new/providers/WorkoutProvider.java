package com.zaldelin.pure_sweat_new.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldelin.pure_sweat_new.providers.WorkoutProviderContract.WorkoutTable;

import java.util.List;

/**
 * Content provider over the workouts table. Insert accepts only the collection URI, update and
 * delete only the single-item URI, and query only the scoped, single-item and unsynced URIs; any
 * other URI throws IllegalArgumentException.
 */
public class WorkoutProvider extends ContentProvider {

    public static final String AUTHORITY = WorkoutProviderContract.AUTHORITY;
    public static final Uri CONTENT_URI = WorkoutProviderContract.CONTENT_URI;

    public static final String TABLE_NAME = WorkoutProviderContract.TABLE_NAME;

    public static final String WORKOUT_TABLE_ALIAS = "w";
    public static final String WORKOUT_PLAN_TABLE_ALIAS = "wp";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/workouts";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/workouts";

    private ProviderDbHelper mDbHelper;

    private static final int SCOPED_WORKOUT_DIR = 0;
    private static final int WORKOUT_DIR = 1;
    private static final int WORKOUT_ID = 2;
    private static final int UNSYNCED_WORKOUT_DIR = 3;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.SCOPED_CONTENT_URI_PATTERN, SCOPED_WORKOUT_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.CONTENT_URI_PATTERN, WORKOUT_DIR);
        // The exact "unsynced" path has to be registered before the wildcard id path, or it is never matched.
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.UNSYNCED_CONTENT_URI_PATTERN, UNSYNCED_WORKOUT_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.CONTENT_ID_URI_PATTERN, WORKOUT_ID);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    /**
     * The returned URI is built from the caller's "_id" value, not from the rowid that db.insert
     * produces, so callers must put "_id" in the values. Observers are notified on the collection
     * URI that was passed in.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Check to see if the URI is for workouts. If not,
        // the function throws an exception.
        switch (sURIMatcher.match(uri)) {
            case WORKOUT_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Read before the insert so the returned URI names the same id that was stored.
        String workoutId = values.getAsString("_id");

        if (db.insert(WorkoutTable.TABLE_NAME, null, values) == -1) {
            return null;
        }

        Uri workoutUri = CONTENT_URI.buildUpon().appendPath(workoutId).build();

        getContext().getContentResolver().notifyChange(uri, null);

        return workoutUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Check to see if the incoming URI is for workouts. If not,
        // the function throws an exception.
        switch (sURIMatcher.match(uri)) {
            case WORKOUT_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // For "workouts/{id}" the last segment is the id. sqlEscapeString quotes it, so a quote
        // inside the id cannot end the SQL literal.
        String workoutId = uri.getLastPathSegment();

        int delCount = 0;
        // With a null or empty selection only the id filter applies. Otherwise the caller's
        // selection and its args are added after "and".
        if (TextUtils.isEmpty(selection)) {

            // Delete a single workout, given the workout Id.
            delCount = db.delete(
                    WorkoutTable.TABLE_NAME,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutId),
                    null
            );

        } else {
            // Delete a single workout, given a where clause in a SQL format.
            delCount = db.delete(
                    WorkoutTable.TABLE_NAME,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutId) + " and (" + selection + ")",
                    selectionArgs
            );
        }

        // Observers of this item URI are notified even when delCount is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return delCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check to see if the incoming URI is for workouts. If not,
        // the function throws an exception.
        switch (sURIMatcher.match(uri)) {
            case WORKOUT_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Same id handling as delete(): the last path segment, quoted by sqlEscapeString.
        String workoutId = uri.getLastPathSegment();

        int updateCount = 0;
        if (TextUtils.isEmpty(selection)) {

            // Update a single workout, given the workout Id.
            updateCount = db.update(
                    WorkoutTable.TABLE_NAME,
                    values,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutId),
                    null
            );

        } else {
            // Update a single workout, given a where clause in a SQL format.
            updateCount = db.update(
                    WorkoutTable.TABLE_NAME,
                    values,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutId) + " and (" + selection + ")",
                    selectionArgs
            );
        }

        // Observers of this item URI are notified even when updateCount is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

    /**
     * The collection URI "workouts" is not handled here and throws. The scoped and single-item
     * cases inner-join workout_plans, so a workout whose plan row is missing is not returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Determines which type of query to perform.
        switch (sURIMatcher.match(uri)) {
            case SCOPED_WORKOUT_DIR:
                // For "workout_plans/42/workouts" the segments are [workout_plans, 42, workouts],
                // so get(1) is "42".
                List<String> path = uri.getPathSegments();
                queryBuilder.appendWhere(WORKOUT_PLAN_TABLE_ALIAS + "._id=");
                queryBuilder.appendWhereEscapeString(path.get(1));
                queryBuilder.setTables(WorkoutTable.TABLE_NAME + " " + WORKOUT_TABLE_ALIAS + " INNER JOIN workout_plans " + WORKOUT_PLAN_TABLE_ALIAS + " ON " + WORKOUT_PLAN_TABLE_ALIAS + "._id=" + WORKOUT_TABLE_ALIAS + "." + WorkoutTable.WORKOUT_PLAN_ID);
                break;
            case WORKOUT_ID:
                queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "._id=");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                queryBuilder.setTables(WorkoutTable.TABLE_NAME + " " + WORKOUT_TABLE_ALIAS + " INNER JOIN workout_plans " + WORKOUT_PLAN_TABLE_ALIAS + " ON " + WORKOUT_PLAN_TABLE_ALIAS + "._id=" + WORKOUT_TABLE_ALIAS + "." + WorkoutTable.WORKOUT_PLAN_ID);
                break;
            case UNSYNCED_WORKOUT_DIR:
                // Unsynced rows are those whose _status is 'failed_sync'. No join is needed
                // because only workout columns are read.
                queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "._status='failed_sync'");
                queryBuilder.setTables(WorkoutTable.TABLE_NAME + " " + WORKOUT_TABLE_ALIAS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Qualify columns without a table alias with the workout table alias.
        if (projection != null) {
            for (int i = 0; i < projection.length; i++) {
                if (!projection[i].matches("\\w+\\.\\w+")) {
                    projection[i] = WORKOUT_TABLE_ALIAS + "." + projection[i];
                }
            }
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                sortOrder      // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its
        // source data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Only these three codes have a type. Any other URI, the unsynced one included, throws.
     */
    @Override
    public final String getType(Uri uri) {

        // Choose the MIME type based on incoming URI pattern
        switch (sURIMatcher.match(uri)) {

            case SCOPED_WORKOUT_DIR:
                return CONTENT_TYPE;

            case WORKOUT_DIR:
                return CONTENT_TYPE;

            case WORKOUT_ID:
                return CONTENT_ITEM_TYPE;

            default:

                // If the URI pattern doesn't match any permitted patterns, throws an exception.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
