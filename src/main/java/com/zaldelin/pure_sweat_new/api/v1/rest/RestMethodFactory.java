/*
 * Maps a content URI plus an HTTP verb to the RestMethod that handles that pair. A single
 * process-wide instance, created on the first getInstance call, registers each known authority and
 * path pattern with a UriMatcher under an integer code. getRestMethod matches the URI to a code,
 * checks the verb and constructs a new method object bound to the application context. A URI that
 * matches nothing, or a verb not accepted for its code, yields null, so callers must check the
 * result.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.zaldelin.pure_sweat_new.api.v1.methods.DeleteBookmarkRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetBookmarksRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetCanonicalWorkoutPlansRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetDrillsRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetRunsRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetUserWorkoutPlansRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.GetWorkoutPlanRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostAccessTokenRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostBookmarkRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostConsumerRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostWorkoutPlanAuthorizationRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostWorkoutPlanRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.methods.PostWorkoutRestMethod;

public class RestMethodFactory {
    private static RestMethodFactory instance;
    /**
     * Guards creation of the single instance so that concurrent first calls build only one.
     */
    private static Object lock = new Object();

    private UriMatcher uriMatcher;
    /**
     * Application context rather than the caller's, so the long-lived singleton does not keep a
     * short-lived context alive.
     */
    private Context mContext;

    /**
     * Match codes returned by uriMatcher. Each must differ from the others and from
     * UriMatcher.NO_MATCH, which is -1.
     */
    private static final int CONSUMER = 1;
    private static final int ACCESS_TOKEN = 2;
    private static final int CANONICAL_WORKOUT_PLANS = 3;
    private static final int WORKOUT_PLAN = 4;
    private static final int WORKOUT = 5;
    private static final int RUN = 6;
    private static final int BOOKMARK = 7;
    private static final int DRILL = 8;
    private static final int WORKOUT_PLANS = 9;
    private static final int USER_WORKOUT_PLANS = 10;
    private static final int AUTHORIZATION = 11;

    private RestMethodFactory(Context context) {
        mContext = context.getApplicationContext();

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Both entries use the path "preferences", so only their authorities tell them apart.
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.consumers", "preferences", CONSUMER);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.access_tokens", "preferences", ACCESS_TOKEN);

        // Each * matches exactly one path segment. So workout_plans/canonical/a/b/c hits
        // CANONICAL_WORKOUT_PLANS, workout_plans/42 hits WORKOUT_PLAN and bare workout_plans hits
        // WORKOUT_PLANS; the differing segment counts keep these patterns from overlapping.
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.workout_plans", "workout_plans/canonical/*/*/*", CANONICAL_WORKOUT_PLANS);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.workout_plans", "users/*/workout_plans", USER_WORKOUT_PLANS);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.workout_plans", "workout_plans/*", WORKOUT_PLAN);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.workout_plans", "workout_plans", WORKOUT_PLANS);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.workouts", "workouts", WORKOUT);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.bookmarks", "bookmarks", BOOKMARK);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.runs", "runs", RUN);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.drills", "drills", DRILL);
        uriMatcher.addURI("com.zaldelin.pure_sweat_new.providers.authorizations", "authorizations", AUTHORIZATION);
    }

    /**
     * Builds a new method object on every call with no caching. The return type is a raw
     * RestMethod, so the resource type is not checked at the call site.
     */
    public RestMethod getRestMethod(Uri resourceUri, Method method) {
        switch (uriMatcher.match(resourceUri)) {
            case CONSUMER:
                if (method == Method.POST) {
                    return new PostConsumerRestMethod(mContext);
                }
                break;
            case ACCESS_TOKEN:
                if (method == Method.POST) {
                    return new PostAccessTokenRestMethod(mContext);
                }
                break;
            case CANONICAL_WORKOUT_PLANS:
                if (method == Method.GET) {
                    return new GetCanonicalWorkoutPlansRestMethod(mContext);
                }
                break;
            case WORKOUT_PLAN:
                if (method == Method.GET) {
                    return new GetWorkoutPlanRestMethod(mContext);
                }
                break;
            case WORKOUT:
                if (method == Method.POST) {
                    return new PostWorkoutRestMethod(mContext);
                }
                break;
            case RUN:
                if (method == Method.GET) {
                    return new GetRunsRestMethod(mContext);
                }
                break;
            // Bookmarks are the only code that accepts several verbs: GET, POST and DELETE each
            // map to their own class, and PUT falls through to null.
            case BOOKMARK:
                if (method == Method.GET) {
                    return new GetBookmarksRestMethod(mContext);
                }

                if (method == Method.POST) {
                    return new PostBookmarkRestMethod(mContext);
                }

                if (method == Method.DELETE) {
                    return new DeleteBookmarkRestMethod(mContext);
                }
                break;
            case DRILL:
                if (method == Method.GET) {
                    return new GetDrillsRestMethod(mContext);
                }
                break;
            case WORKOUT_PLANS:
                if (method == Method.POST) {
                    return new PostWorkoutPlanRestMethod(mContext);
                }
                break;
            case USER_WORKOUT_PLANS:
                if (method == Method.GET) {
                    return new GetUserWorkoutPlansRestMethod(mContext);
                }
                break;
            case AUTHORIZATION:
                if (method == Method.POST) {
                    return new PostWorkoutPlanAuthorizationRestMethod(mContext);
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static RestMethodFactory getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new RestMethodFactory(context);
            }
        }

        return instance;
    }

    /**
     * Verbs read by both getRestMethod and Request. No case in getRestMethod accepts PUT.
     */
    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }
}
