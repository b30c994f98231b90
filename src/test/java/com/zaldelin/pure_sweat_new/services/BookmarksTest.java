/*
 * Drives bookmark creation, re-sending, deletion and paged loading through the app's service
 * helper against the test server, then checks both the local bookmark provider and what the server
 * kept. Each test starts the server and logs in first, and every helper call is followed by
 * runServices before its result or any provider row is read.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.models.Bookmark;
import com.zaldelin.pure_sweat_new.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BookmarksTest extends AppTestBase {
    private static final Uri BOOKMARKS = BookmarkProviderContract.CONTENT_URI;

    /**
     * Adds a plan on the server with no owner and no password for age 12, basketball shooting,
     * loads it into the local provider and returns its id, so a bookmark made later has a local
     * plan row to join.
     */
    private String loadPlan(String name) {
        String planId = server.addPlan(null, name, "12", "basketball", "shooting", null);
        helper.loadWorkoutPlan(planId);
        runServices();
        return planId;
    }

    /**
     * Gives the URI of one row by appending the id as the last path segment of the content URI.
     */
    private static Uri item(Uri contentUri, String id) {
        return contentUri.buildUpon().appendPath(id).build();
    }

    @Test
    public void createsABookmarkListedWithItsPlan() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        String planId = loadPlan("Legs");

        // Only the plan id is passed, so the bookmark id is read back from the provider, and the
        // last assertion shows the server stored the bookmark under that same id.
        long request = helper.createBookmark(planId);
        runServices();

        assertEquals(201, resultOf(request));
        String bookmarkId = column(BOOKMARKS, "_id", "_id").get(0);
        // The name comes from the joined plan column wp.name, so it only matches because loadPlan
        // put the plan row locally first.
        assertEquals(List.of("Legs"), column(BOOKMARKS, "name", "_id", "wp.name"));
        assertEquals(List.of("created"), column(item(BOOKMARKS, bookmarkId), "_status", "_status"));
        // The plan's own row exposes its bookmark through b._id, so the bookmark is visible from
        // the plan side too.
        assertEquals(List.of(bookmarkId), column(item(WorkoutPlanProviderContract.CONTENT_URI, planId), "bid", "b._id AS bid"));
        assertEquals(planId, server.bookmark(bookmarkId).get("workout_plan_id"));
    }

    @Test
    public void persistsAStoredBookmarkAgain() throws Exception {
        startServer(10);
        logIn("ann@example.com", "secret");
        String planId = loadPlan("Legs");
        // With the server stopped, the create fails and the row is kept locally as failed_sync
        // rather than dropped.
        server.stop();
        helper.createBookmark(planId);
        runServices();
        String bookmarkId = column(BOOKMARKS, "_id", "_id").get(0);
        assertEquals(List.of("failed_sync"), column(item(BOOKMARKS, bookmarkId), "_status", "_status"));
        server.start();

        // A Bookmark with only its id set is enough for persistBookmark; the server still ends up
        // with the right workout_plan_id, taken from what the app kept for that id.
        Bookmark bookmark = new Bookmark();
        bookmark.setId(bookmarkId);
        long request = helper.persistBookmark(bookmark);
        runServices();

        assertEquals(201, resultOf(request));
        assertEquals(List.of("created"), column(item(BOOKMARKS, bookmarkId), "_status", "_status"));
        assertEquals(planId, server.bookmark(bookmarkId).get("workout_plan_id"));
    }

    @Test
    public void deletingHidesTheBookmarkAtOnceAndRemovesItOnceSent() throws Exception {
        startServer(10);
        String userId = logIn("ann@example.com", "secret");
        String planId = loadPlan("Legs");
        // The bookmark is made on the server and then loaded, so the local row the delete acts on
        // came from the server.
        String bookmarkId = server.addBookmark(userId, planId);
        helper.loadBookmarks();
        runServices();
        final Uri bookmarkUri = item(BOOKMARKS, bookmarkId);
        final List<String> seen = new ArrayList<String>();
        // Each change under BOOKMARKS, descendants included, records the row's status next to the
        // ids the list URI returns, so the first record shows the row is marked pending_delete yet
        // already missing from the list.
        app.getContentResolver().registerContentObserver(BOOKMARKS, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                seen.add(column(bookmarkUri, "_status", "_status") + " listed " + column(BOOKMARKS, "_id", "_id"));
            }
        });

        long request = helper.deleteBookmark(bookmarkId);
        runServices();

        assertEquals(200, resultOf(request));
        // Expected first snapshot: status list [pending_delete] and an empty id list.
        assertEquals("[pending_delete] listed []", seen.get(0));
        // After the server answers 200 the row is removed locally, not only hidden.
        assertTrue(column(bookmarkUri, "_id").isEmpty());
        assertNull(server.bookmark(bookmarkId));
    }

    @Test
    public void loadsEveryPageOfTheUsersBookmarksWithTheirPlans() throws Exception {
        // With a page size of 2, the user's three bookmarks take two pages, so seeing all three
        // names shows the second page was loaded; the other user's bookmark must not appear.
        startServer(2);
        String userId = logIn("ann@example.com", "secret");
        for (String name : new String[] {"One", "Two", "Three"}) {
            server.addBookmark(userId, server.addPlan(null, name, "12", "basketball", "shooting", null));
        }
        server.addBookmark(server.addUser("bob@example.com", "pw"), server.addPlan(null, "Bob's", null, null, null, null));

        long request = helper.loadBookmarks();
        runServices();

        assertEquals(200, resultOf(request));
        assertEquals(List.of("One", "Two", "Three"), column(BOOKMARKS, "name", "_id", "wp.name"));
    }

    @Test
    public void bookmarkRequestsGoOutWhileAWorkoutIsBeingCreated() throws Exception {
        startServer(10);
        String userId = logIn("ann@example.com", "secret");
        String planId = loadPlan("Legs");
        String storedId = server.addBookmark(userId, planId);
        helper.loadBookmarks();
        runServices();

        // The workout create is queued ahead of the two bookmark requests in the same run; it is
        // expected to give 0 rather than an HTTP status, while both bookmark requests still reach
        // the server.
        long workout = helper.createWorkout(planId, "workout-a");
        long created = helper.createBookmark(planId);
        long deleted = helper.deleteBookmark(storedId);
        runServices();

        assertEquals(0, resultOf(workout));
        assertEquals(201, resultOf(created));
        assertEquals(200, resultOf(deleted));
        assertNull(server.bookmark(storedId));
    }
}
