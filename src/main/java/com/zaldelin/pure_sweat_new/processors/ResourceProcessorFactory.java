/*
 * Builds a new processor bound to the given context for each lookup, so no processor instance or
 * state is shared between callers. The string lookup hands its name to the numeric lookup and
 * reaches five of the eleven numbered processors.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.Context;

/**
 * Gives PuresweatService the processor for a resource-type number, as PuresweatServiceHelper sends
 * it, or for a resource type name, as ResourceUriFactory knows it. Anything else gives null.
 */
public class ResourceProcessorFactory {

    /**
     * Only static lookups are offered, so no instance is ever made.
     */
    private ResourceProcessorFactory() {}

    /**
     * Numbers outside 0 to 10, negatives included, fall to the default branch and give null, so
     * callers must check the result before using it.
     */
    public static ResourceProcessor getProcessor(int resourceType, Context context) {
        switch (resourceType) {
            case 0:
                return new ConsumerProcessor(context);
            case 1:
                return new AccessTokenProcessor(context);
            case 2:
                return new CanonicalWorkoutPlanProcessor(context);
            case 3:
                return new WorkoutProcessor(context);
            case 4:
                return new RunProcessor(context);
            case 5:
                return new BookmarkProcessor(context);
            case 6:
                return new DrillProcessor(context);
            case 7:
                return new AllocationProcessor(context);
            case 8:
                return new UserWorkoutPlanProcessor(context);
            case 9:
                return new WorkoutPlanProcessor(context);
            case 10:
                return new WorkoutPlanAuthorizationProcessor(context);
            default:
                return null;
        }
    }

    /**
     * Names must match exactly, case included, and a null name makes the String switch throw
     * NullPointerException.
     */
    public static ResourceProcessor getProcessor(String resourceType, Context context) {
        switch (resourceType) {
            case "workouts":
                return getProcessor(3, context);
            case "runs":
                return getProcessor(4, context);
            case "bookmarks":
                return getProcessor(5, context);
            case "allocations":
                return getProcessor(7, context);
            // The plans name goes to 8, the user-scoped processor, not to 9, which matches the
            // "workout_plans" type UserWorkoutPlanProcessor reports.
            case "workout_plans":
                return getProcessor(8, context);
            default:
                return null;
        }
    }
}
