/*
 * Shows a saved photo, named by the "filename" intent extra, and offers buttons to share it on
 * Facebook, delete it, open it in a viewer or set it as wallpaper. onCreate starts a media scan of
 * the file, and the content URI it reports in photoUri is what the delete, viewer, wallpaper and
 * share paths act on. Sharing restores a stored Facebook session, asks for login when it isn't
 * valid, and then upload posts a scaled copy to the user's photos; async callbacks return to the
 * main thread through mHandler. Listeners registered with SessionEvents in onCreate are removed
 * again in onDestroy.
 */
package com.norlero.funnycamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.norlero.facebook.BaseRequestListener;
import com.norlero.facebook.SessionEvents;
import com.norlero.facebook.SessionStore;
import com.norlero.facebook.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture activity with onClick listeners for all the included functionality
 */
public class PictureActivity extends Activity {
	/**
	 * Created on the main thread in onCreate so callbacks from background requests can post UI
	 * work back to it.
	 */
	private Handler mHandler;
	/**
	 * Shown before each upload and dismissed either by upload on a scaling error or by
	 * PhotoUploadListener when the request completes.
	 */
	public ProgressDialog progDialog;
	ProgressDialog dialog;

	/* Facebook related stuff */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	private SessionListener mSessionListener = new SessionListener();
	private FbAPIsAuthListener mAuthListener = new FbAPIsAuthListener();
	private FbAPIsLogoutListener mLogoutListener = new FbAPIsLogoutListener();
	/**
	 * Requested from the user when the share button starts a login.
	 */
	private String[] mPermissions = new String[] { "publish_stream",
			"photo_upload" };

	public Uri photoUri;

	public String filename;

	private boolean bImageSaved = false;

	private BitmapDrawable image1;

