/*
 * Serves drill rows from the shared local SQLite database through content URIs, routing each call
 * by matching the URI against six patterns: one drill, all drills, drills with recorded runs,
 * distinct categories, drills of one category, and drills allocated to one workout plan. Inserts
 * go only through the all-drills URI, and updates and deletes only through a single-drill URI.
 * After writing, each of these sends change notifications for the written URI, the category list
 * and each workout plan that allocates the drill, and insert and update also notify the drill's
 * category. Queries register the request URI on the returned cursor so those notifications reach
 * it. onCreate must run first, since every other method uses the helper it builds.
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

import com.zaldelin.pure_sweat_new.providers.DrillProviderContract.DrillTable;

import java.util.List;

public class DrillProvider extends ContentProvider {
	
	/**
	 * Same value as DrillProviderContract.TABLE_NAME; ProviderDbHelper uses this constant when it
	 * creates the table.
	 */
	public static final String TABLE_NAME = "drills";
	/**
	 * The two aliases let joined queries qualify columns that both tables share, such as _id and
	 * _deleted_at.
	 */
	public static final String DRILL_TABLE_ALIAS = "d";
	public static final String ALLOCATION_TABLE_ALIAS = "a";
	/**
	 * Must equal the authority in DrillProviderContract, because URIs built there are matched
	 * against this value.
	 */
	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.drills";
	public static final Uri CONTENT_URI = DrillProviderContract.CONTENT_URI;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/drills";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/drills";
	
	/**
	 * Codes returned by sURIMatcher; query, getType and the write methods switch on them.
	 */
	private static final int SCOPED_DRILL_DIR = 0;
	private static final int COMPLETED_DRILL_DIR = 1;
	private static final int CATEGORIES_DRILL_DIR = 2;
	private static final int CATEGORY_DRILL_DIR = 3;
	private static final int DRILL_DIR = 4;
	private static final int DRILL_ID = 5;
	
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sURIMatcher.addURI(AUTHORITY, "workout_plans/*/drills", SCOPED_DRILL_DIR);
		sURIMatcher.addURI(AUTHORITY, "drills/completed", COMPLETED_DRILL_DIR);
		sURIMatcher.addURI(AUTHORITY, "categories", CATEGORIES_DRILL_DIR);
		sURIMatcher.addURI(AUTHORITY, "categories/*/drills", CATEGORY_DRILL_DIR);
		sURIMatcher.addURI(AUTHORITY, "drills", DRILL_DIR);
		sURIMatcher.addURI(AUTHORITY, "drills/*", DRILL_ID);
	}
	
	/**
	 * Created in onCreate; each call opens the database on demand through it.
	 */
	private ProviderDbHelper mDbHelper;

	@Override
	public boolean onCreate() {
		this.mDbHelper = new ProviderDbHelper(this.getContext());
		return true;
	}

	/**
	 * Accepts only the all-drills URI. The new drill's _id must be in values, because it is read
	 * before the insert and used to build the returned URI and to find the workout plans to
	 * notify. When SQLite reports failure with -1, null is returned and no notifications are sent.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        if (uriType != DRILL_DIR) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		
		String id = values.getAsString("_id");

		if (db.insert(TABLE_NAME, null, values) == -1) {
			return null;
		}
		Uri drillUri = DrillProviderContract.CONTENT_URI.buildUpon().appendPath(id).build();
		Uri categoriesUri = DrillProviderContract.CATEGORIES_CONTENT_URI;
		// The category in values picks the scoped URI, e.g. Strength gives
		// categories/Strength/drills.
		Uri categoryUri = DrillProviderContract.buildCategoryScopedUri(values.getAsString(DrillProviderContract.DrillTable.CATEGORY));
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(categoriesUri, null);
		getContext().getContentResolver().notifyChange(categoryUri, null);
		
		// Notify any scoped drill content observers about a new drill
		this.updateResolversForDrillId(id);
		
		return drillUri;
	}

	/**
	 * Deletes by the id in the last path segment. A caller selection is ANDed in parentheses, so
	 * it can only narrow the match: drills/42 with name=? deletes row 42 only if its name matches.
	 * Notifications go out even when no row was deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
		if (uriType != DRILL_ID) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		
		String id = uri.getLastPathSegment();
		if (TextUtils.isEmpty(selection)) {
			rowsDeleted = db.delete(TABLE_NAME,
					"_id=" + DatabaseUtils.sqlEscapeString(id),
					null);
		} else {
			rowsDeleted = db.delete(TABLE_NAME,
					"_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")",
					selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The category list too, and with it each category's drills beneath it
		getContext().getContentResolver().notifyChange(DrillProviderContract.CATEGORIES_CONTENT_URI, null);
		
		// Notify any scoped drill content observers about a deleted drill
		this.updateResolversForDrillId(id);
		
		return rowsDeleted;
	}

	/**
	 * Like delete, the write is limited to the id in the URI plus an optional narrowing selection.
	 * The category notification uses the category in values, not the stored one. Notifications are
	 * sent whatever the row count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
		String id = uri.getLastPathSegment();
		if (uriType != DRILL_ID) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		
		int rowsUpdated = 0;
		if (TextUtils.isEmpty(selection)) {
			rowsUpdated = db.update(TABLE_NAME, 
					values,
					"_id=" + DatabaseUtils.sqlEscapeString(id),
					null);
		} else {
			rowsUpdated = db.update(TABLE_NAME, 
					values,
					"_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")",
					selectionArgs);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		Uri categoriesUri = DrillProviderContract.CATEGORIES_CONTENT_URI;
		Uri categoryUri = DrillProviderContract.buildCategoryScopedUri(values.getAsString(DrillProviderContract.DrillTable.CATEGORY));
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(categoriesUri, null);
		getContext().getContentResolver().notifyChange(categoryUri, null);
		
		// Notify any scoped drill content observers about the drill update
		this.updateResolversForDrillId(id);
		
		return rowsUpdated;
	}

	/**
	 * Builds the FROM clause, a WHERE prefix and, for some URIs, the sort order and projection.
	 * SQLiteQueryBuilder combines that prefix with the caller's selection. Every branch leaves out
	 * rows whose _deleted_at is set.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
	    // Using SQLiteQueryBuilder instead of query() method
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	    // Set the table
	    int uriType = sURIMatcher.match(uri);
		List<String> paths = uri.getPathSegments();
	    switch (uriType) {
	    case DRILL_ID:
	    	queryBuilder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    	// appendWhere concatenates without a separator, so the leading space and AND are
	    	// needed.
	    	queryBuilder.appendWhere(" AND _deleted_at IS NULL");
	    	queryBuilder.setTables(TABLE_NAME);
	    	break;
	    case CATEGORY_DRILL_DIR:
	    	// paths.get(1) is the category segment, e.g. categories/Strength/drills gives
	    	// Strength.
	    	queryBuilder.appendWhere(DrillTable.CATEGORY + "=" + DatabaseUtils.sqlEscapeString(paths.get(1)));
	    	queryBuilder.appendWhere(" AND _deleted_at IS NULL");
	    	queryBuilder.setTables(TABLE_NAME);
	    	break;
	    case COMPLETED_DRILL_DIR:
            queryBuilder.appendWhere(
            		DRILL_TABLE_ALIAS + "._deleted_at IS NULL");
            // The inner join with runs keeps only drills that have at least one run. DISTINCT
            // collapses the repeated rows, so a drill with three runs is returned once.
            queryBuilder.setTables(
            		TABLE_NAME + " " + DRILL_TABLE_ALIAS + " " +
            		"INNER JOIN runs r " +
            		"ON r.drill_id=" + DRILL_TABLE_ALIAS + "._id");
            queryBuilder.setDistinct(true);
            // sort by category
            sortOrder = DRILL_TABLE_ALIAS + "." + DrillTable.CATEGORY + " ASC";
            // qualify bare column names with the drill table alias
            for (int i = 0; i < projection.length; i++) {
            	// A bare name gets the d. prefix so it is not ambiguous with runs columns: _id
            	// becomes d._id, while r.started_at is kept. The caller's array is changed in
            	// place.
            	if (!projection[i].matches("\\w+\\.\\w+")) {
            		projection[i] = DRILL_TABLE_ALIAS + "." + projection[i];
            	}
            }
	        break;
	    case SCOPED_DRILL_DIR:
	    	// paths.get(1) is the plan id, e.g. workout_plans/7/drills gives 7.
	    	queryBuilder.appendWhere(
            		ALLOCATION_TABLE_ALIAS + ".workout_plan_id=" +
	        		DatabaseUtils.sqlEscapeString(paths.get(1)));
	        queryBuilder.appendWhere(
            		" AND " + DRILL_TABLE_ALIAS + "._deleted_at IS NULL");
            // There is no DISTINCT here, so a drill allocated at two positions appears twice,
            // ordered by pos.
            queryBuilder.setTables(
            		TABLE_NAME + " " + DRILL_TABLE_ALIAS + " " +
            		"INNER JOIN allocations " + ALLOCATION_TABLE_ALIAS + " " +
            		"ON " + ALLOCATION_TABLE_ALIAS + ".drill_id=" + DRILL_TABLE_ALIAS + "._id");
	    	// sort by the pos column
            sortOrder = ALLOCATION_TABLE_ALIAS + ".pos ASC";
            // qualify bare column names with the drill table alias
            for (int i = 0; i < projection.length; i++) {
            	// Same qualification as the completed branch, needed because allocations also has
            	// _id and _deleted_at columns.
            	if (!projection[i].matches("\\w+\\.\\w+")) {
            		projection[i] = DRILL_TABLE_ALIAS + "." + projection[i];
            	}
            }
	    	break;
	    case CATEGORIES_DRILL_DIR:
	    	queryBuilder.appendWhere("_deleted_at IS NULL");
	    	queryBuilder.setTables(TABLE_NAME);
	    	queryBuilder.setDistinct(true);
	    	// The caller's projection is replaced, and each distinct category is returned in a
	    	// column named _id. For example, two Strength drills and one Cardio drill give two
	    	// rows.
	    	projection = new String[]{DrillTable.CATEGORY + " AS _id"};
	    	break;
	    default:
	    	throw new IllegalArgumentException("Unknown URI: "+uri);
	    }

	    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,  null, null, sortOrder);
	    // Make sure that potential listeners are getting notified
	    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

	    return cursor;
	}

	/**
	 * Maps the list URIs to the directory type and drills/<id> to the item type. Both category
	 * URIs are not mapped and throw like unknown ones.
	 */
	@Override
	public final String getType(Uri uri) {
	    final int uriType = sURIMatcher.match(uri);
	    String contentType;
	    switch(uriType) {
	    case SCOPED_DRILL_DIR:
	    case COMPLETED_DRILL_DIR:
	    case DRILL_DIR:
	    	contentType = CONTENT_TYPE;
	    	break;
	    case DRILL_ID:
	    	contentType = CONTENT_ITEM_TYPE;
	    	break;
	    default:
	    	throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
	    return contentType;
	}
	
	// Notifies observers of every workout plan that has the given drill allocated
	private void updateResolversForDrillId(String id) {
		// Reads workout_plan_id from every allocations row for this drill, including rows with
		// _deleted_at set, and notifies workout_plans/<plan>/drills for each one. A plan that
		// allocates the drill twice is notified twice.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.appendWhere("drill_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		queryBuilder.setTables("allocations");
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, new String[]{"workout_plan_id"}, null, null,  null, null, null);
		while(cursor.moveToNext()) {
			getContext().getContentResolver().notifyChange(
					DrillProviderContract.buildScopedUri(cursor.getString(cursor.getColumnIndex("workout_plan_id"))),
					null
			);
		}
		cursor.close();
	}

}
