/*
 * Checks that records whose sends failed while the server was down are sent again once it is back
 * and MainActivity starts, and that a 401 during sync logs the user out. Failures come from
 * stopping the server: those requests are expected to give 506 and leave rows as failed_sync or
 * failed_delete. Setting up MainActivity and then calling runServices is expected to resend them.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.MainActivity;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.models.Workout;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutProviderContract;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SyncServiceTest extends AppTestBase {

    private static Uri item(Uri contentUri, String id) {
        return contentUri.buildUpon().appendPath(id).build();
    }

    /**
     * Same as the helper in the bookmark tests, with a fixed plan name: adds a plan with no owner,
     * loads it locally and returns its id.
     */
    private String loadPlan() {
        String planId = server.addPlan(null, "Legs", "12", "basketball", "shooting", null);
        helper.loadWorkoutPlan(planId);
        runServices();
        return planId;
    }

    @Test
    public void plansWorkoutsAndBookmarksThatFailedAreSentAgainOnceTheServerIsBack() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        String planId = loadPlan();
        // The server is stopped before any of the three creates, so each of their sends fails.
        server.stop();

        WorkoutPlan plan = new WorkoutPlan(new JSONObject("{\"id\":\"plan-a\",\"name\":\"Mine\",\"publicity\":\"public\"}"));
        helper.createWorkoutPlan(plan);
        runServices();
        long planRequest = helper.persistWorkoutPlan(plan);
        runServices();
        helper.createWorkout(planId, "workout-a");
        runServices();
        // finished_at is given as a number and is later checked on the server as the string
        // "1100".
        long workoutRequest = helper.persistWorkout(new Workout(new JSONObject("{\"id\":\"workout-a\",\"finished_at\":1100}")));
        runServices();
        helper.createBookmark(planId);
        runServices();

        // 506 is the result these tests expect when the server cannot be reached.
        assertEquals(506, resultOf(planRequest));
        assertEquals(506, resultOf(workoutRequest));
        Uri planUri = item(WorkoutPlanProviderContract.CONTENT_URI, "plan-a");
        Uri workoutUri = item(WorkoutProviderContract.CONTENT_URI, "workout-a");
        assertEquals(List.of("failed_sync"), column(planUri, "_status", "_status"));
        assertEquals(List.of("failed_sync"), column(workoutUri, "_status", "_status"));
        assertEquals(List.of("failed_sync"), column(BookmarkProviderContract.CONTENT_URI, "_status", "_status"));
        // The bookmark id is read from the provider so the bookmark can be looked up on the server
        // after the retry.
        String bookmarkId = column(BookmarkProviderContract.CONTENT_URI, "_id", "_id").get(0);

        server.start();
        // Setting up MainActivity is the only step between the server coming back and the resends,
        // and runServices then carries them out.
        Robolectric.buildActivity(MainActivity.class).setup();
        runServices();

        assertEquals(List.of("created"), column(planUri, "_status", "_status"));
        assertEquals(List.of("created"), column(workoutUri, "_status", "_status"));
        assertEquals(List.of("created"), column(BookmarkProviderContract.CONTENT_URI, "_status", "_status"));
        assertEquals("Mine", server.plan("plan-a").get("name"));
        assertEquals("1100", server.workout("workout-a").get("finished_at"));
        assertNotNull(server.bookmark(bookmarkId));
    }

    @Test
    public void aBookmarkDeleteThatFailedIsSentAgainOnceTheServerIsBack() throws Exception {
        startServer(10);
        String userId = logIn("ann@example.com", "secret");
        String bookmarkId = server.addBookmark(userId, loadPlan());
        helper.loadBookmarks();
        runServices();
        Uri bookmarkUri = item(BookmarkProviderContract.CONTENT_URI, bookmarkId);
        server.stop();

        long request = helper.deleteBookmark(bookmarkId);
        runServices();
        assertEquals(506, resultOf(request));
        // The failed delete keeps the row, marked failed_delete, instead of removing it.
        assertEquals(List.of("failed_delete"), column(bookmarkUri, "_status", "_status"));

        server.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        runServices();

        // After the retry the row is gone both locally and on the server.
        assertTrue(column(bookmarkUri, "_id").isEmpty());
        assertNull(server.bookmark(bookmarkId));
    }

    @Test
    public void aSyncRefusedForTheUserLogsOut() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        server.stop();
        // A fresh server is started after login, so the token the client holds is expected to be
        // refused with 401.
        startServer(10);
        WorkoutPlan plan = new WorkoutPlan(new JSONObject("{\"id\":\"plan-a\",\"name\":\"Mine\"}"));
        helper.createWorkoutPlan(plan);
        runServices();

        long request = helper.persistWorkoutPlan(plan);
        runServices();

        assertEquals(401, resultOf(request));
        // The 401 on a user request is expected to log the user out.
        assertFalse(AuthorizationManager.getInstance(app).loggedIn());
    }
}
