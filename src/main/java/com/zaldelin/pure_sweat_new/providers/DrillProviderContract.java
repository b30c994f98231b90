/*
 * Holds the public URIs, path patterns and column names that clients use to address DrillProvider.
 * The fixed URIs are parsed once in the static block, while per-plan and per-category URIs are
 * built on request. DrillProvider registers its matcher with string literals, so a pattern changed
 * here must also be changed there.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class DrillProviderContract {
	
	/**
	 * Must stay equal to DrillProvider.AUTHORITY.
	 */
	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.drills";
	public static final String URI_PREFIX = "content://" + AUTHORITY;
	public static final String CONTENT_URI_PATTERN = "drills";
	public static final String CATEGORIES_CONTENT_URI_PATTERN = "categories";
	public static final String SCOPED_CONTENT_URI_PATTERN = "workout_plans/*/drills";
	public static final Uri CONTENT_URI;
	public static final Uri CATEGORIES_CONTENT_URI;
	public static final String CATEGORIES_SCOPED_CONTENT_URI_PATTERN = CATEGORIES_CONTENT_URI_PATTERN + "/*/drills";
	public static final String CONTENT_ID_URI_PATTERN = CONTENT_URI_PATTERN + "/*";
	public static final String COMPLETED_CONTENT_URI_PATTERN = "drills/completed";
	public static final Uri COMPLETED_CONTENT_URI;
	private static final String SCHEME = "content://";
	public static final String TABLE_NAME = "drills";
	
	static {
		CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN);
		CATEGORIES_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CATEGORIES_CONTENT_URI_PATTERN);
		COMPLETED_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + COMPLETED_CONTENT_URI_PATTERN);
	}
	
	private DrillProviderContract() {}
	
	public static Uri buildScopedUri(String workout_plan_id) {
		// The id goes into the path without encoding, e.g. 7 gives …/workout_plans/7/drills.
		// DrillProvider matches that as a scoped drill list and reads 7 back from the second
		// segment.
		return Uri.parse(SCHEME + AUTHORITY + "/workout_plans/" + workout_plan_id + "/drills");
	}
	
	public static Uri buildCategoryScopedUri(String category) {
		// Same shape for categories; DrillProvider reads the category back from the second path
		// segment.
		return Uri.parse(SCHEME + AUTHORITY + "/categories/" + category + "/drills");
	}
	
	public static final class DrillTable implements ResourceTable {
		
		public static final String TABLE_NAME = "drills";
		public static final String TABLE_ALIAS = "d";
		public static final String NAME = "name";
		public static final String CATEGORY = "category";
		public static final String DATATYPE = "datatype";
		public static final String DESCRIPTION = "description";
		public static final String DURATION = "duration";
		public static final String VIDEO_ID = "video_id";
		/**
		 * Includes the _status and _result bookkeeping columns that DISPLAY_COLUMNS leaves out.
		 */
		public static final String[] ALL_COLUMNS = {
			"_id", "_status", "_result", NAME, CATEGORY, DATATYPE, DESCRIPTION, DURATION, VIDEO_ID
		};
		public static final String[] DISPLAY_COLUMNS = {
			"_id", NAME, CATEGORY, DATATYPE, DESCRIPTION, DURATION, VIDEO_ID
		};
		
		private DrillTable() {}
	}

}
