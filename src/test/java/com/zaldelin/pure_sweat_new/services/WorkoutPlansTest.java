/*
 * Checks loading plans from the server into the provider: canonical plans filtered by age,
 * category and subcategory; the user's own plans across pages, with a logout when the server
 * refuses; and one plan with its allocations and drills.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.providers.AllocationProviderContract;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import org.junit.Test;

import java.util.List;

public class WorkoutPlansTest extends AppTestBase {

    @Test
    public void loadsEveryPageOfTheCanonicalPlans() throws Exception {
        // A page size of 2 with three matching plans gives two pages, and the passing plan differs
        // only in subcategory, so it must be left out.
        startServer(2);
        for (String name : new String[] {"One", "Two", "Three"}) {
            server.addPlan(null, name, "12", "basketball", "shooting", null);
        }
        server.addPlan(null, "Other", "12", "basketball", "passing", null);

        long request = helper.loadCanonicalWorkoutPlans("12", "basketball", "shooting");
        runServices();

        assertEquals(200, resultOf(request));
        // The scoped canonical URI takes the same three filters as the load.
        assertEquals(List.of("One", "Two", "Three"),
                column(WorkoutPlanProviderContract.buildScopedCanonicalUri("12", "basketball", "shooting"), "name"));
    }

    @Test
    public void loadsEveryPageOfTheUsersPlansAndLogsOutWhenRefused() throws Exception {
        startServer(2);
        String userId = logIn("ann@example.com", "secret");
        for (String name : new String[] {"Mine 1", "Mine 2", "Mine 3"}) {
            server.addPlan(userId, name, null, null, null, null);
        }
        // Another user's plan, which must not show up in this user's list.
        server.addPlan(server.addUser("bob@example.com", "pw"), "Bob's", null, null, null, null);

        long request = helper.loadUserWorkoutPlans(userId);
        runServices();
        assertEquals(200, resultOf(request));
        assertEquals(List.of("Mine 1", "Mine 2", "Mine 3"), column(WorkoutPlanProviderContract.buildUserScopedUri(userId), "name"));

        server.stop();
        // The new server does not know the token, so the same load now gives 401, and the client
        // is expected to log out.
        startServer(2);
        request = helper.loadUserWorkoutPlans(userId);
        runServices();
        assertEquals(401, resultOf(request));
        assertFalse(AuthorizationManager.getInstance(app).loggedIn());
    }

    @Test
    public void loadsAPlanWithItsAllocationsAndDrillsInOrder() throws Exception {
        startServer(10);
        String sprint = server.addDrill("Sprint", "speed", "time");
        String squat = server.addDrill("Squat", "strength", "reps");
        // Drills are allocated in argument order, so squat comes before sprint, the reverse of the
        // order they were added.
        String planId = server.addPlan(null, "Legs", "12", "basketball", "shooting", null, squat, sprint);

        long request = helper.loadWorkoutPlan(planId);
        runServices();

        assertEquals(200, resultOf(request));
        assertEquals(List.of("Legs"), column(WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath(planId).build(), "name"));
        // The allocations list squat before sprint, matching the allocation order rather than the
        // order the drills were added.
        assertEquals(List.of(squat, sprint), column(AllocationProviderContract.buildScopedUri(planId), "drill_id", "drill_id", "pos"));
        assertEquals(List.of("Squat", "Sprint"), column(DrillProviderContract.buildScopedUri(planId), "name", "name"));
    }
}
