package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in service's dialog error: a failure of the login dialog.
 */
public class DialogError extends Throwable {
	/**
	 * Takes only a message; the SDK's error also carries a code and URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
