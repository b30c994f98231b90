/*
 * Runs PuresweatService once on an intent with an unknown resource type and no result receiver,
 * and expects it to finish without reporting any result.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zaldelin.pure_sweat_new.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PuresweatServiceTest extends AppTestBase {

    @Test
    public void anIntentWithoutAReceiverForAnUnknownTypeIsIgnored() {
        Intent intent = new Intent(app, PuresweatService.class)
                .putExtra(PuresweatService.METHOD_EXTRA, "GET")
                .putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 99);

        // The intent service is created, handles this one intent and is destroyed within the call,
        // so results can be checked right after.
        Robolectric.buildIntentService(PuresweatService.class, intent).create().handleIntent().destroy();

        assertTrue(results.isEmpty());
    }
}
