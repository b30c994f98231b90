/*
 * Maps a resource type string to the CONTENT_URI of the provider that stores that type, then
 * appends the id as one more path segment. For example, runs and 42 give RunProvider.CONTENT_URI
 * followed by /42.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public class ResourceUriFactory {

	private ResourceUriFactory() {}
	
	public static Uri getResourceUri(String type, String id) {
		Uri tableItem = null;
		if (type.equals("workouts"))
			tableItem = WorkoutProvider.CONTENT_URI;
		else if (type.equals("runs"))
			tableItem = RunProvider.CONTENT_URI;
		else if (type.equals("bookmarks"))
			tableItem = BookmarkProvider.CONTENT_URI;
		else if (type.equals("workout_plans"))
			tableItem = WorkoutPlanProvider.CONTENT_URI;
		else if (type.equals("allocations"))
			tableItem = AllocationProvider.CONTENT_URI;
		return tableItem.buildUpon().appendPath(id).build();
	}
}
