package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class WorkoutProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.workouts";
    private static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;

    public static final String CONTENT_URI_PATTERN = "workouts";
    /**
     * The * wildcard matches any single segment, including "unsynced", which is why the provider
     * registers the unsynced pattern before this one.
     */
    public static final String CONTENT_ID_URI_PATTERN = CONTENT_URI_PATTERN + "/*";
    public static final String UNSYNCED_CONTENT_URI_PATTERN = CONTENT_URI_PATTERN + "/unsynced";
    public static final String SCOPED_CONTENT_URI_PATTERN = "workout_plans/*/" + CONTENT_URI_PATTERN;

    public static final String TABLE_NAME = "workouts";

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + '/' + CONTENT_URI_PATTERN);
    public static final Uri UNSYNCED_CONTENT_URI = Uri.parse(URI_PREFIX + '/' + UNSYNCED_CONTENT_URI_PATTERN);

    /**
     * Builds a path that follows SCOPED_CONTENT_URI_PATTERN; for example, id "7" gives
     * .../workout_plans/7/workouts. The authority part is written here as a literal string.
     */
    public static Uri buildScopedUri(String workoutPlanId) {
        return Uri.parse("content://com.zaldelin.pure_sweat_new.providers.drills/workout_plans/" + workoutPlanId + '/' + CONTENT_URI_PATTERN);
    }

    private WorkoutProviderContract() {
    }

    public static final class WorkoutTable implements ResourceTable {
        public static final String TABLE_NAME = "workouts";
        public static final String TABLE_ALIAS = "w";
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";
        public static final String STARTED_AT = "started_at";
        public static final String FINISHED_AT = "finished_at";

        public static final String[] ALL_COLUMNS = {
                "_id",
                "_status",
                "_result",
                WORKOUT_PLAN_ID,
                STARTED_AT,
                FINISHED_AT
        };

        /**
         * Same as ALL_COLUMNS without the _status and _result columns.
         */
        public static final String[] DISPLAY_COLUMNS = {
                "_id",
                WORKOUT_PLAN_ID,
                STARTED_AT,
                FINISHED_AT
        };

        private WorkoutTable() {
        }

    }

}
