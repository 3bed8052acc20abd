/*
 * Stand-in for Facebook's Android SDK, a sign-in and Graph service that this project does not
 * rebuild. It answers the Graph requests that the app makes, on a background thread: "me" with
 * the signed-in user, and a POST to "me/photos" with the id of the photo that it received.
 */
package com.facebook.android;

import android.os.Bundle;

import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(answer(graphPath, parameters, httpMethod), state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				}
			}
		}.start();
	}

	private String answer(String graphPath, Bundle parameters, String httpMethod) {
		if (!facebook.isSessionValid()) {
			throw new FacebookError("An active access token must be used");
		}
		try {
			JSONObject response = new JSONObject();
			// The signed-in user is named after the session's token.
			String userId = Long.toString(facebook.getAccessToken().hashCode() & 0xffffffffL);
			if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
				response.put("id", userId);
				response.put("name", "User " + userId);
				response.put("picture", "http://graph.facebook.com/" + userId + "/picture");
			} else if ("me/photos".equals(graphPath) && "POST".equals(httpMethod)) {
				byte[] photo = parameters.getByteArray("photo");
				if (photo == null) {
					throw new FacebookError("(#324) Requires upload file");
				}
				CRC32 id = new CRC32();
				id.update(photo);
				id.update(String.valueOf(parameters.getString("caption")).getBytes());
				response.put("id", userId + "_" + id.getValue());
			} else {
				throw new FacebookError("Unknown path components: /" + graphPath);
			}
			return response.toString();
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}
}
