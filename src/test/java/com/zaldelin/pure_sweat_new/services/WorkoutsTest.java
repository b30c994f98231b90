/*
 * Checks that a workout and its runs are recorded locally as pending_creation, then sent in one
 * request with the runs nested, and that loading the user's runs across pages fills the
 * completed-drills list and the per-drill run lists.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.models.Run;
import com.zaldelin.pure_sweat_new.models.Workout;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;
import com.zaldelin.pure_sweat_new.providers.RunProvider;
import com.zaldelin.pure_sweat_new.providers.RunProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutProvider;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class WorkoutsTest extends AppTestBase {

    @Test
    public void recordsAWorkoutAndItsRunsThenSendsThemNested() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        String squat = server.addDrill("Squat", "strength", "reps");
        String planId = server.addPlan(null, "Legs", "12", "basketball", "shooting", null, squat);
        // The plan, with its one squat allocation, is loaded locally before a workout is created
        // on it.
        helper.loadWorkoutPlan(planId);
        runServices();

        helper.createWorkout(planId, "workout-a");
        runServices();
        // The run names the workout by its id workout-a, which at this point is still
        // pending_creation locally.
        helper.createRun(new Run(new JSONObject("{\"id\":\"run-a\",\"workout_id\":\"workout-a\",\"drill_id\":\"" + squat
                + "\",\"started_at\":1000,\"finished_at\":1060,\"time\":60,\"sets\":3,\"reps\":10}")));
        runServices();
        Uri workoutUri = WorkoutProvider.CONTENT_URI.buildUpon().appendPath("workout-a").build();
        assertEquals(List.of("pending_creation"), column(workoutUri, "_status", "_status"));
        assertEquals(List.of("pending_creation"), column(RunProvider.CONTENT_URI.buildUpon().appendPath("run-a").build(), "_status"));

        // Only the workout is persisted; run-a reaches the server nested in it, with no request of
        // its own.
        long request = helper.persistWorkout(new Workout(new JSONObject("{\"id\":\"workout-a\",\"finished_at\":1100}")));
        runServices();

        assertEquals(201, resultOf(request));
        assertEquals(List.of("created"), column(workoutUri, "_status", "_status"));
        Map<String, Object> workout = server.workout("workout-a");
        assertEquals("1100", workout.get("finished_at"));
        // The server keeps every run field as a string, so numbers come back as "1000", "60" and
        // so on.
        assertEquals(List.of(Map.of("id", "run-a", "workout_id", "workout-a", "drill_id", squat, "started_at", "1000",
                "finished_at", "1060", "time", "60", "sets", "3", "reps", "10")), workout.get("runs"));
    }

    @Test
    public void loadsEveryPageOfTheUsersRunsAndListsTheCompletedDrills() throws Exception {
        startServer(2);
        String userId = logIn("ann@example.com", "secret");
        String squat = server.addDrill("Squat", "strength", "reps");
        String sprint = server.addDrill("Sprint", "speed", "time");
        String jump = server.addDrill("Jump", "power", "reps");
        String planId = server.addPlan(null, "Legs", "12", "basketball", "shooting", null, squat, sprint);
        // The user's workout has runs of squat, sprint and squat again, three runs that take two
        // pages at a page size of 2; the other user's jump run must not be listed.
        server.addWorkout(userId, planId, squat, sprint, squat);
        server.addWorkout(server.addUser("bob@example.com", "pw"), planId, jump);

        long request = helper.loadCompletedDrills();
        runServices();

        assertEquals(200, resultOf(request));
        // Each completed drill is listed once, though squat was run twice.
        assertEquals(List.of("Sprint", "Squat"), column(DrillProviderContract.COMPLETED_CONTENT_URI, "name", "_id", "name"));
        // Both squat runs are listed, each with the 10 reps that every seeded run is given.
        assertEquals(List.of("10", "10"), column(RunProviderContract.buildDrillScopedUri(squat), "reps", "_id", "reps"));
    }
}