	/**
	 * Points at the most recently created instance; onDestroy clears it only while it still points
	 * at that instance, so an older activity's teardown leaves a newer one's reference in place.
	 */
	public static Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		mHandler = new Handler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.share);

		// getExtras() is dereferenced directly, so the launching intent must carry extras
		// including the file path under "filename".
		filename = getIntent().getExtras().getString("filename");

		image1 = new BitmapDrawable(filename);
		ImageView iv = (ImageView) findViewById(R.id.surface_overlay);
		iv.setImageDrawable(image1);

		ImageButton share = (ImageButton) findViewById(R.id.facebookButton1);
		ImageButton discard = (ImageButton) findViewById(R.id.discardButton);
		ImageButton gallery = (ImageButton) findViewById(R.id.gallery);
		ImageButton setWallpaperButton = (ImageButton) findViewById(R.id.wallpaper);

		Utility.mFacebook = new Facebook(APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		// A session saved by SessionListener after an earlier login is restored here, so sharing
		// can skip the login dialog.
		SessionStore.restore(Utility.mFacebook, this);

		SessionEvents.addAuthListener(mAuthListener);
		SessionEvents.addLogoutListener(mLogoutListener);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		// Scan the saved file so that it gets a content URI
		new MediaScannerConnection.MediaScannerConnectionClient() {
			private MediaScannerConnection msc = null;
			{
				msc = new MediaScannerConnection(getApplicationContext(), this);
				msc.connect();
			}

			public void onMediaScannerConnected() {
				msc.scanFile(filename, null);

			}

			public void onScanCompleted(String path, Uri uri) {
				// Every button that uses photoUri depends on this value. Before the scan finishes,
				// it is null, and a tap on such a button does nothing.
				photoUri = uri;
				msc.disconnect();
			}
		};

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// authorize only opens the login flow; when it completes, LoginDialogListener
				// starts the upload, so the check below uploads when a valid session already
				// existed.
				if (!Utility.mFacebook.isSessionValid()) {
					Utility.mFacebook.authorize(PictureActivity.this,
							mPermissions, AUTHORIZE_ACTIVITY_RESULT_CODE,
							new LoginDialogListener());
				}

				if (photoUri != null && Utility.mFacebook.isSessionValid()) {
					progDialog = ProgressDialog.show(PictureActivity.this, "",
							"Sharing. Please wait...", true);
					upload();
				}
			}
		});

		discard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photoUri == null) {
					return;
				}
				// Removes the scanned image through its content URI, then closes the activity.
				getContentResolver().delete(photoUri, null, null);
				finish();
			}
		});

		gallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (photoUri == null) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(photoUri);
				startActivity(intent);
			}
		});

		setWallpaperButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (photoUri == null) {
					return;
				}
				try {
					// The stream is closed after decoding; an IOException from opening or closing
					// is printed and no toast is shown.
					InputStream inputStream = getContentResolver()
							.openInputStream(photoUri);
					Bitmap bgImage = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					setWallpaper(bgImage);
					Toast.makeText(getApplicationContext(),
							"Фото установлено в качестве обоев",
							2).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void upload() {
		Bundle params = new Bundle();
		try {
			// If scaling throws, the dialog closes and nothing is sent.
			params.putByteArray("photo",
					Utility.scaleImage(getApplicationContext(), photoUri));
		} catch (IOException e) {
			e.printStackTrace();
			progDialog.dismiss();
			return;
		}
		params.putString("caption", " cool App !");

		// The request runs in the background; PhotoUploadListener ends the progress dialog when it
		// completes.
		Utility.mAsyncRunner.request("me/photos", params, "POST",
				new PhotoUploadListener(), null);
	}

	public void requestUserData() {
		Bundle params = new Bundle();
		params.putString("fields", "name, picture");
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}

	public class UserRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;

			try {
				jsonObject = new JSONObject(response);

				// Fields are read in order, so if picture or name is missing the JSONException is
				// printed and Utility.userUID keeps its previous value.
				final String picURL = jsonObject.getString("picture");
				final String name = jsonObject.getString("name");
				Utility.userUID = jsonObject.getString("id");

				mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onBackPressed() {
		// Backing out discards the photo: its media entry is deleted once the scan has produced a
		// URI; before that only the activity closes.
		if (photoUri != null) {
			getContentResolver().delete(photoUri, null, null);
		}
		finish();
	}

	public void onDestroy() {
		SessionEvents.removeAuthListener(mAuthListener);
		SessionEvents.removeLogoutListener(mLogoutListener);
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
		if (act == this) {
			act = null;
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		// Only an existing valid session has its access token extended.
		if (Utility.mFacebook != null && Utility.mFacebook.isSessionValid()) {
			Utility.mFacebook.extendAccessTokenIfNeeded(this, null);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back and home finish the activity here; true marks the key as handled whenever a content
		// resolver is available.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			finish();
			ContentResolver cr = this.getContentResolver();
			if (cr != null) {
				return true;
			}

			return false;

		}

		return false;
	}

	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// Each successful login fetches name, picture and id through requestUserData.
			requestUserData();
		}

		public void onAuthFail(String error) {
		}
	}

	public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Login finished: notify session listeners, which save the session, then start the upload
		 * the share button could not start itself.
		 */
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			progDialog = ProgressDialog.show(PictureActivity.this, "",
					"Sharing. Please wait...", true);
			upload();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		/**
		 * Persisting the session here lets SessionStore.restore in a later onCreate reuse it.
		 */
		public void onAuthSucceed() {
			SessionStore.save(Utility.mFacebook,
					PictureActivity.this.getApplicationContext());

		}

		public void onAuthFail(String error) {
		}

		public void onLogoutBegin() {
			SessionStore
					.clear(PictureActivity.this.getApplicationContext());
		}

		public void onLogoutFinish() {
			SessionStore
					.clear(PictureActivity.this.getApplicationContext());
		}
	}

	public class PhotoUploadListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			// Moves the UI work onto the main thread, since request callbacks arrive from the
			// background runner.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					progDialog.dismiss();
					Log.e("response", response);
					Toast.makeText(getApplicationContext(),
							"Image uploaded", 3).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// Only the login request is forwarded, letting the SDK finish authorization and call
		// LoginDialogListener.
		case AUTHORIZE_ACTIVITY_RESULT_CODE: {
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
		}

	}
}
