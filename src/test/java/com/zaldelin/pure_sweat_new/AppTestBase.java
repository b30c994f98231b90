/*
 * Serves as the base of the Robolectric tests and fixes the order of each test. setUpDevice first
 * clears the cached instances and only then asks for the helper, so the helper is rebuilt on the
 * current application. A test then calls startServer if it needs the fake API, acts through
 * helper, and calls runServices. That runs the queued services on the test thread. resultOf and
 * column then check broadcasts and stored rows. stopServer stops any server the test started.
 */
package com.zaldelin.pure_sweat_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.services.PuresweatService;
import com.zaldelin.pure_sweat_new.services.PuresweatServiceHelper;
import com.zaldelin.pure_sweat_new.services.SyncService;

import example.fitness.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The device side of the tests: fresh singletons for each test, the app's services run as Android
 * would run them, and the REQUEST_RESULT broadcasts collected.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected PuresweatServiceHelper helper;
    protected ApiServer server;
    /**
     * Filled on the main looper in delivery order. JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    protected final List<Intent> results = new ArrayList<Intent>();

    @Before
    public void setUpDevice() throws Exception {
        // Any static field whose type is the class itself is set to null. This must happen before
        // getInstance below, or the helper would keep an earlier test's application.
        for (Class<?> singleton : new Class<?>[] {PuresweatServiceHelper.class, AuthorizationManager.class, RestMethodFactory.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    // Needed because the fields may not be public.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        helper = PuresweatServiceHelper.getInstance(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT));
    }

    @After
    public void stopServer() {
        // Null when the test never called startServer.
        if (server != null) {
            server.stop();
        }
    }

    protected ApiServer startServer(int perPage) throws Exception {
        server = new ApiServer(perPage);
        server.start();
        return server;
    }

    /** Runs every service the app has started, in order, and delivers the broadcasts; returns their names. */
    protected List<String> runServices() {
        List<String> ran = new ArrayList<String>();
        Intent intent;
        // Each call takes the next queued start. Services started while an intent is handled join
        // the queue and run in the same call, so the loop ends only when nothing is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Any component other than SyncService is run as PuresweatService.
            if (name.equals(SyncService.class.getName())) {
                // create, handleIntent and destroy all run on the test thread, so the work is done
                // before the next intent is taken.
                Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildIntentService(PuresweatService.class, intent).create().handleIntent().destroy();
            }
            ran.add(name);
        }
        // Idling the main looper delivers queued broadcasts to the receiver before the names are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /** The result code broadcast last for the request with this id. */
    protected int resultOf(long requestId) {
        // MIN_VALUE means no broadcast carried this id. When several did, the last one wins.
        int code = Integer.MIN_VALUE;
        for (Intent result : results) {
            // A broadcast without an id extra reads as 0, so it would match a requestId of 0.
            if (result.getLongExtra(PuresweatServiceHelper.EXTRA_REQUEST_ID, 0) == requestId) {
                code = result.getIntExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
            }
        }
        return code;
    }

    /**
     * Needs startServer first. The user is created on the server, then logged in through the
     * helper. Services are run so the login has finished before the id is returned.
     */
    protected String logIn(String email, String password) {
        String userId = server.addUser(email, password);
        helper.logInUser(email, password);
        runServices();
        return userId;
    }

    /** The values of one column, one per row. */
    protected List<String> column(Uri uri, String column, String... projection) {
        List<String> values = new ArrayList<String>();
        // An empty projection becomes null, which asks for all columns. A non-empty projection
        // must include the column, or getColumnIndexOrThrow throws IllegalArgumentException.
        Cursor cursor = app.getContentResolver().query(uri, projection.length == 0 ? null : projection, null, null, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }
}
