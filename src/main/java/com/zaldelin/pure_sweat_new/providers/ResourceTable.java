/*
 * Column names shared by resource tables; because it extends BaseColumns, each implementing table
 * contract also gets the _ID column.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.provider.BaseColumns;

public interface ResourceTable extends BaseColumns {
	
	public static final String _STATUS = "_status";
	public static final String _RESULT = "_result";
	public static final String _DELETED_AT = "_deleted_at";
	public static final String _ERRORS = "_errors";
}
