/*
 * Creates and upgrades the single local SQLite file that DrillProvider and QueueProvider both open
 * through their own instances of this helper. onCreate builds all seven tables in one pass for a
 * fresh install at the current version, and onUpgrade patches older installs. Each CREATE or ALTER
 * statement is logged before it runs.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class ProviderDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "ProviderDbHelper";
	public static final String DATABASE_NAME = "puresweat-local.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs the next time the
	 * database is opened; fresh installs get only onCreate.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Kept so onUpgrade can reach the default shared preferences.
	 */
	private Context mContext;
	
	public ProviderDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Queue rows have no _id and are found by resource id and type, as QueueProvider does. No
		// key is declared on this table or any other, so rows are identified only by the columns
		// the providers filter on.
		builder.append("CREATE TABLE "+QueueProvider.TABLE_NAME+" (");
		builder.append("_action_type TEXT, ");
		builder.append("_resource_id TEXT, ");
		builder.append("_resource_type TEXT, ");
		builder.append("_status TEXT, ");
		builder.append("_last_attempt INTEGER, ");
		builder.append("_enqueued_at INTEGER");
		builder.append(");");
		String sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		builder.append("CREATE TABLE workout_plans (");
		builder.append("_id TEXT, ");
		builder.append("_status TEXT, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("_deleted_at INTEGER, ");
		builder.append("name TEXT, ");
		builder.append("user_id TEXT, ");
		builder.append("publicity TEXT, ");
		builder.append("category TEXT, ");
		builder.append("subcategory TEXT, ");
		builder.append("age TEXT, ");
		builder.append("password TEXT");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		// Already includes duration, so new installs need no upgrade step. These columns must stay
		// in step with DrillProviderContract.DrillTable.
		builder.append("CREATE TABLE "+DrillProvider.TABLE_NAME+" (");
		builder.append("_id TEXT, ");
		builder.append("_status TEXT, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("_deleted_at INTEGER, ");
		builder.append(DrillProviderContract.DrillTable.NAME+" TEXT, ");
		builder.append(DrillProviderContract.DrillTable.CATEGORY+" TEXT, ");
		builder.append(DrillProviderContract.DrillTable.DATATYPE+" TEXT, ");
		builder.append(DrillProviderContract.DrillTable.DESCRIPTION+" TEXT, ");
		builder.append(DrillProviderContract.DrillTable.DURATION+" INTEGER, ");
		builder.append(DrillProviderContract.DrillTable.VIDEO_ID+" TEXT");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		// Links drills to workout plans. DrillProvider joins on drill_id, sorts by pos, and reads
		// workout_plan_id to notify scoped drill URIs.
		builder.append("CREATE TABLE allocations (");
		builder.append("_id TEXT, ");
		builder.append("_status TEXT, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("_deleted_at INTEGER, ");
		builder.append("pos INTEGER, ");
		builder.append("drill_id INTEGER, ");
		builder.append("workout_plan_id INTEGER");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		builder.append("CREATE TABLE workouts (");
		builder.append("_id TEXT, ");
		builder.append("_status INTEGER, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("workout_plan_id INTEGER, ");
		builder.append("started_at INTEGER, ");
		builder.append("finished_at INTEGER");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		builder.append("CREATE TABLE bookmarks (");
		builder.append("_id TEXT, ");
		builder.append("_status INTEGER, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("_deleted_at INTEGER, ");
		builder.append("workout_plan_id INTEGER");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
		
		builder = new StringBuilder();
		// DrillProvider's completed-drills query joins on drill_id here. Each run also stores
		// copies of the drill's name, category and datatype.
		builder.append("CREATE TABLE runs (");
		builder.append("_id TEXT, ");
		builder.append("_status INTEGER, ");
		builder.append("_result INTEGER, ");
		builder.append("_errors TEXT, ");
		builder.append("workout_id INTEGER, ");
		builder.append("drill_id TEXT, ");
		builder.append("drill_name TEXT, ");
		builder.append("drill_category TEXT, ");
		builder.append("drill_datatype TEXT, ");
		builder.append("sets INTEGER, ");
		builder.append("reps INTEGER, ");
		builder.append("makes INTEGER, ");
		builder.append("number INTEGER, ");
		builder.append("weight REAL, ");
		builder.append("distance REAL, ");
		builder.append("time INTEGER, ");
		builder.append("started_at INTEGER, ");
		builder.append("finished_at INTEGER");
		builder.append(");");
		sql = builder.toString();
		Log.i(TAG, "Creating DB table with string: '"+sql+"'");
		db.execSQL(sql);
	}

	/**
	 * Only upgrades from version 1 change anything; an upgrade from 2 to 3 runs no statements.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the Drill duration column to the Drill table for version 2 upgrades
		if (oldVersion < 2) {
			StringBuilder builder = new StringBuilder();
			// ADD COLUMN leaves every existing drill row with a NULL duration.
			builder.append("ALTER TABLE " + DrillProvider.TABLE_NAME+" ");
			builder.append("ADD COLUMN "+ DrillProviderContract.DrillTable.DURATION + " INTEGER");
			builder.append(";");
			String sql = builder.toString();
			Log.i(TAG, "Adding Drill Table duration column: '" + sql + "'");
			db.execSQL(sql);
			
			// Removes the Drill table sync settings to force a rebuild of the local provider
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
			if (prefs != null) {
				String key = "com.zaldelin.pure_sweat_new.SYNC_" + DrillProviderContract.CONTENT_URI.toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				// commit writes synchronously, so the key is gone before onUpgrade returns.
				editor.commit();
			}
		}
	}

}
