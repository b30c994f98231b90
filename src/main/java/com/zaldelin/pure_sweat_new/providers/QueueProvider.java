/*
 * Stores pending actions on resources in the queue table of the shared local database, addressed
 * by URIs of the form queue/<resourceType>/<resourceId>. Inserts, updates and deletes act on one
 * resource's entries, identified by both path segments, while the plain queue URI only lists every
 * entry oldest first. Each write notifies observers of the item URI, and query registers returned
 * cursors on the request URI. onCreate must run before other calls, since they use the helper it
 * builds.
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
import android.text.TextUtils;

import java.util.List;

public class QueueProvider extends ContentProvider {
	
	public static final String TABLE_NAME = "queue";
	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.queue";
	public static final Uri CONTENT_URI = QueueProviderContract.CONTENT_URI;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/queue";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/queue";
	
	/**
	 * Codes returned by sURIMatcher; every public method switches on them.
	 */
	private static final int QUEUE_DIR = 0;
	private static final int QUEUE_ID = 1;
	
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sURIMatcher.addURI(AUTHORITY, "queue", QUEUE_DIR);
		// Two wildcard segments: the second path segment is the resource type and the last is the
		// resource id, e.g. queue/drills/42 gives type drills and id 42.
		sURIMatcher.addURI(AUTHORITY, "queue/*/*", QUEUE_ID);
	}
	
	private ProviderDbHelper mDbHelper;

	@Override
	public boolean onCreate() {
		this.mDbHelper = new ProviderDbHelper(this.getContext());
		return true;
	}

	/**
	 * Accepts only an item URI. The resource columns and _enqueued_at are put into the caller's
	 * values from the URI and the clock, replacing any the caller set, and the caller supplies the
	 * rest, such as _action_type and _status. Returns null when SQLite reports failure with -1.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        if (uriType != QUEUE_ID) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		
		List<String> paths = uri.getPathSegments();
		String resourceType = paths.get(1);
		String resourceId = uri.getLastPathSegment();

		values.put("_resource_id", resourceId);
		values.put("_resource_type", resourceType);
		// Milliseconds since the epoch; listing the queue URI orders by this, so earlier entries
		// come first.
		values.put("_enqueued_at", System.currentTimeMillis());
		
		if (db.insert(TABLE_NAME, null, values) == -1) {
			return null;
		}
		Uri queueUri = QueueProviderContract.buildScopedItemUri(resourceType, resourceId);
		getContext().getContentResolver().notifyChange(uri, null);
		return queueUri;
	}

	/**
	 * Removes every queue row for the resource named in the URI, not just one. A caller selection
	 * such as _action_type=? is ANDed in parentheses and can only narrow the match.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
		if (uriType != QUEUE_ID) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		
		List<String> paths = uri.getPathSegments();
		String resourceType = paths.get(1);
		String resourceId = uri.getLastPathSegment();
		if (TextUtils.isEmpty(selection)) {
			rowsDeleted = db.delete(TABLE_NAME,
					"_resource_id=" + DatabaseUtils.sqlEscapeString(resourceId) +
					" AND _resource_type=" + DatabaseUtils.sqlEscapeString(resourceType),
					null);
		} else {
			rowsDeleted = db.delete(TABLE_NAME,
					"_resource_id=" + DatabaseUtils.sqlEscapeString(resourceId) +
					" AND _resource_type=" + DatabaseUtils.sqlEscapeString(resourceType) +
					" AND (" + selection + ")",
					selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Applies values to every row for the resource; as in delete, the selection can only narrow
	 * the match. Observers of the item URI are notified even when nothing changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
		if (uriType != QUEUE_ID) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		
		int rowsUpdated = 0;
		List<String> paths = uri.getPathSegments();
		String resourceType = paths.get(1);
		String resourceId = uri.getLastPathSegment();
		if (TextUtils.isEmpty(selection)) {
			rowsUpdated = db.update(TABLE_NAME, 
					values,
					"_resource_id=" + DatabaseUtils.sqlEscapeString(resourceId) +
					" AND _resource_type=" + DatabaseUtils.sqlEscapeString(resourceType),
					null);
		} else {
			rowsUpdated = db.update(TABLE_NAME, 
					values,
					"_resource_id=" + DatabaseUtils.sqlEscapeString(resourceId) +
					" AND _resource_type=" + DatabaseUtils.sqlEscapeString(resourceType) +
					" AND (" + selection + ")",
					selectionArgs);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * An item URI filters to that resource and keeps the caller's sort, while the queue URI
	 * returns all rows and overrides the sort with oldest first. setNotificationUri registers for
	 * descendants, so a cursor on the queue URI is also refreshed by writes to any
	 * queue/<type>/<id> URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
	    // Using SQLiteQueryBuilder instead of query() method
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	    int uriType = sURIMatcher.match(uri);
	    switch (uriType) {
	    case QUEUE_ID:
		    List<String> paths = uri.getPathSegments();
		    String resourceType = paths.get(1);
		    String resourceId = uri.getLastPathSegment();
	        queryBuilder.appendWhere("_resource_id=" + DatabaseUtils.sqlEscapeString(resourceId) + 
	        			" AND _resource_type=" + DatabaseUtils.sqlEscapeString(resourceType));
	    	break;
	    case QUEUE_DIR:
	    	// sort with queue items enqueued first and then items enqueued later
	    	sortOrder = "_enqueued_at ASC";
	    	break;
	    default:
	    	throw new IllegalArgumentException("Unknown URI: "+uri);
	    }
	    // Both branches use the same table, so it is set once after the switch.
	    queryBuilder.setTables(QueueProvider.TABLE_NAME);

	    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,  null, null, sortOrder);
	    // Make sure that potential listeners are getting notified
	    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

	    return cursor;
	}

	/**
	 * Reports the directory type for queue and the item type for queue/<type>/<id>; any other URI
	 * throws.
	 */
	@Override
	public final String getType(Uri uri) {
	    final int uriType = sURIMatcher.match(uri);
	    String contentType;
	    switch(uriType) {
	    case QUEUE_DIR:
	    	contentType = CONTENT_TYPE;
	    	break;
	    case QUEUE_ID:
	    	contentType = CONTENT_ITEM_TYPE;
	    	break;
	    default:
	    	throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
	    return contentType;
	}

}
