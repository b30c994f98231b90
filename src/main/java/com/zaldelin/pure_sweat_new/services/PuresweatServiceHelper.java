/*
 * Turns calls for logging in, creating, persisting, deleting and loading records into Intents for
 * PuresweatService, and reports each outcome as a broadcast. Each public method builds a Bundle of
 * string parameters and tags the Intent with a method constant, a numeric resource type, a
 * ResultReceiver and a random long request id. It then starts the service and returns that id at
 * once. Most methods first check pendingRequests, which maps an operation's hash key to its
 * in-flight id, so a repeat call while a request is outstanding returns the existing id and sends
 * nothing. When the service replies through the ResultReceiver, handleResponse clears that
 * operation's entry and broadcasts ACTION_REQUEST_RESULT with the request id, result code and
 * errors, which callers match against the id they were given.
 */
package com.zaldelin.pure_sweat_new.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.models.Allocation;
import com.zaldelin.pure_sweat_new.models.Bookmark;
import com.zaldelin.pure_sweat_new.models.Run;
import com.zaldelin.pure_sweat_new.models.Workout;
import com.zaldelin.pure_sweat_new.models.WorkoutPlan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A single shared instance is obtained through getInstance, and all request state lives in that
 * instance, so every caller sees the same pendingRequests map.
 */
public class PuresweatServiceHelper {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static PuresweatServiceHelper sInstance;
	/**
	 * The application context keeps the singleton from holding alive the Activity or Service it
	 * was first requested from; it is used both to start the service and to send result
	 * broadcasts.
	 */
	private Context mContext;
	/**
	 * Guards only the lazy creation in getInstance; the request methods and handleResponse take no
	 * lock.
	 */
	private static Object sLock = new Object();

	/**
	 * Extra key under which the request id travels on the service Intent; handleResponse reads it
	 * back from the Intent the service returns, so both sides depend on this same key.
	 */
	private static final String REQUEST_ID = "REQUEST_ID";
	/**
	 * Action of the result broadcast; listeners register for it and compare EXTRA_REQUEST_ID with
	 * the id a request method returned to pick out their own reply.
	 */
	public static final String ACTION_REQUEST_RESULT = "REQUEST_RESULT";
	public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
	/**
	 * Carries the int resultCode that the service passed to the ResultReceiver, unchanged.
	 */
	public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
	/**
	 * Carries the service's error map, a list of messages per string key, which is null when the
	 * reply held none.
	 */
	public static final String EXTRA_ERRORS = "EXTRA_ERRORS";

	// Hash keys used to track pending Service requests
	private static final String ACCESS_TOKEN_HASH_KEY = "ACCESS_TOKEN_HASH_KEY";
	/**
	 * While a key has an entry in pendingRequests, a second call of that operation reuses the
	 * stored id instead of starting the service again.
	 */
	private static final String CONSUMER_HASH_KEY = "CONSUMER_HASH_KEY";
	private static final String CREATE_WORKOUT_PLAN_HASH_KEY = "CREATE_WORKOUT_PLAN_HASH_KEY";
	private static final String CREATE_WORKOUT_HASH_KEY = "CREATE_WORKOUT_HASH_KEY";
	private static final String CREATE_BOOKMARK_HASH_KEY = "CREATE_BOOKMARK_HASH_KEY";
	private static final String PERSIST_BOOKMARK_HASH_KEY = "PERSIST_BOOKMARK_HASH_KEY";
	private static final String DELETE_BOOKMARK_HASH_KEY = "DELETE_BOOKMARK_HASH_KEY";
	private static final String CREATE_RUN_HASH_KEY = "CREATE_RUN_HASH_KEY";
	private static final String PERSIST_WORKOUT_PLAN_HASH_KEY = "PERSIST_WORKOUT_PLAN_HASH_KEY";
	private static final String PERSIST_WORKOUT_HASH_KEY = "PERSIST_WORKOUT_HASH_KEY";
	private static final String LOAD_DRILLS_HASH_KEY = "LOAD_DRILLS_HASH_KEY";
	private static final String LOAD_RUNS_HASH_KEY = "LOAD_RUNS_HASH_KEY";
	private static final String LOAD_WORKOUT_PLANS_HASH_KEY = "LOAD_WORKOUT_PLANS_HASH_KEY";
	private static final String LOAD_WORKOUT_PLAN_HASH_KEY = "LOAD_WORKOUT_PLAN_HASH_KEY";
	private static final String LOAD_MINE_HASH_KEY = "LOAD_BOOKMARKS_HASH_KEY";
	private static final String LOAD_BOOKMARKS_HASH_KEY = "LOAD_BOOKMARKS_HASH_KEY";
	private static final String CREATE_ALLOCATION_HASH_KEY = "CREATE_ALLOCATION_HASH_KEY";
	private static final String AUTHORIZE_WORKOUT_PLAN_HASH_KEY = "AUTHORIZE_WORKOUT_PLAN_HASH_KEY";
	
	
	
