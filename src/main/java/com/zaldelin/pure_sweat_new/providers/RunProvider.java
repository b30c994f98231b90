/*
 * Content provider for run rows in the runs table of the ProviderDbHelper database, which
 * mDbHelper opens once onCreate has run. Inserts are accepted only on the runs directory, and
 * updates and deletes only on a single runs/<id> item; each write then notifies the request URI.
 * Reads return a single run, or the runs of one workout or one drill. The scoped reads join runs
 * with workouts and drills, prefix bare projection columns with the run alias and set their own
 * sort order.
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

import java.util.List;

public class RunProvider extends ContentProvider {

	// used for the UriMatcher
	private static final int SCOPED_RUN_DIR = 0;
	private static final int DRILL_SCOPED_RUN_DIR = 1;
	private static final int RUN_DIR = 2;
	private static final int RUN_ID = 3;
	
	public static final String TABLE_NAME = "runs";
	/**
	 * Aliases used in the joined queries; bare projection columns there get RUN_TABLE_ALIAS.
	 */
	public static final String WORKOUT_TABLE_ALIAS = "w";
	public static final String RUN_TABLE_ALIAS = "r";

	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.runs";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/runs";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/runs";
	public static final Uri CONTENT_URI = RunProviderContract.CONTENT_URI;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private ProviderDbHelper mDbHelper;

	static {
		// In both scoped forms, segment 1 holds the workout or drill id, and query reads it back
		// by that index.
		sURIMatcher.addURI(AUTHORITY, "workouts/*/runs", SCOPED_RUN_DIR);
		sURIMatcher.addURI(AUTHORITY, "drills/*/runs", DRILL_SCOPED_RUN_DIR);
		sURIMatcher.addURI(AUTHORITY, "runs", RUN_DIR);
		sURIMatcher.addURI(AUTHORITY, "runs/*", RUN_ID);
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new ProviderDbHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);

		if (uriType != RUN_DIR) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The returned URI is built from the _id in values, not from the database, so callers must
		// supply it.
		String id = values.getAsString(RunProviderContract.RunTable._ID);

		// SQLiteDatabase.insert returns -1 on failure; in that case the method returns null and
		// sends no notification.
		if (db.insert(TABLE_NAME, null, values) == -1) {
			return null;
		}
		Uri insertUri = CONTENT_URI.buildUpon().appendPath(id).build();
		
		// notify the resolver
		getContext().getContentResolver().notifyChange(uri, null);

	    // other matching content URIs
		getContext().getContentResolver().notifyChange(DrillProviderContract.COMPLETED_CONTENT_URI, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
	    int rowsDeleted = 0;

	    if (uriType != RUN_ID) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    
	    SQLiteDatabase db = mDbHelper.getWritableDatabase();
	    // The id is escaped with sqlEscapeString, and any caller selection is ANDed in
	    // parentheses. For example, id 42 with selection _status=? gives _id='42' and (_status=?).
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

		if (uriType != RUN_ID) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Same filter as delete: the URI id always limits the update to one row, and the caller's
		// selection can only narrow it further.
		String id = uri.getLastPathSegment();

		if (TextUtils.isEmpty(selection)) {
			rowsUpdated = db.update(TABLE_NAME, values, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id), null);
		} else {
			rowsUpdated = db.update(TABLE_NAME, values, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id) + " and ("
					+ selection + ")", selectionArgs);
		}
		
		// notify the resolver
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case SCOPED_RUN_DIR: {
				List<String> pathSegments = uri.getPathSegments();
				// The workout id is compared with w._id; runs reach workouts through workout_id
				// and reach drills through drill_id.
				queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "." + 
						RunProviderContract.RunTable._ID + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
				queryBuilder.setTables(TABLE_NAME + " " + RUN_TABLE_ALIAS + 
						" INNER JOIN workouts " + WORKOUT_TABLE_ALIAS + " ON " + 
						WORKOUT_TABLE_ALIAS + "." + BaseColumns._ID + "=" + 
						RUN_TABLE_ALIAS + "." + RunProviderContract.RunTable.WORKOUT_ID + 
						" INNER JOIN drills d ON " + 
						RUN_TABLE_ALIAS + "." + RunProviderContract.RunTable.DRILL_ID + 
						"=d._id");
				// The caller's sortOrder is replaced: runs come ordered by drill category, then by
				// start time.
				sortOrder = "d.category ASC, " +
						RUN_TABLE_ALIAS + "." + RunProviderContract.RunTable.STARTED_AT + " ASC";
				// Bare names get the r prefix because the joined tables share names such as _id.
				// For example, started_at becomes r.started_at, while d.category is kept as it is.
				// The projection array is rewritten in place and must be non-null for this URI.
				for (int i = 0; i < projection.length; i++) {
			    	if (!projection[i].matches("\\w+\\.\\w+")) {
			    		projection[i] = RUN_TABLE_ALIAS + "." + projection[i];
			    	}
				}
			} break;

			case DRILL_SCOPED_RUN_DIR: {
				List<String> pathSegments = uri.getPathSegments();
				// Returns only the runs of the drill in segment 1, ordered by finish time whatever
				// sortOrder the caller passed.
				queryBuilder.appendWhere("d." + BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
				queryBuilder.setTables(TABLE_NAME + " " + RUN_TABLE_ALIAS + " INNER JOIN drills d ON "
						+ "d."+ BaseColumns._ID + "=" + 
						RUN_TABLE_ALIAS + "." + RunProviderContract.RunTable.DRILL_ID);
				sortOrder = RUN_TABLE_ALIAS + "." + RunProviderContract.RunTable.FINISHED_AT + " ASC";
				for (int i = 0; i < projection.length; i++) {
			    	if (!projection[i].matches("\\w+\\.\\w+")) {
			    		projection[i] = RUN_TABLE_ALIAS + "." + projection[i];
			    	}
				}
			} break;
			
			case RUN_ID: {
				// A single run needs no join, so the table has no alias and the projection is
				// passed through unchanged.
				queryBuilder.appendWhere(BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				queryBuilder.setTables(TABLE_NAME);
			} break;

			default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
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
		
		// The scoped forms are directories like RUN_DIR; only runs/<id> is a single item, and any
		// other URI throws.
		switch (sURIMatcher.match(uri)) {
		case RUN_DIR:
			type = CONTENT_TYPE;
			break;
		case RUN_ID:
			type = CONTENT_ITEM_TYPE;
			break;
		case SCOPED_RUN_DIR:
		case DRILL_SCOPED_RUN_DIR:
			type = CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}
}
