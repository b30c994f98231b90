/*
 * Constants shared by the queue provider and its clients: the authority, the content URI forms,
 * the action-type and status values stored in queue rows, and the queue table's column names.
 * buildScopedItemUri puts a resource type and an id under the queue path, filling the two wildcard
 * segments of CONTENT_ID_URI_PATTERN.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class QueueProviderContract {

	public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.queue";
	
	public static final String ACTION_TYPE_CREATE = "create";
	public static final String ACTION_TYPE_UPDATE = "update";
	public static final String ACTION_TYPE_DELETE = "delete";
	
	/**
	 * Status values for the _status column; past the first two, each value equals the number in
	 * its name.
	 */
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_EXECUTING = 1;
	public static final int STATUS_401 = 401;
	public static final int STATUS_403 = 403;
	public static final int STATUS_500 = 500;
	public static final int STATUS_506 = 506;
	public static final int STATUS_507 = 507;
	
	private static final String SCHEME = "content://";

	public static final String TABLE_NAME = "queue";
	public static final String CONTENT_URI_PATTERN = QueueTable.TABLE_NAME;
	public static final String CONTENT_ID_URI_PATTERN = CONTENT_URI_PATTERN + "/*/*";

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN);
	public static final String URI_PREFIX = SCHEME + AUTHORITY;

	public static Uri buildScopedItemUri(String type, String id) {
		return Uri.parse(SCHEME + AUTHORITY + "/" + CONTENT_URI_PATTERN + "/" + type + "/" + id);
	}

	/**
	 * QueueTable contract table for getting data locally
	 */
	public static final class QueueTable{
		
		public static final String TABLE_NAME = "queue";

		public static final String _STATUS = "_status";
		public static final String _ACTION_TYPE = "_action_type";
		public static final String _RESOURCE_TYPE = "_resource_type";
		public static final String _RESOURCE_ID = "_resource_id";
		public static final String _LAST_ATTEMPT = "_last_attempt";
		public static final String _ENQUEUED_AT = "_enqueued_at";
		
		private QueueTable(){
		}

		/**
		 * Both column arrays list the same five columns in the same order.
		 */
		public static final String[] ALL_COLUMNS = {
			_STATUS,
			_ACTION_TYPE,
			_RESOURCE_TYPE,
			_RESOURCE_ID,
			_LAST_ATTEMPT
		};

		public static final String[] DISPLAY_COLUMNS = {
			_STATUS,
			_ACTION_TYPE,
			_RESOURCE_TYPE,
			_RESOURCE_ID,
			_LAST_ATTEMPT
		};
	}

	private QueueProviderContract() {
	}
	
}
