/*
 * Stand-in for Facebook's Android SDK, a sign-in and Graph service that this project does not
 * rebuild. Its sign-in needs no login screen: authorize gives a new access token at once, and the
 * session lives in this object (SessionStore keeps it across starts).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
	/** How long a session from authorize lasts. */
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** A session is valid while it has a token that has not expired (0: never expires). */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in on the main thread after this call has returned, as the real login screen would,
	 * and hands the new token to the listener.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				setAccessToken(appId + "-" + UUID.randomUUID());
				setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in's sign-in has no login activity whose result could matter. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The stand-in's tokens are not extended. */
	public void extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
