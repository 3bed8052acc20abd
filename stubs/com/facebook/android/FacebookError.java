/*
 * Stand-in for Facebook's Android SDK, a sign-in and Graph service that this project does not
 * rebuild: the error that a Graph request answers with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
