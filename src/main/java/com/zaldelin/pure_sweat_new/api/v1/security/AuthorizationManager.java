/*
 * Keeps the API consumer key and secret, the access token, the user id and an authorized flag in
 * the app's default SharedPreferences, and signs outgoing requests with them. One shared instance
 * is built on the first getInstance call, and its constructor loads every string value into a
 * field. Each save method updates its field and then commits the change, and a null value removes
 * the key. The getters re-read preferences whenever a field is null. authorize adds the
 * access_token parameter when a token exists, then signs with the key and secret once both are
 * present.
 */
package com.zaldelin.pure_sweat_new.api.v1.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.RequestSigner;

public class AuthorizationManager implements RequestSigner {
	public static final String TAG = "AuthorizationManager";
	private static final String AMPERSAND_SEPARATED_STRING = "%s&%s&%s";
	public static final String PREF_ACCESS_TOKEN = "com.zaldelin.pure_sweat_new.ACCESS_TOKEN";
	public static final String PREF_USER_ID = "com.zaldelin.pure_sweat_new.USER_ID";
	public static final String PREF_API_KEY = "com.zaldelin.pure_sweat_new.API_KEY";
	public static final String PREF_API_SECRET = "com.zaldelin.pure_sweat_new.API_SECRET";
    public static final String PREF_AUTHORIZED = "com.zaldelin.pure_sweat_new.AUTHORIZED";

    /**
     * The shared instance; after the first call, getInstance ignores the context it is given.
     */
    private static AuthorizationManager mInstance;

	public static AuthorizationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AuthorizationManager(context);
		}
		return mInstance;
	}

	/**
	 * Obtained through the application context, so the instance holds no reference to the caller's
	 * activity.
	 */
	private final SharedPreferences prefs;

	/**
	 * Cached copies; null means the value was never stored or has been cleared, so the getters
	 * fall back to preferences.
	 */
	private String mAccessToken;
	private String mConsumerKey;
	private String mConsumerSecret;
	private String mUserId;

    private AuthorizationManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
		mConsumerKey = prefs.getString(PREF_API_KEY, null);
		mConsumerSecret = prefs.getString(PREF_API_SECRET, null);
		mAccessToken = prefs.getString(PREF_ACCESS_TOKEN, null);
		mUserId = prefs.getString(PREF_USER_ID, null);
    }

	/**
	 * Returns the result of commit, which writes synchronously and reports whether storage
	 * succeeded; the field is updated even when the commit fails.
	 */
	public boolean saveAccessToken(String accessToken) {
        Log.d("AUTHORIZATION MANAGER", "SAVING ACCESS TOKEN:");

		mAccessToken = accessToken;
		SharedPreferences.Editor editor = prefs.edit();
		if (accessToken == null) {
			editor.remove(PREF_ACCESS_TOKEN);
		} else {
			editor.putString(PREF_ACCESS_TOKEN, accessToken);
		}
		return editor.commit();
	}
	
	public boolean saveUserId(String userId) {
		mUserId = userId;
		SharedPreferences.Editor editor = prefs.edit();
		if (userId == null) {
			editor.remove(PREF_USER_ID);
		} else {
			editor.putString(PREF_USER_ID, userId);
		}
		return editor.commit();
	}

	public boolean saveConsumerKey(String consumerKey) {
		mConsumerKey = consumerKey;
		SharedPreferences.Editor editor = prefs.edit();
		if (consumerKey == null) {
			editor.remove(PREF_API_KEY);
		} else {
			editor.putString(PREF_API_KEY, consumerKey);
		}
		return editor.commit();
	}

	public boolean saveConsumerSecret(String consumerSecret) {
		mConsumerSecret = consumerSecret;
		SharedPreferences.Editor editor = prefs.edit();
		if (consumerSecret == null) {
			editor.remove(PREF_API_SECRET);
		} else {
			editor.putString(PREF_API_SECRET, consumerSecret);
		}
		return editor.commit();
	}

    /**
     * Stored separately from the token; authorized() is true only when this flag and a token are
     * both present.
     */
    public boolean saveAuthStatus(boolean authorized) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_AUTHORIZED, authorized);
        return editor.commit();
    }


	private String getAccessToken() {
		if (mAccessToken == null) {
			mAccessToken = prefs.getString(PREF_ACCESS_TOKEN, null);
		}
		return mAccessToken;
	}

    boolean getAuthorized() {
        return prefs.getBoolean(PREF_AUTHORIZED,false);
    }

	private String getConsumerKey() {
		if (mConsumerKey == null) {
			mConsumerKey = prefs.getString(PREF_API_KEY, null);
		}
		return mConsumerKey;
	}
	
	public String getUserId() {
		if (mUserId == null) {
			mUserId = prefs.getString(PREF_USER_ID, null);
		}
		return mUserId;
	}

	private String getConsumerSecret() {
		if (mConsumerSecret == null) {
			mConsumerSecret = prefs.getString(PREF_API_SECRET, null);
		}
		return mConsumerSecret;
	}

	/**
	 * A client counts as registered only when both the key and the secret are non-null; one
	 * without the other is not enough.
	 */
	public boolean registered() {
		return getConsumerKey() != null && getConsumerSecret() != null;
	}

	/**
	 * Writes the key and the secret in two separate commits, removing both stored values.
	 */
	public void unregister() {
		this.mConsumerSecret = null;
		this.mConsumerKey = null;
		saveConsumerKey(this.mConsumerKey);
		saveConsumerSecret(this.mConsumerSecret);
	}

	public boolean loggedIn() {
		// Verify an access token exists
		return getAccessToken() != null;
	}

	public boolean authorized() {
		return getAccessToken() != null && getAuthorized();
	}

	/**
	 * Removes only the token, so user id, credentials and the authorized flag stay stored, while
	 * loggedIn() and authorized() both turn false.
	 */
	public void logout() {
		this.mAccessToken = null;
		saveAccessToken(this.mAccessToken);
	}

	@Override
	public void authorize(Request request) {
		// The token parameter is added before sign is called, so it is already on the request when
		// signing runs.
		if (loggedIn()) {
			request.addParameter("access_token", getAccessToken());
		}
		if (registered()) {
			request.sign(getConsumerKey(), getConsumerSecret());
		}
	}
}
