/*
 * Checks that a workout plan and its allocations are first written locally as pending_creation
 * rows, then sent to the server in one request with the allocations nested under the plan, and
 * that a server validation error is kept on the local row. The plan JSON never names an owner; the
 * logged-in user's id is expected on the plan both locally and on the server.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.models.Allocation;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;
import com.zaldelin.pure_sweat_new.providers.AllocationProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CreateWorkoutPlanTest extends AppTestBase {
    /**
     * Both tests use the fixed id plan-a, so they share this row URI.
     */
    private static final Uri PLAN_URI = WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath("plan-a").build();

    @Test
    public void createsAPlanWithAllocationsThenSendsThemNested() throws Exception {
        startServer(10);
        String userId = logIn("ann@example.com", "secret");
        String sprint = server.addDrill("Sprint", "speed", "time");
        String squat = server.addDrill("Squat", "strength", "reps");
        // The JSON sets a password and private publicity, and the server is expected to keep the
        // password as given.
        WorkoutPlan plan = new WorkoutPlan(new JSONObject(
                "{\"id\":\"plan-a\",\"name\":\"Mine\",\"publicity\":\"private\",\"password\":\"pw\"}"));

        helper.createWorkoutPlan(plan);
        helper.createAllocation(new Allocation(new JSONObject(
                "{\"id\":\"alloc-a\",\"workout_plan_id\":\"plan-a\",\"drill_id\":\"" + squat + "\",\"pos\":0}")));
        helper.createAllocation(new Allocation(new JSONObject(
                "{\"id\":\"alloc-b\",\"workout_plan_id\":\"plan-a\",\"drill_id\":\"" + sprint + "\",\"pos\":1}")));
        // Before persisting, the plan and both allocations are still pending_creation, and the
        // local plan already carries the user id.
        runServices();
        assertEquals(List.of("pending_creation"), column(PLAN_URI, "_status", "user_id", "_status"));
        assertEquals(List.of(userId), column(PLAN_URI, "user_id", "user_id"));
        assertEquals(List.of("pending_creation", "pending_creation"),
                column(AllocationProviderContract.buildScopedUri("plan-a"), "_status"));

        // Only the plan is persisted; the allocations reach the server nested inside it, with no
        // separate request for them.
        long request = helper.persistWorkoutPlan(plan);
        runServices();

        assertEquals(201, resultOf(request));
        assertEquals(List.of("created"), column(PLAN_URI, "_status", "_status"));
        Map<String, Object> stored = server.plan("plan-a");
        assertEquals("Mine", stored.get("name"));
        assertEquals(userId, stored.get("user_id"));
        assertEquals("pw", stored.get("password"));
        // The server keeps every allocation field as a string, so pos comes back as "0" and "1",
        // each allocation tagged with the plan's id.
        assertEquals(List.of(Map.of("id", "alloc-a", "drill_id", squat, "pos", "0", "workout_plan_id", "plan-a"),
                Map.of("id", "alloc-b", "drill_id", sprint, "pos", "1", "workout_plan_id", "plan-a")),
                stored.get("allocations"));
    }

    @Test
    public void aPlanWithoutANameKeepsTheServersErrors() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        // No name is given, so the server answers 400 with an error on name.
        WorkoutPlan plan = new WorkoutPlan(new JSONObject("{\"id\":\"plan-a\",\"publicity\":\"public\"}"));
        helper.createWorkoutPlan(plan);
        runServices();

        long request = helper.persistWorkoutPlan(plan);
        runServices();

        assertEquals(400, resultOf(request));
        // _errors holds the server's errors object as JSON, without the outer errors key.
        assertEquals(List.of("{\"name\":[\"can't be blank\"]}"), column(PLAN_URI, "_errors", "_errors"));
    }
}
