package com.norlero.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

/**
 * A request listener that logs the errors, so that its subclasses write onComplete alone.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", e.getMessage(), e);
	}
}
