/*
 * Covers logging in against the test server. A right password stores the token and user id in
 * AuthorizationManager and later user-scoped requests succeed; a wrong one stores nothing;
 * non-ASCII credentials arrive intact; and a second login replaces the first user's id and token.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import org.junit.Test;

import java.util.List;

public class LogInTest extends AppTestBase {

    @Test
    public void theRightPasswordKeepsTokenAndUserIdAndLaterRequestsCarryTheToken() throws Exception {
        startServer(10);
        // Only the consumer is registered here, so the plans request below still goes out without
        // a user token.
        helper.registerConsumer();
        runServices();
        String userId = server.addUser("ann@example.com", "secret");

        // Without the token the user's plans are refused.
        long refused = helper.loadUserWorkoutPlans(userId);
        runServices();
        assertEquals(401, resultOf(refused));

        long login = helper.logInUser("ann@example.com", "secret");
        runServices();
        // A successful login answers 201, as the server creates an access token.
        assertEquals(201, resultOf(login));
        assertTrue(AuthorizationManager.getInstance(app).loggedIn());
        assertEquals(userId, AuthorizationManager.getInstance(app).getUserId());

        long plans = helper.loadUserWorkoutPlans(userId);
        runServices();
        assertEquals(200, resultOf(plans));
    }

    @Test
    public void aWrongPasswordGives401AndKeepsNothing() throws Exception {
        startServer(10);
        server.addUser("ann@example.com", "secret");

        long login = helper.logInUser("ann@example.com", "wrong");
        runServices();

        assertEquals(401, resultOf(login));
        assertFalse(AuthorizationManager.getInstance(app).loggedIn());
        assertNull(AuthorizationManager.getInstance(app).getUserId());
    }

    @Test
    public void aPasswordOutsideAsciiIsSentWhole() throws Exception {
        startServer(10);
        // The email and password hold non-ASCII letters, so a 201 shows both reached the server
        // unchanged.
        server.addUser("zoë@example.com", "pässwort");

        long login = helper.logInUser("zoë@example.com", "pässwort");
        runServices();

        assertEquals(201, resultOf(login));
    }

    @Test
    public void aSecondLoginKeepsTheSecondUsersIdAndToken() throws Exception {
        startServer(10);
        String ann = logIn("ann@example.com", "secret");
        assertEquals(ann, AuthorizationManager.getInstance(app).getUserId());
        // Each user gets one plan, so a list holding only the second user's plan shows the request
        // ran as that user.
        server.addPlan(ann, "Ann's", null, null, null, null);

        String bob = logIn("bob@example.com", "pw");
        server.addPlan(bob, "Bob's", null, null, null, null);
        assertEquals(bob, AuthorizationManager.getInstance(app).getUserId());

        helper.loadUserWorkoutPlans(bob);
        runServices();
        assertEquals(List.of("Bob's"), column(WorkoutPlanProviderContract.buildUserScopedUri(bob), "name"));
    }
}
