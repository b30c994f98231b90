package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;

import org.junit.Test;

public class LogInTest extends AppTestBase {

    @Test
    public void theRightPasswordKeepsTokenAndUserIdAndLaterRequestsCarryTheToken() throws Exception {
        startServer(10);
        helper.registerConsumer();
        runServices();
        String userId = server.addUser("ann@example.com", "secret");

        // Without the token the user's plans are refused.
        long refused = helper.loadUserWorkoutPlans(userId);
        runServices();
        assertEquals(401, resultOf(refused));

        long login = helper.logInUser("ann@example.com", "secret");
        runServices();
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
}
