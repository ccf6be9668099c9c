/*
 * Posts a text message to the user's Facebook wall through the Facebook Android SDK, logging in
 * first through a forced dialog when there is no valid session. The message is kept in
 * currentMessage so that onComplete, called by the SDK after authorization, can post it. Posting
 * and logout run on new threads, and each outcome reaches the caller as a Handler message carrying
 * a string under MESSAGE_KEY. Logout also deletes the app's cache directory.
 */
package pl.prinolix.cytaty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;

public class FacebookConnector implements Facebook.DialogListener {
	
	public static final String MESSAGE_KEY = "MESSAGE_KEY";
	private static final String TAG = FacebookConnector.class.getSimpleName();

	private String APP_ID;
	private Facebook facebook;
	private Activity act;
	private Handler fbHandler;
	private String currentMessage = "";
	
	/**
	 * These are the permissions requested in the authorization dialog.
	 */
	private String[] permissions = new String[] { "read_stream", "publish_stream", "offline_access" };

	public FacebookConnector(Activity act, Handler fbHandler) {
		this.APP_ID = act.getString(R.string.facebook_app_id);
		this.facebook = new Facebook(APP_ID);
		this.act = act;
		this.fbHandler = fbHandler;
	}
	
	public void postMessageOnWall(String msg) {
		Log.d(TAG, "postMessageOnWall");
		// Must be set before login, since the post after authorization reads this field instead of
		// msg.
		currentMessage = msg;
		if (facebook.isSessionValid()) {
			postMessage(msg);
        } else {
        	login(msg);
        }
	}
	
	private void login(String msg) {
		Log.d(TAG, "login");
		if (!facebook.isSessionValid()) {
			// The result arrives through the DialogListener callbacks on this object; a cancel
			// only logs and sends no status.
			facebook.authorize(act, permissions, Facebook.FORCE_DIALOG_AUTH, this);
		}
	}
	
	private void postMessage(String msg) {
		final Bundle parameters = new Bundle();
		parameters.putString("message", msg);
		try {
			Thread t = new Thread() {
				public void run() {
					// This default contains "error", so a request that throws is reported as a
					// failure.
					String response = "thread error";
					try {
						response = facebook.request("me/feed", parameters, "POST");
					} catch (Exception e) {
						Log.e(TAG, "postMessage thread error:" + e.getMessage());
					}
					Log.d(TAG, "postMessage result:" + response);
					// Success is judged only by searching the raw response text.
					if (response.contains("OAuthException") || response.contains("error")) {
						notifyStatus(act.getString(R.string.send_to_fb_error));
					} else {
						notifyStatus(act.getString(R.string.send_to_fb_success));
					}
				}
			};
			t.start();
		} catch (Exception e) {
			Log.e(TAG, "postMessage error:" + e.getMessage());
		}
	}
	
	public void logout() {
		try {
			Thread t = new Thread() {
				public void run() {
					try {
						facebook.logout(act.getApplicationContext());
						trimCache(act.getApplicationContext());
						notifyStatus(act.getString(R.string.logout_from_fb_success));
					} catch (Exception e) {
						Log.e(TAG, "logout thread error:" + e.getMessage());
						notifyStatus(act.getString(R.string.logout_from_fb_failed));
					}
				}
			};
			t.start();
		} catch (Exception ex) {
			Log.e(TAG, "logout error:" + ex.getMessage());
		}
	}
	
    private void notifyStatus(String msg) {
        // The message is queued on the handler's looper, so the worker threads can call this and
        // the handler still runs on its own thread.
        Message hMsg = fbHandler.obtainMessage();
        Bundle hParams = new Bundle();
        hParams.putString(MESSAGE_KEY, msg);
        hMsg.setData(hParams);
        fbHandler.sendMessage(hMsg);
    }

	@Override
	public void onCancel() {
		Log.d(TAG, "DialogListener onCancel()");
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d(TAG, "DialogListener onComplete()");
		postMessage(currentMessage);
	}

	@Override
	public void onError(DialogError e) {
		Log.d(TAG, "DialogListener onError():" + e.getMessage());
		notifyStatus(e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.d(TAG, "DialogListener onFacebookError():" + e.getMessage());
		notifyStatus(e.getMessage());
	}

	private void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				boolean res = deleteDir(dir);
				Log.d(TAG, "deleteDir:" + res);
			}
		} catch (Exception e) {
			// no need to handle
		}
	}

	/**
	 * Deletes children depth-first, then the directory itself, stopping at the first failure. If
	 * list() returns null, the resulting exception is caught in trimCache.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	
}
