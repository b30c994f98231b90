/*
 * URI patterns, URI builders and column names for runs, shared by RunProvider and its callers. The
 * pattern strings equal the paths RunProvider registers with its UriMatcher, and the builders
 * produce URIs of those shapes.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class RunProviderContract {

	
	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.runs";

	private static final String SCHEME = "content://";

	public static final String TABLE_NAME = "runs";
	/**
	 * Workout-scoped and drill-scoped directory paths; the * segment carries the parent's id.
	 */
	public static final String SCOPED_CONTENT_URI_PATTERN = "workouts/*/" + TABLE_NAME;
	public static final String DRILL_SCOPED_CONTENT_URI_PATTERN = "drills/*/" + TABLE_NAME;
	public static final String CONTENT_URI_PATTERN = TABLE_NAME;
	public static final String CONTENT_ID_URI_PATTERN = CONTENT_URI_PATTERN + "/*";

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN);
	public static final String URI_PREFIX = SCHEME + AUTHORITY;

	public static Uri buildScopedUri(String workoutId) {
		return Uri.parse(SCHEME + AUTHORITY + "/workouts/" + workoutId + "/" + TABLE_NAME);
	}

	public static Uri buildDrillScopedUri(String drillId) {
		return Uri.parse(SCHEME + AUTHORITY + "/drills/" + drillId + "/" + TABLE_NAME);
	}

	/**
	 * RunTable contract table for getting data locally
	 */
	public static final class RunTable implements ResourceTable{

		/**
		 * RunTable inherits _ID and the resource status columns from ResourceTable; TABLE_ALIAS
		 * has the same value as RunProvider.RUN_TABLE_ALIAS.
		 */
		public static final String TABLE_NAME = "runs";
		public static final String TABLE_ALIAS = "r";

		public static final String WORKOUT_ID = "workout_id";
		public static final String DRILL_CATEGORY = "drill_category";
		public static final String DRILL_ID = "drill_id";
		public static final String DRILL_NAME = "drill_name";
		public static final String DRILL_DATATYPE = "drill_datatype";
		public static final String STARTED_AT = "started_at";
		public static final String FINISHED_AT = "finished_at";
		public static final String SETS = "sets";
		public static final String REPS = "reps";
		public static final String MAKES = "makes";
		public static final String NUMBER = "number";
		public static final String WEIGHT = "weight";
		public static final String DISTANCE = "distance";
		public static final String TIME = "time";

		private RunTable(){}

		/**
		 * ALL_COLUMNS adds the _status and _result bookkeeping columns to the columns in
		 * DISPLAY_COLUMNS.
		 */
		public static final String[] ALL_COLUMNS = {
			_ID,
			_STATUS,
			_RESULT,
			WORKOUT_ID,
			DRILL_ID,
			DRILL_CATEGORY,
			DRILL_NAME,
			DRILL_DATATYPE,
			STARTED_AT,
			FINISHED_AT,
			SETS,
			REPS,
			MAKES,
			NUMBER,
			WEIGHT,
			DISTANCE,
			TIME
		};

		public static final String[] DISPLAY_COLUMNS = {
			 _ID,
			 WORKOUT_ID,
			 DRILL_ID,
			 DRILL_CATEGORY,
			 DRILL_NAME,
			 DRILL_DATATYPE,
			 STARTED_AT,
		     FINISHED_AT,
		     SETS,
		     REPS,
		     MAKES,
		     NUMBER,
		     WEIGHT,
		     DISTANCE,
		     TIME,

		};
	}

	private RunProviderContract() {
	}
	
}
