/*
 * Sets the authority, table name and URI path patterns that AllocationProvider registers with its
 * UriMatcher, and builds the listing URIs from them. AllocationTable names the columns of the
 * allocations table.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class AllocationProviderContract {

    static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.allocations";
    public static final String TABLE_NAME = "allocations";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    /**
     * The "*" stands for a single path segment of any text, which the provider reads as the
     * allocation _id.
     */
    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";
    public static final String SCOPED_CONTENT_URI_PATTERN = "workout_plans/*/" + TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);

    public static Uri buildScopedUri(String workoutPlanId) {
        return Uri.parse(URI_PREFIX + "/workout_plans/" + workoutPlanId + "/" + TABLE_NAME);
    }

    /**
     * Holds only constants and a static helper, so it is never instantiated.
     */
    private AllocationProviderContract() {}

    public static final class AllocationTable implements ResourceTable {
        /**
         * Same text as the outer TABLE_NAME. The provider's query uses this one, while its writes
         * use the outer one.
         */
        public static final String TABLE_NAME = "allocations";
        public static final String POS = "pos";
        public static final String DRILL_ID = "drill_id";
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";

        // *All* of the allocation columns matching the Allocation schema.
        public static final String[] ALL_COLUMNS = new String[]{
                "_id",
                "_status",
                "_result",
                POS,
                DRILL_ID,
                WORKOUT_PLAN_ID
        };

        // Allocation columns that we want to display.
        public static final String[] DISPLAY_COLUMNS = new String[]{
                "_id",
                POS,
                DRILL_ID,
                WORKOUT_PLAN_ID
        };

        private AllocationTable() {}
    }
}
