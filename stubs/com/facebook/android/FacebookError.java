package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in service's error: a refusal by the service.
 */
public class FacebookError extends RuntimeException {
	/**
	 * Takes only a message, unlike the SDK's typed variant.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
