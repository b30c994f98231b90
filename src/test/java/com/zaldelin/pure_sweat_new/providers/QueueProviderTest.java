/*
 * Checks that the queue provider lists queued actions by enqueue time, oldest first, reads a
 * single item through its scoped URI, and deletes exactly that item.
 */
package com.zaldelin.pure_sweat_new.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class QueueProviderTest extends AppTestBase {

    @Test
    public void listsQueuedActionsOldestFirstAndRemovesThemByUri() {
        // Item URIs combine a resource type with a resource id, and the type is what later reads
        // back as _resource_type.
        Uri workout = QueueProviderContract.buildScopedItemUri("workouts", "w1");
        Uri bookmark = QueueProviderContract.buildScopedItemUri("bookmarks", "b1");
        ContentValues values = new ContentValues();
        values.put(QueueProviderContract.QueueTable._ACTION_TYPE, QueueProviderContract.ACTION_TYPE_CREATE);
        values.put(QueueProviderContract.QueueTable._STATUS, QueueProviderContract.STATUS_PENDING);
        // Each insert gets its own copy of the shared values.
        app.getContentResolver().insert(workout, new ContentValues(values));
        app.getContentResolver().insert(bookmark, new ContentValues(values));

        // The workout is enqueued again later, so it now comes last.
        ContentValues later = new ContentValues();
        // The new time is set only for w1 and is a second past now; the listing below expects it
        // to sort after b1.
        later.put(QueueProviderContract.QueueTable._ENQUEUED_AT, System.currentTimeMillis() + 1000);
        app.getContentResolver().update(workout, later, null, null);

        assertEquals(Arrays.asList("b1", "w1"), column(QueueProviderContract.CONTENT_URI, "_resource_id"));
        assertEquals(List.of("workouts"), column(workout, "_resource_type"));

        // Deleting by the item URI removes exactly one row and leaves b1.
        assertEquals(1, app.getContentResolver().delete(workout, null, null));
        assertEquals(List.of("b1"), column(QueueProviderContract.CONTENT_URI, "_resource_id"));
    }
}