	/**
	 * Maps each operation's hash key to the id of its one in-flight request. An entry is added
	 * just before the service is started and removed in handleResponse when the reply arrives.
	 * Methods that skip the check never add entries, so their ids are never reported as pending.
	 */
	private Map<String, Long> pendingRequests = new HashMap<String, Long>();

	private PuresweatServiceHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The context argument matters only on the first call; later calls return the existing
	 * instance whatever context they pass. Creation happens inside sLock, so two threads racing on
	 * the first call still produce one instance.
	 */
	public static PuresweatServiceHelper getInstance(Context context) {
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new PuresweatServiceHelper(context);
			}
		}
		return sInstance;
	}

	/**
	 * Scans the map's values, so the cost grows with the number of operation kinds in flight. An
	 * id whose reply was already handled, or one from a method that never registers, yields false.
	 */
	public boolean isRequestPending(Long requestId) {
		// pending request ids are stored as values, keyed by hash key
		return pendingRequests.containsValue(requestId);
	}

	/**
	 * Sends the credentials as a POST on resource type 1. While an earlier login is pending, this
	 * returns that request's id and the new email and password are not sent: a second call with a
	 * corrected password during a pending login returns the first id, and only the first
	 * credentials' outcome is broadcast.
	 */
	public long logInUser(String email, String password) {
		long id;
		if (pendingRequests.containsKey(ACCESS_TOKEN_HASH_KEY)) {
			// Unboxes the stored Long; this is the id the caller will see in the eventual
			// ACTION_REQUEST_RESULT broadcast.
			id = pendingRequests.get(ACCESS_TOKEN_HASH_KEY);
		} else {
			id = generateRequestID();
			// The entry is stored before the service starts; a reply handled before the put would
			// find nothing to remove, and the key would then stay pending.
			pendingRequests.put(ACCESS_TOKEN_HASH_KEY, id);
			// Copied into a final local so the anonymous ResultReceiver can capture it; the
			// callback hands it to handleResponse so the right entry is cleared.
			final String hashKey = ACCESS_TOKEN_HASH_KEY;
			// With a null Handler, onReceiveResult runs on whichever thread delivers the result
			// instead of being posted to a looper.
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			// Explicit Intent addressed to PuresweatService; params, method, resource type,
			// callback and id all ride along as extras.
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("email", email);
			params.putString("password", password);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent
					.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 1);
			// ResultReceiver is Parcelable, which lets the callback travel inside the Intent.
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			// Stored as a long extra, which handleResponse reads back with getLongExtra.
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}
		return id;
	}

	
	/**
	 * A GET for one record of resource type 9, keyed by "id" where the create and persist methods
	 * send "_id". The pending check covers all ids: while plan A is loading, a call for plan B
	 * returns A's request id and B is not requested.
	 */
	public long loadWorkoutPlan(String id) {
		long requestId;
		if (pendingRequests.containsKey(LOAD_WORKOUT_PLAN_HASH_KEY)) {
			requestId = pendingRequests.get(LOAD_WORKOUT_PLAN_HASH_KEY);
		} else {
			requestId = generateRequestID();
			pendingRequests.put(LOAD_WORKOUT_PLAN_HASH_KEY, requestId);
			final String hashKey = LOAD_WORKOUT_PLAN_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("id", id);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET);
			msgIntent
					.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 9);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, requestId);
			mContext.startService(msgIntent);
		}
		return requestId;
	}
	
	/**
	 * Never checks or registers pendingRequests, so every call starts the service with a fresh id,
	 * and isRequestPending reports false for that id. The reply still goes through handleResponse
	 * with CREATE_WORKOUT_PLAN_HASH_KEY; removing that absent key changes nothing, and the
	 * broadcast is sent as usual.
	 */
	public long createWorkoutPlan(WorkoutPlan workoutPlan) {
		long id;
		id = generateRequestID();
		final String hashKey = CREATE_WORKOUT_PLAN_HASH_KEY;
		ResultReceiver serviceCallback = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, hashKey);
			}
		};
		Intent msgIntent = new Intent(mContext, PuresweatService.class);
		Bundle params = new Bundle();
		// The record id comes from the plan object itself, so the caller assigns it before
		// sending.
		params.putString("_id", workoutPlan.getId());
		params.putString("name", workoutPlan.getName());
		params.putString("publicity", workoutPlan.getPublicity());
		params.putString("password", workoutPlan.getPassword());
		// The owning user's id is taken from AuthorizationManager, not from the plan.
		params.putString("user_id", AuthorizationManager.getInstance(mContext).getUserId());
		msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
		// METHOD_POST_DELAYED is the same constant used by createAllocation, createWorkout,
		// createRun and the first step of createBookmark.
		msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
		msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 8);
		msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
		msgIntent.putExtra(REQUEST_ID, id);
		mContext.startService(msgIntent);
		return id;
	}
	
	/**
	 * Sends the allocation with no pendingRequests bookkeeping, so each call starts the service.
	 * The reply reaches handleResponse under the key "nonesuch", which is never stored, so only
	 * the broadcast happens. REQUEST_ID is put as a String, so getLongExtra in handleResponse
	 * falls back to 0, matching the 0 this method returns.
	 */
	public long createAllocation(Allocation allocation) {
		final String hashKey = "nonesuch";
		ResultReceiver serviceCallback = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, hashKey);
			}
		};
		Intent msgIntent = new Intent(mContext, PuresweatService.class);
		Bundle params = new Bundle();
		params.putString("_id", allocation.getId());
		params.putString("workout_plan_id", allocation.getWorkoutPlanId());
		params.putString("drill_id", allocation.getDrillId());
		// getPos must be non-null because toString is called on it; the position is sent as its
		// string form.
		params.putString("pos", allocation.getPos().toString());
		msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
		msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
		msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 7);
		msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
		msgIntent.putExtra(REQUEST_ID, "nonesuch");
		mContext.startService(msgIntent);

		return 0;
	}



	/**
	 * Starts a workout record under the caller-supplied workoutId for the given plan. While one
	 * create is pending, a call for a different workout returns the first id.
	 */
	public long createWorkout(String workoutPlanId, String workoutId) {
		
		long id;
		if (pendingRequests.containsKey(CREATE_WORKOUT_HASH_KEY)) {
			id = pendingRequests.get(CREATE_WORKOUT_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(CREATE_WORKOUT_HASH_KEY, id);
			final String hashKey = CREATE_WORKOUT_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("_id", workoutId);
			params.putString("workout_plan_id", workoutPlanId);
			// The current time in whole seconds, cut down by integer division: 12345678 ms becomes
			// "12345".
			params.putString("started_at",  (System.currentTimeMillis()/1000L) + "");
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 3);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	/**
	 * Posts only the bookmark's id on resource type 5, the type that createBookmark,
	 * deleteBookmark and loadBookmarks also use.
	 */
	public long persistBookmark(Bookmark bookmark) {
		long id;
		if (pendingRequests.containsKey(PERSIST_BOOKMARK_HASH_KEY)) {
			id = pendingRequests.get(PERSIST_BOOKMARK_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(PERSIST_BOOKMARK_HASH_KEY, id);
			final String hashKey = PERSIST_BOOKMARK_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("_id",  bookmark.getId());
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 5);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	/**
	 * Creates a bookmark whose id is generated here, then sends a second request for the same id.
	 * Both intents carry the same callback and request id, so each reply yields an
	 * ACTION_REQUEST_RESULT with that id. The first reply to arrive removes
	 * CREATE_BOOKMARK_HASH_KEY, and the caller may get two broadcasts for the one id it was
	 * returned.
	 */
	public long createBookmark(String workoutPlanId) {
		long id;
		if (pendingRequests.containsKey(CREATE_BOOKMARK_HASH_KEY)) {
			id = pendingRequests.get(CREATE_BOOKMARK_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(CREATE_BOOKMARK_HASH_KEY, id);
			final String hashKey = CREATE_BOOKMARK_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			// A random UUID in its 36-character hyphenated hex form, reused as "_id" in both
			// intents so they refer to the same bookmark.
			String newId = UUID.randomUUID().toString();
			params.putString("_id",  newId);
			params.putString("workout_plan_id", workoutPlanId);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			// First request: METHOD_POST_DELAYED carrying the plan link.
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 5);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
			// Fresh Intent and Bundle, so the second request holds only "_id" with METHOD_POST,
			// the same shape persistBookmark sends, and not workout_plan_id.
			msgIntent = new Intent(mContext, PuresweatService.class);
			params = new Bundle();
			params.putString("_id",  newId);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 5);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	/**
	 * DELETE on resource type 5 keyed by bookmarkId; while one delete is pending, deleting another
	 * bookmark returns the first id and sends nothing.
	 */
	public long deleteBookmark(String bookmarkId) {
		long id;
		if (pendingRequests.containsKey(DELETE_BOOKMARK_HASH_KEY)) {
			id = pendingRequests.get(DELETE_BOOKMARK_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(DELETE_BOOKMARK_HASH_KEY, id);
			final String hashKey = DELETE_BOOKMARK_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("_id", bookmarkId);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_DELETE);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 5);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	
	/**
	 * Posts a finished run on resource type 4, the type loadCompletedDrills fetches. The start,
	 * finish and time values are always sent and must be non-null, since toString is called on
	 * each; the six count fields below are optional.
	 */
	public long createRun(Run run) {
			long id;
			if (pendingRequests.containsKey(CREATE_RUN_HASH_KEY)) {
				id = pendingRequests.get(CREATE_RUN_HASH_KEY);
		
			} else {
				id = generateRequestID();
				pendingRequests.put(CREATE_RUN_HASH_KEY, id);
				final String hashKey = CREATE_RUN_HASH_KEY;
				ResultReceiver serviceCallback = new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						handleResponse(resultCode, resultData, hashKey);
					}
				};
				Intent msgIntent = new Intent(mContext, PuresweatService.class);
				Bundle params = new Bundle();
				params.putString("_id", run.getId());
				params.putString("workout_id", run.getWorkoutId());
				params.putString("drill_id", run.getDrillId());
				params.putString("started_at", run.getStartedAt().toString());
				params.putString("finished_at", run.getFinishedAt().toString());
				params.putString("time", run.getTime().toString());
				// Absent optional values leave no key in params at all: a run with sets of 3 and
				// null reps sends "sets" as "3" and no "reps".
				if(run.getSets()!=null){
					params.putString("sets",  run.getSets().toString());
				}
				if(run.getReps()!=null){
					params.putString("reps", run.getReps().toString());
				}
				if(run.getMakes()!=null){
					params.putString("makes", run.getMakes().toString());
				}
				if(run.getNumber() != null){
					params.putString("number", run.getNumber().toString());
				}
				if(run.getWeight() != null){
					params.putString("weight", run.getWeight().toString());
				}
				if(run.getDistance() != null){
					params.putString("distance", run.getDistance().toString());
				}
					
				msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
				msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
				msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 4);
				msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
				msgIntent.putExtra(REQUEST_ID, id);
				mContext.startService(msgIntent);
			}
	
			return id;
		}
	
	/**
	 * POSTs only the plan's id on resource type 8, the type createWorkoutPlan and
	 * loadUserWorkoutPlans also use; name, publicity and password are not sent here.
	 */
	public long persistWorkoutPlan(WorkoutPlan workoutPlan) {
	long id;
	if (pendingRequests.containsKey(PERSIST_WORKOUT_PLAN_HASH_KEY)) {
		id = pendingRequests.get(PERSIST_WORKOUT_PLAN_HASH_KEY);
	} else {
		id = generateRequestID();
		pendingRequests.put(PERSIST_WORKOUT_PLAN_HASH_KEY, id);
		final String hashKey = PERSIST_WORKOUT_PLAN_HASH_KEY;
		ResultReceiver serviceCallback = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, hashKey);
			}
		};
		Intent msgIntent = new Intent(mContext, PuresweatService.class);
		Bundle params = new Bundle();
		params.putString("_id",  workoutPlan.getId());
		msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
		msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
		msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 8);
		msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
		msgIntent.putExtra(REQUEST_ID, id);
		mContext.startService(msgIntent);
	}

	return id;
}
	
	/**
	 * Posts a plan id with a password on resource type 10. The pending check covers all plans, so
	 * while one authorization is pending, a call for another plan or password returns the first
	 * id.
	 */
	public long authorizeWorkoutPlan(String planId, String password) {
		long requestId;
		if (pendingRequests.containsKey(AUTHORIZE_WORKOUT_PLAN_HASH_KEY)) {
			requestId = pendingRequests.get(AUTHORIZE_WORKOUT_PLAN_HASH_KEY);
		} else {
			requestId = generateRequestID();
			pendingRequests.put(AUTHORIZE_WORKOUT_PLAN_HASH_KEY, requestId);
			final String hashKey = AUTHORIZE_WORKOUT_PLAN_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("id", planId);
			params.putString("password", password);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent
					.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 10);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, requestId);
			mContext.startService(msgIntent);
		}
		return requestId;
	}
	
	/**
	 * Posts the workout's id and finish time on resource type 3, the type createWorkout uses.
	 * getFinishedAt must be non-null because toString is called on it.
	 */
	public long persistWorkout(Workout workout) {
		long id;
		if (pendingRequests.containsKey(PERSIST_WORKOUT_HASH_KEY)) {
			id = pendingRequests.get(PERSIST_WORKOUT_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(PERSIST_WORKOUT_HASH_KEY, id);
			final String hashKey = PERSIST_WORKOUT_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("_id",  workout.getId());
			params.putString("finished_at",  workout.getFinishedAt().toString());
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 3);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	 

	/*
	 * LOAD methods
	 */
	
	public long loadBookmarks() {
		// Fetches bookmarks with METHOD_GET_MULTI on resource type 5; the params Bundle is empty
		// but still attached.
		long id;
		if (pendingRequests.containsKey(LOAD_BOOKMARKS_HASH_KEY)) {
			id = pendingRequests.get(LOAD_BOOKMARKS_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(LOAD_BOOKMARKS_HASH_KEY, id);
			final String hashKey = LOAD_BOOKMARKS_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 5);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	/**
	 * Same empty-params GET_MULTI pattern on resource type 6, deduplicated on
	 * LOAD_DRILLS_HASH_KEY.
	 */
	public long loadDrills() {
		long id;
		if (pendingRequests.containsKey(LOAD_DRILLS_HASH_KEY)) {
			id = pendingRequests.get(LOAD_DRILLS_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(LOAD_DRILLS_HASH_KEY, id);
			final String hashKey = LOAD_DRILLS_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 6);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	
	/**
	 * Uses LOAD_RUNS_HASH_KEY and resource type 4, the same type createRun posts to.
	 */
	public long loadCompletedDrills() {
		long id;
		if (pendingRequests.containsKey(LOAD_RUNS_HASH_KEY)) {
			id = pendingRequests.get(LOAD_RUNS_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(LOAD_RUNS_HASH_KEY, id);
			final String hashKey = LOAD_RUNS_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 4);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	

	
	/**
	 * Lists plans for userId on resource type 8. The pending check ignores userId: during a load
	 * for user A, a call for user B returns A's id.
	 */
	public long loadUserWorkoutPlans(String userId) {
		long id;
		if (pendingRequests.containsKey(LOAD_WORKOUT_PLANS_HASH_KEY)) {
			id = pendingRequests.get(LOAD_WORKOUT_PLANS_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(LOAD_WORKOUT_PLANS_HASH_KEY, id);
			final String hashKey = LOAD_WORKOUT_PLANS_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			Bundle params = new Bundle();
			params.putString("user_id", userId);
			msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA,
					8);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}

		return id;
	}
	
	

	/**
	 * Filters by age, category and subcategory on resource type 2 and never registers in
	 * pendingRequests, so each call starts the service. Its callback uses
	 * LOAD_WORKOUT_PLANS_HASH_KEY, so its reply also removes the entry of any pending
	 * loadUserWorkoutPlans. After that, isRequestPending reports that other id as done, and a new
	 * loadUserWorkoutPlans call sends again.
	 */
	public long loadCanonicalWorkoutPlans(String age, String category, String subcategory) {
		long id;
		id = generateRequestID();
		final String hashKey = LOAD_WORKOUT_PLANS_HASH_KEY;
		ResultReceiver serviceCallback = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, hashKey);
			}
		};
		Intent msgIntent = new Intent(mContext, PuresweatService.class);
		Bundle params = new Bundle();
		params.putString("age", age);
		params.putString("category", category);
		params.putString("subcategory", subcategory);
		msgIntent.putExtra(PuresweatService.PARAMS_EXTRA, params);
		msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
		msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA,
				2);
		msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
		msgIntent.putExtra(REQUEST_ID, id);
		mContext.startService(msgIntent);
		return id;
	}
	

	/**
	 * POST on resource type 0 with no PARAMS_EXTRA at all, unlike the load methods, which attach
	 * an empty Bundle.
	 */
	public long registerConsumer() {
		long id;
		if (pendingRequests.containsKey(CONSUMER_HASH_KEY)) {
			id = pendingRequests.get(CONSUMER_HASH_KEY);
		} else {
			id = generateRequestID();
			pendingRequests.put(CONSUMER_HASH_KEY, id);
			final String hashKey = CONSUMER_HASH_KEY;
			ResultReceiver serviceCallback = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}
			};
			Intent msgIntent = new Intent(mContext, PuresweatService.class);
			msgIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			msgIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, 0);
			msgIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, serviceCallback);
			msgIntent.putExtra(REQUEST_ID, id);
			mContext.startService(msgIntent);
		}
		return id;
	}

	/**
	 * In the standard UUID layout, the top two of these bits hold the variant, fixed at binary 10
	 * for randomUUID, so every id is negative with 62 random bits. An id therefore never equals 0,
	 * the fallback handleResponse uses.
	 */
	private long generateRequestID() {
		// java.util.UUID == 128bits = 64bits most significant and 64bits least
		// significant; the least significant 64 bits are used as the request id
		return UUID.randomUUID().getLeastSignificantBits();
	}

	/**
	 * Called from each ResultReceiver with its operation's hash key. It recovers the request id
	 * from the original Intent the service sends back, clears the pending entry and broadcasts the
	 * outcome. If no original Intent is present, nothing is removed or broadcast, and that
	 * operation's key stays in pendingRequests.
	 */
	private void handleResponse(int resultCode, Bundle resultData, String hashKey) {
		Intent resultIntent = resultData
				.getParcelable(PuresweatService.ORIGINAL_INTENT_EXTRA);
		// Unchecked cast; the errors map is passed on as-is, null included.
		HashMap<String, List<String>> errors = (HashMap<String, List<String>>) resultData
				.getSerializable(PuresweatService.ERRORS_EXTRA);
		if (resultIntent != null) {
			// 0 comes back only when the extra is absent or not a long, as with createAllocation's
			// String id; generated ids are never 0.
			long requestId = resultIntent.getLongExtra(REQUEST_ID, 0);
			if (pendingRequests.containsKey(hashKey))
				pendingRequests.remove(hashKey);
			// sendBroadcast reaches every receiver registered for this action, not only the caller
			// of the request method, so receivers must filter by EXTRA_REQUEST_ID.
			Intent msgIntent = new Intent(ACTION_REQUEST_RESULT);
			msgIntent.putExtra(EXTRA_REQUEST_ID, requestId);
			msgIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
			msgIntent.putExtra(EXTRA_ERRORS, errors);
			mContext.sendBroadcast(msgIntent);
		}
	}

	
}
