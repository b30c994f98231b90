/*
 * Pushes locally changed records to the server in one pass. When the device is online, it reads
 * unsynced workout plans, workouts and bookmarks from their content providers, wraps each row's id
 * in a model object and hands it to PuresweatServiceHelper. It then asks the helper to delete each
 * bookmark listed as undeleted. A static flag, checked in onHandleIntent and exposed through
 * isRunning and setRunning, keeps a new intent from starting a sync while one is marked running.
 */
package com.zaldelin.pure_sweat_new.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zaldelin.pure_sweat_new.models.Bookmark;
import com.zaldelin.pure_sweat_new.models.Workout;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutProviderContract;

public class SyncService extends IntentService {
    public static final String TAG = "PuresweatSyncService";

    private static final int SYNC_SERVICE_NOTIFICATION_ID = 1;

    /**
     * Static, so it is shared by every instance in the process and visible to other code through
     * isRunning.
     */
    private static boolean sRunning = false;

    private static final int SYNC_INTERVAL = 1 * 60 * 60 * 1000; // One hour in milliseconds.

    public SyncService() {
        super("PuresweatSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Handling SyncService Intent");
        // When the flag is already set, the intent is dropped, not held for a later sync.
        if (!isRunning()) {
            setRunning(true);
            doSync();
            setRunning(false);
        }
    }

    private void doSync() {
        // When offline, no provider is queried and nothing is sent.
        if (isOnline()) {
            syncWorkoutPlans();
            syncWorkouts();
            syncBookmarks();
        }
    }

    private void syncWorkoutPlans() {
        String[] projection = new String[]{"_id"};
        Cursor cursor = getContentResolver().query(WorkoutPlanProviderContract.UNSYNCED_CONTENT_URI, projection, null, null, null);
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());

        while (cursor.moveToNext()) {
            WorkoutPlan workoutPlan = new WorkoutPlan();
            workoutPlan.setId(cursor.getString(cursor.getColumnIndex("_id")));
            helper.persistWorkoutPlan(workoutPlan);
        }
        cursor.close();
    }

    private void syncWorkouts() {
        String[] projection = new String[]{"_id", "finished_at"};
        // In WorkoutProvider this URI selects rows whose _status is 'failed_sync'. Only _id and
        // finished_at are copied into the model.
        Cursor cursor = getContentResolver().query(WorkoutProviderContract.UNSYNCED_CONTENT_URI, projection, null, null, null);
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());

        while (cursor.moveToNext()) {
            Workout workout = new Workout();
            workout.setId(cursor.getString(cursor.getColumnIndex("_id")));
            workout.setFinishedAt(cursor.getLong(cursor.getColumnIndex("finished_at")));
            helper.persistWorkout(workout);
        }
        cursor.close();
    }

    private void syncBookmarks() {
        String[] projection = new String[]{"_id"};

        Cursor cursor = getContentResolver().query(BookmarkProviderContract.UNSYNCED_CONTENT_URI, projection, null, null, null);
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());

        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getString(cursor.getColumnIndex("_id")));
            helper.persistBookmark(bookmark);
        }
        cursor.close();

        // A second query reuses the cursor variable: ids from UNDELETED_CONTENT_URI are passed to
        // deleteBookmark instead of being persisted.
        cursor = getContentResolver().query(BookmarkProviderContract.UNDELETED_CONTENT_URI, projection, null, null, null);

        while (cursor.moveToNext()) {
            helper.deleteBookmark(cursor.getString(cursor.getColumnIndex("_id")));
        }
        cursor.close();
    }

    public boolean isOnline() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, the same test PuresweatService
        // uses.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected = true;
        }

        return connected;
    }

    public static boolean isRunning() {
        return sRunning;
    }

    public static void setRunning(boolean running) {
        SyncService.sRunning = running;
    }

}
