package com.zaldelin.pure_sweat_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.services.PuresweatServiceHelper;
import com.zaldelin.pure_sweat_new.services.SyncService;

/**
 * The app's start: registers the app with the API when it is not yet registered, and starts
 * SyncService to send what failed to sync before.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AuthorizationManager.getInstance(this).registered()) {
            PuresweatServiceHelper.getInstance(this).registerConsumer();
        }
        startService(new Intent(this, SyncService.class));
    }
}
