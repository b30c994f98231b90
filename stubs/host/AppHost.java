/*
 * A stand-in for the device: starts the API server's stand-in, then has Robolectric start the app's
 * launcher activity and run the services it starts, as Android would. The README's start command
 * runs it.
 */
package host;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.MainActivity;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer(10);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String service : runServices()) {
            System.out.println("ran " + service);
        }
        String key = PreferenceManager.getDefaultSharedPreferences(app).getString(AuthorizationManager.PREF_API_KEY, null);
        System.out.println("registered with the API as consumer " + key + ": "
                + (AuthorizationManager.getInstance(app).registered() && server.hasConsumer(key)));
    }
}
