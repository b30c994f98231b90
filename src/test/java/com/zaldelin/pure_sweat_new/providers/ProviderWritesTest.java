/*
 * Checks two provider rules. First, an update or delete on an item URI touches only that row, even
 * when the selection also matches other rows. This is checked for the queue and six listing
 * providers, together with an insert naming an unknown column giving null instead of a URI.
 * Second, writes notify the observers of a plan's allocations and of the drill categories.
 */
package com.zaldelin.pure_sweat_new.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProviderWritesTest extends AppTestBase {
    /**
     * Two placeholders, so each write passes two selection arguments.
     */
    private static final String EITHER_STATUS = "_status=? OR _status=?";

    private static Uri item(Uri listing, String id) {
        return listing.buildUpon().appendPath(id).build();
    }

    /**
     * Arguments alternate key and value. An odd count makes the last key read past the end and
     * throw.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void itemWritesKeepToTheirRowWhateverTheSelectionAndAFailedInsertGivesNoUri() {
        ContentResolver resolver = app.getContentResolver();
        Uri queue = item(QueueProviderContract.CONTENT_URI, "workouts");
        resolver.insert(item(queue, "a"), values("_status", "kept"));
        resolver.insert(item(queue, "b"), values("_status", "kept"));
        // "kept" matches both rows a and b, yet only one row changes, because the item URI scopes
        // the update to a.
        assertEquals(1, resolver.update(item(queue, "a"), values("_status", "changed"), EITHER_STATUS, new String[] {"x", "kept"}));
        // After the update, a is "changed" and b is "kept", so the selection matches both rows;
        // only a is deleted.
        assertEquals(1, resolver.delete(item(queue, "a"), EITHER_STATUS, new String[] {"changed", "kept"}));
        // Null is how a failed insert shows; no URI is returned.
        assertNull(resolver.insert(item(queue, "c"), values("no_such_column", "x")));

        for (Uri listing : new Uri[] {WorkoutPlanProviderContract.CONTENT_URI, DrillProviderContract.CONTENT_URI,
                AllocationProviderContract.CONTENT_URI, WorkoutProviderContract.CONTENT_URI,
                BookmarkProviderContract.CONTENT_URI, RunProviderContract.CONTENT_URI}) {
            // A bookmark names its plan; the other rows just repeat _status.
            String planColumn = listing == BookmarkProviderContract.CONTENT_URI ? "workout_plan_id" : "_status";
            // For rows other than bookmarks, planColumn is _status, so the same key is put twice
            // with the same value.
            resolver.insert(listing, values("_id", "a", "_status", "kept", planColumn, "kept"));
            resolver.insert(listing, values("_id", "b", "_status", "kept", planColumn, "kept"));

            assertEquals(listing.toString(), 1, resolver.update(item(listing, "a"), values("_status", "changed"), EITHER_STATUS, new String[] {"x", "kept"}));
            assertEquals(listing.toString(), 1, resolver.delete(item(listing, "a"), EITHER_STATUS, new String[] {"changed", "kept"}));
            // Row c names an unknown column, so its insert fails and gives null.
            assertNull(listing.toString(), resolver.insert(listing, values("_id", "c", planColumn, "p", "no_such_column", "x")));
        }

        // A bookmark that is already gone is neither updated nor deleted again.
        assertEquals(0, resolver.update(item(BookmarkProviderContract.CONTENT_URI, "a"), values("_status", "changed"), null, null));
        assertEquals(0, resolver.delete(item(BookmarkProviderContract.CONTENT_URI, "a"), null, null));
    }

    @Test
    public void writesNotifyThePlansAllocationsAndTheDrillCategories() {
        ContentResolver resolver = app.getContentResolver();
        // The drill is inserted before the observers are registered, so this insert's notification
        // is not counted.
        resolver.insert(DrillProviderContract.CONTENT_URI, values("_id", "d", "category", "speed"));
        final List<String> changes = new ArrayList<String>();
        for (final String name : new String[] {"allocations", "categories"}) {
            // Allocations are observed under plan p's scoped URI, and categories under the
            // categories URI. Both are registered with descendants included.
            Uri uri = name.equals("allocations") ? AllocationProviderContract.buildScopedUri("p") : DrillProviderContract.CATEGORIES_CONTENT_URI;
            resolver.registerContentObserver(uri, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changes.add(name);
                }
            });
        }
        Uri allocation = item(AllocationProviderContract.CONTENT_URI, "a");
        Uri drill = item(DrillProviderContract.CONTENT_URI, "d");

        // Each of the three allocation writes for plan p should notify the allocations observer
        // once. Deleting the drill should notify the categories observer once.
        resolver.insert(AllocationProviderContract.CONTENT_URI, values("_id", "a", "workout_plan_id", "p"));
        resolver.update(allocation, values("pos", "1"), null, null);
        resolver.delete(allocation, null, null);
        resolver.delete(drill, null, null);

        // The exact list shows allocation writes do not notify the categories observer and the
        // drill delete does not notify allocations. The order follows the order of the writes.
        assertEquals(List.of("allocations", "allocations", "allocations", "categories"), changes);
    }
}
