/*
 * URI patterns, URI builders and column names for workout plans, shared by WorkoutPlanProvider and
 * its callers. The pattern strings match the paths the provider registers. The builders produce
 * the canonical and user-scoped listing URIs that the provider both queries and notifies.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class WorkoutPlanProviderContract {
	
	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.workout_plans";

	private static final String SCHEME = "content://";

	public static final String TABLE_NAME = "workout_plans";
	public static final String SCOPED_CANONICAL_CONTENT_URI_PATTERN = TABLE_NAME + "/canonical/*/*/*";
	public static final String UNSYNCED_CONTENT_URI_PATTERN = TABLE_NAME + "/unsynced";
	public static final String USER_SCOPED_CONTENT_URI_PATTERN = "users/*/" + TABLE_NAME;
	public static final String CONTENT_URI_PATTERN = TABLE_NAME;
	public static final String CONTENT_ID_URI_PATTERN = CONTENT_URI_PATTERN + "/*";

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN);
	public static final Uri CANONICAL_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN + "/canonical");
	public static final Uri UNSYNCED_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN + "/unsynced");
	public static final String URI_PREFIX = SCHEME + AUTHORITY;

	/**
	 * appendPath adds each value as one encoded segment, so age, category and subcategory land in
	 * segments 2 to 4, where the provider's query reads them.
	 */
	public static Uri buildScopedCanonicalUri(String age, String category, String subcategory) {
		return CANONICAL_CONTENT_URI.buildUpon()
				.appendPath(age)
				.appendPath(category)
				.appendPath(subcategory)
				.build();
	}

	public static Uri buildUserScopedUri(String userId) {
		return Uri.parse(SCHEME + AUTHORITY + "/users/" + userId + "/" + TABLE_NAME);
	}

	/**
	 * WorkoutPlanTable contract table for getting data locally
	 */
	public static final class WorkoutPlanTable implements ResourceTable{
		
		public static final String TABLE_NAME = "workout_plans";
		/**
		 * Alias that WorkoutPlanProvider gives the table and puts on bare projection columns.
		 */
		public static final String TABLE_ALIAS = "wp";
		
		public static final String USER_ID = "user_id";
		public static final String PUBLICITY = "publicity";
		public static final String CATEGORY = "category";
		public static final String SUBCATEGORY = "subcategory";
		public static final String AGE = "age";
		public static final String NAME = "name";
		public static final String PASSWORD = "password";

		public static final String[] ALL_COLUMNS = {
			_ID,
			_STATUS,
			_RESULT,
			NAME,
			USER_ID,
			PUBLICITY,
			CATEGORY,
			SUBCATEGORY,
			AGE,
			PASSWORD
		};

		/**
		 * DISPLAY_COLUMNS leaves out _STATUS, _RESULT and PASSWORD from ALL_COLUMNS.
		 */
		public static final String[] DISPLAY_COLUMNS = {
			 _ID,
			 NAME,
			 USER_ID,
			 PUBLICITY,
			 CATEGORY,
			 SUBCATEGORY,
			 AGE,
		};
		
		private WorkoutPlanTable(){}
	}

	private WorkoutPlanProviderContract() {
	}
	
}
