/*
 * Checks that the first launch of MainActivity starts PuresweatService and then SyncService. After
 * it, the app counts as registered and the fake server knows the stored API key as a consumer. A
 * second launch starts only SyncService.
 */
package com.zaldelin.pure_sweat_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.services.PuresweatService;
import com.zaldelin.pure_sweat_new.services.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startRegistersTheAppAndStartsSyncService() throws Exception {
        startServer(10);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The list order is the order the services were started.
        assertEquals(List.of(PuresweatService.class.getName(), SyncService.class.getName()), runServices());
        // The key is read from the default shared preferences and is null if absent.
        String key = PreferenceManager.getDefaultSharedPreferences(app).getString(AuthorizationManager.PREF_API_KEY, null);
        assertTrue(AuthorizationManager.getInstance(app).registered());
        assertTrue(server.hasConsumer(key));

        // Once registered, a new start does not register again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The new activity shares the same application and preferences, so the stored registration
        // is seen.
        assertEquals(List.of(SyncService.class.getName()), runServices());
    }
}
