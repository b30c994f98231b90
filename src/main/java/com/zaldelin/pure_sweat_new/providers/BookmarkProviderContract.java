/*
 * Sets the authority, path patterns and URIs that BookmarkProvider matches, including two exact
 * paths for bookmarks awaiting sync or deletion. BookmarkTable names the bookmark columns and the
 * table alias used in the provider's joins.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class BookmarkProviderContract {

    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.bookmarks";
    public static final String TABLE_NAME = "bookmarks";
    public static final String URI_PREFIX = SCHEME + BookmarkProviderContract.AUTHORITY;
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";
    public static final String UNSYNCED_CONTENT_URI_PATTERN = TABLE_NAME + "/unsynced";
    public static final String UNDELETED_CONTENT_URI_PATTERN = TABLE_NAME + "/undeleted";

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);
    public static final Uri UNSYNCED_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + UNSYNCED_CONTENT_URI_PATTERN);
    public static final Uri UNDELETED_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + UNDELETED_CONTENT_URI_PATTERN);

    private BookmarkProviderContract() {}

    public static final class BookmarkTable implements ResourceTable {
        public static final String TABLE_NAME = "bookmarks";
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";
        /**
         * BookmarkProvider qualifies bookmark columns with this alias in its join with
         * workout_plans, and prefixes projection entries that have no table qualifier with it.
         */
        public static final String TABLE_ALIAS = "b";

        // *All* of the bookmark columns matching the Bookmark schema.
        public static final String[] ALL_COLUMNS = new String[] {
                "_id",
                "_status",
                "_result",
                WORKOUT_PLAN_ID
        };

        // Bookmark columns that we want to display.
        public static final String[] DISPLAY_COLUMNS = new String[] {
                "_id",
                WORKOUT_PLAN_ID
        };

        /**
         * Holds only constants, so it is never instantiated.
         */
        private BookmarkTable() {}
    }
}
