package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which can't be reached here: each call only records
 * what it is given through android.util.Log.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Every call here only logs; Flurry's agent sends sessions and events to its servers.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession:" + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession:" + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		Log.d(TAG, "onPageView");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "logEvent:" + eventId);
	}
}
