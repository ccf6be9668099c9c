package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook sign-in and wall-post service, which can't be reached here. authorize
 * opens a session at once and reports onComplete; request keeps a post while the session is valid
 * and answers with the post's new id, and without a session answers an OAuthException error;
 * logout ends the session.
 */
public class Facebook {
	private static final String TAG = "Facebook";
	public static final int FORCE_DIALOG_AUTH = -1;

	/**
	 * Called back by authorize.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private final List<String> posts = new ArrayList<String>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * Sets a token at once and calls onComplete, where the SDK opens a login dialog and may report
	 * an error or cancel.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Bundle values = new Bundle();
		synchronized (this) {
			accessToken = appId + ":" + System.currentTimeMillis();
			values.putString("access_token", accessToken);
		}
		Log.d(TAG, "authorize:" + permissions.length + " permissions");
		listener.onComplete(values);
	}

	/**
	 * Nothing is sent to the Graph API; the stub records the message and builds its JSON reply
	 * locally.
	 */
	public synchronized String request(String graphPath, Bundle parameters, String httpMethod) {
		if (accessToken == null) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
		}
		posts.add(parameters.getString("message"));
		Log.d(TAG, httpMethod + " " + graphPath + ": " + parameters.getString("message"));
		return "{\"id\":\"" + appId + "_" + posts.size() + "\"}";
	}

	/**
	 * Only clears the token, with no server call.
	 */
	public synchronized String logout(Context context) {
		accessToken = null;
		return "true";
	}
}
