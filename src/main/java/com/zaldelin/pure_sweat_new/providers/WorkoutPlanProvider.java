/*
 * Content provider for workout plans in the workout_plans table of the ProviderDbHelper database.
 * Inserts go to the plan directory, and updates and deletes to one workout_plans/<id> item. After
 * an insert or update it notifies the request URI and also a user-scoped or canonical listing URI
 * built from the written values. Reads filter by age, category and subcategory, by owner, by id
 * with a bookmark join, or by failed sync status. Before the query runs, bare projection columns
 * are prefixed with the wp alias.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract.WorkoutPlanTable;

import java.util.List;

public class WorkoutPlanProvider extends ContentProvider {

	// used for the UriMatcher
	private static final int SCOPED_CANONICAL_WORKOUT_PLAN_DIR = 0;
	private static final int USER_SCOPED_WORKOUT_PLAN_DIR = 1;
	private static final int WORKOUT_PLAN_DIR = 2;
	private static final int WORKOUT_PLAN_ID = 3;
	private static final int UNSYNCED_WORKOUT_PLAN_DIR = 4;
	
	public static final String TABLE_NAME = "workout_plans";

	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.workout_plans";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/workout_plans";
	public static final String CONTENT_ITEM_TYPE =
	"vnd.android.cursor.item/workout_plans";
	public static final Uri CONTENT_URI = WorkoutPlanProviderContract.CONTENT_URI;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private ProviderDbHelper mDbHelper;

	static {
		// Canonical lists carry age, category and subcategory as segments 2, 3 and 4, and query
		// reads them back by those indexes.
		sURIMatcher.addURI(AUTHORITY, "workout_plans/canonical/*/*/*", SCOPED_CANONICAL_WORKOUT_PLAN_DIR);
		sURIMatcher.addURI(AUTHORITY, "users/*/workout_plans", USER_SCOPED_WORKOUT_PLAN_DIR);
		sURIMatcher.addURI(AUTHORITY, "workout_plans", WORKOUT_PLAN_DIR);
		sURIMatcher.addURI(AUTHORITY, "workout_plans/unsynced", UNSYNCED_WORKOUT_PLAN_DIR);
		sURIMatcher.addURI(AUTHORITY, "workout_plans/*", WORKOUT_PLAN_ID);
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new ProviderDbHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);

		if (uriType != WORKOUT_PLAN_DIR) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The returned URI uses the _id from values, so callers must supply it.
		String id = values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable._ID);

		if (db.insert(TABLE_NAME, null, values) == -1) {
			return null;
		}
		Uri insertUri = CONTENT_URI.buildUpon().appendPath(id).build();
		
		// notify the resolver
		getContext().getContentResolver().notifyChange(uri, null);

	    // other matching content URIs
		if (values.containsKey(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID) && values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID) != null) {
			getContext().getContentResolver().notifyChange(
					WorkoutPlanProviderContract.buildUserScopedUri(
							values.getAsString(WorkoutPlanTable.USER_ID)
						), null
					);
		}
		else {
			getContext().getContentResolver().notifyChange(
				WorkoutPlanProviderContract.buildScopedCanonicalUri(
						values.getAsString(WorkoutPlanTable.AGE),
						values.getAsString(WorkoutPlanTable.CATEGORY),
						values.getAsString(WorkoutPlanTable.SUBCATEGORY)
					), null
				);
		}

		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
	    int rowsDeleted = 0;

	    if (uriType != WORKOUT_PLAN_ID) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    
	    SQLiteDatabase db = mDbHelper.getWritableDatabase();
	    // The URI id is escaped, and any caller selection is ANDed in parentheses, so a delete
	    // never reaches past this one plan.
	    String id = uri.getLastPathSegment();

		if (TextUtils.isEmpty(selection)) {
			rowsDeleted = db.delete(TABLE_NAME, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id), null);
		}
		else {
			rowsDeleted = db.delete(TABLE_NAME, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")",
					selectionArgs);
		}
		
		// notify the resolver
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsUpdated = 0;

		if (uriType != WORKOUT_PLAN_ID) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String id = uri.getLastPathSegment();

		if (TextUtils.isEmpty(selection)) {
			rowsUpdated = db.update(TABLE_NAME, values, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id), null);
		} else {
			rowsUpdated = db.update(TABLE_NAME, values, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id) + " and ("
					+ selection + ")", selectionArgs);
		}
		
		// notify the resolver
		getContext().getContentResolver().notifyChange(uri, null);
		
		// other matching content URIs
		getContext().getContentResolver().notifyChange(
			WorkoutPlanProviderContract.buildScopedCanonicalUri(
					values.getAsString(WorkoutPlanTable.AGE),
					values.getAsString(WorkoutPlanTable.CATEGORY),
					values.getAsString(WorkoutPlanTable.SUBCATEGORY)
				), null
			);
		return rowsUpdated;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sURIMatcher.match(uri);
		List<String> pathSegments = uri.getPathSegments();
		switch (uriType) {
			case SCOPED_CANONICAL_WORKOUT_PLAN_DIR: {
				// appendWhere adds text with no separator, so each later condition starts with
				// AND. Soft-deleted plans, those with _deleted_at set, are left out.
				queryBuilder.appendWhere(WorkoutPlanTable.AGE + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(2)));
				queryBuilder.appendWhere(" AND " + WorkoutPlanTable.CATEGORY + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
				queryBuilder.appendWhere(" AND " + WorkoutPlanTable.SUBCATEGORY + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(4)));
				queryBuilder.appendWhere(" AND " + WorkoutPlanTable._DELETED_AT +" IS NULL");
				queryBuilder.setTables(TABLE_NAME + " "+WorkoutPlanTable.TABLE_ALIAS);
			} break;

			case USER_SCOPED_WORKOUT_PLAN_DIR: {
				queryBuilder.appendWhere(WorkoutPlanTable.USER_ID + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
				queryBuilder.appendWhere(" AND " + WorkoutPlanTable._DELETED_AT +" IS NULL");
				queryBuilder.setTables(TABLE_NAME + " "+WorkoutPlanTable.TABLE_ALIAS);
			} break;

			case WORKOUT_PLAN_ID: {
				// Both conditions are qualified with wp because the joined bookmarks table also
				// has _id and _deleted_at columns.
				queryBuilder.appendWhere(WorkoutPlanTable.TABLE_ALIAS + "." +
						BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				queryBuilder.appendWhere(" AND " + WorkoutPlanTable.TABLE_ALIAS + "." +
						WorkoutPlanTable._DELETED_AT +" IS NULL");
				// LEFT OUTER JOIN keeps the plan row when it has no live bookmark, and the b
				// columns are then null. Only bookmarks with a null _deleted_at are joined.
				queryBuilder.setTables(TABLE_NAME + " " + WorkoutPlanTable.TABLE_ALIAS +
						" LEFT OUTER JOIN bookmarks b ON b.workout_plan_id=" +
						WorkoutPlanTable.TABLE_ALIAS + "." + WorkoutPlanTable._ID +
						" AND b._deleted_at IS NULL");
			} break;
			
			case UNSYNCED_WORKOUT_PLAN_DIR: {
				// Lists plans whose _status is failed_sync; unlike the other cases, soft-deleted
				// plans are included.
				queryBuilder.appendWhere(WorkoutPlanTable._STATUS + "='failed_sync'");
				queryBuilder.setTables(TABLE_NAME + " "+WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS);
			} break;

			default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	    
		// Entries already written as alias.column, optionally followed by AS name, are kept; the
		// rest get the wp prefix. For example, name becomes wp.name, while b._id AS bookmark_id
		// stays. The array is changed in place, and a null projection skips this step.
		if (projection != null) {
			for(int arrayIndex=0;arrayIndex < projection.length;arrayIndex++){
				if (projection[arrayIndex].matches("\\w+\\.\\w+( AS \\w+)?")) continue;
				projection[arrayIndex] = WorkoutPlanTable.TABLE_ALIAS + "." +
						projection[arrayIndex];
			}
		}
		
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
		sortOrder);

		 // make sure that potential listeners are getting notified
		 cursor.setNotificationUri(getContext().getContentResolver(), uri);
		 return cursor;
	}

	@Override
	public final String getType(Uri uri) {
		String type = null;
		
		// The listed directory cases map to CONTENT_TYPE and the single-plan case to
		// CONTENT_ITEM_TYPE; any other URI throws.
		switch (sURIMatcher.match(uri)) {
		case WORKOUT_PLAN_DIR:
			type = CONTENT_TYPE;
			break;
		case WORKOUT_PLAN_ID:
			type = CONTENT_ITEM_TYPE;
			break;
		case USER_SCOPED_WORKOUT_PLAN_DIR:
			type = CONTENT_TYPE;
			break;
		case SCOPED_CANONICAL_WORKOUT_PLAN_DIR:
			type = CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}
}
