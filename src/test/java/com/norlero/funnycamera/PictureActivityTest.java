/*
 * Robolectric tests of the picture screen that the live screen's camera button opens. They cover
 * showing the photo, opening it in a viewer, setting it as wallpaper, discarding it, Facebook
 * login and upload, and scaleImage. The picture screen waits for MediaProviderStandIn's scan to
 * give it photoUri, so most tests run the main looper until that arrives. SessionEvents' static
 * lists are emptied before each test, and the Facebook session is read from Utility's static
 * fields.
 */
package com.norlero.funnycamera;

import static com.norlero.funnycamera.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.norlero.facebook.SessionEvents;
import com.norlero.facebook.SessionStore;
import com.norlero.facebook.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

	private MediaProviderStandIn media;

	@Before
	public void setUp() {
		// The device's part: a DCIM folder and the media provider.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		// Registers the provider under the media authority so that the app's scan call reaches it.
		media = Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
		// Listeners of the earlier tests' screens stay registered in this process.
		for (String list : new String[] { "authListeners", "logoutListeners" }) {
			ReflectionHelpers.<List<?>>getStaticField(SessionEvents.class, list).clear();
		}
	}

	/** Takes a photo on the live screen; the camera button's start of the picture screen. */
	private static ActivityController<PictureActivity> shoot() {
		FunnyCameraLiveActivity live = startLive();
		// Feeds one 640x480 frame before the shot, so the saved photo is 640 pixels wide.
		shadowOf(camera(live)).invokePreviewCallback(frame(640, 480, 81, 90, 240));
		click(live, R.id.camerabutton);
		return start(live, PictureActivity.class);
	}

	/** Takes a photo and opens it once the media scan has given it a Uri. */
	private static PictureActivity takePhoto() throws InterruptedException {
		PictureActivity picture = shoot().get();
		// The scan's answer sets photoUri. waitFor polls for it every 10 ms while running the main
		// looper, for up to 5 s.
		waitFor(5000, () -> picture.photoUri != null);
		assertNotNull("the media scan gave no Uri", picture.photoUri);
		return picture;
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureScreenShowsOpensSetsAsWallpaperAndDiscardsThePhoto() throws Exception {
		PictureActivity picture = takePhoto();
		// The overlay image view shows the saved photo at the frame's 640-pixel width.
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.surface_overlay)).getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());

		click(picture, R.id.gallery);
		Intent view = shadowOf(picture).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(picture.photoUri, view.getData());

		// The wallpaper keeps the full 640x480 photo.
		click(picture, R.id.wallpaper);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(picture)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(640, wallpaper.getWidth());
		assertEquals(480, wallpaper.getHeight());
		assertEquals("Фото установлено в качестве обоев", ShadowToast.getTextOfLatestToast());

		// Discarding deletes the JPEG file and closes the screen.
		click(picture, R.id.discardButton);
		assertFalse(new File(picture.filename).exists());
		assertTrue(picture.isFinishing());
	}

	@Test
	public void buttonsTappedBeforeTheMediaScanWaitForIt() {
		PictureActivity picture;
		// Holding the provider's monitor blocks its synchronized call, so every tap lands before
		// photoUri exists. None of them acts: no viewer opens, no wallpaper is set, the file is
		// kept and the screen stays open.
		synchronized (media) { // holds the scan back
			picture = shoot().get();
			click(picture, R.id.gallery);
			click(picture, R.id.wallpaper);
			click(picture, R.id.discardButton);
		}
		assertNull(shadowOf(picture).getNextStartedActivity());
		assertNull(shadowOf(WallpaperManager.getInstance(picture)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertTrue(new File(picture.filename).exists());
		assertFalse(picture.isFinishing());
	}

	@Test
	public void aClosedPictureScreenLeavesNoSessionListeners() {
		// A full close of the screen must remove from both static lists every listener it
		// registered.
		shoot().pause().stop().destroy();
		for (String list : new String[] { "authListeners", "logoutListeners" }) {
			assertEquals(list, 0, ReflectionHelpers.<List<?>>getStaticField(SessionEvents.class, list).size());
		}
	}

	@Test
	public void shareLogsInStoresTheSessionAndUploadsThePhoto() throws Exception {
		PictureActivity picture = takePhoto();
		// No session is stored, so the tap goes through login first. Afterwards the token is saved
		// under access_token in facebook-session, and the first response log holds a post id that
		// starts with the user's UID and an underscore.
		assertFalse(Utility.mFacebook.isSessionValid());

		click(picture, R.id.facebookButton1);
		waitForToast("Image uploaded");

		String token = Utility.mFacebook.getAccessToken();
		assertNotNull(token);
		assertEquals(token, prefs("facebook-session").getString("access_token", null));
		assertNotNull(Utility.userUID);
		String response = ShadowLog.getLogsForTag("response").get(0).msg;
		assertTrue(response, response.startsWith("{\"id\":\"" + Utility.userUID + "_"));
	}

	@Test
	public void aRestoredSessionUploadsWithoutLogin() throws Exception {
		// A token that expires a minute from now is saved first, so the restored session is valid
		// and the upload uses it without a new login.
		Facebook stored = new Facebook(PictureActivity.APP_ID);
		stored.setAccessToken("stored-token");
		stored.setAccessExpires(System.currentTimeMillis() + 60000);
		SessionStore.save(stored, RuntimeEnvironment.getApplication());
		PictureActivity picture = takePhoto();

		click(picture, R.id.facebookButton1);
		waitForToast("Image uploaded");
		assertEquals("stored-token", Utility.mFacebook.getAccessToken());
	}

	@Test
	public void aLoginErrorReachesTheAuthListeners() {
		// A one-slot array lets the anonymous listener hand the error back to the test.
		final String[] failure = new String[1];
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
			}

			public void onAuthFail(String error) {
				failure[0] = error;
			}
		});
		SessionEvents.onLoginError("Action Canceled");
		assertEquals("Action Canceled", failure[0]);
	}

	@Test
	public void scaleImageFitsTheUploadAndRefusesAnUnreadablePicture() throws Exception {
		PictureActivity picture = takePhoto();
		// A 1440x600 picture has 1440 as its longest side; the ratio 720/1440 = 0.5 gives 720x300.
		Bitmap large = Bitmap.createBitmap(1440, 600, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture.filename)) {
			large.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] jpeg = Utility.scaleImage(picture, picture.photoUri);
		Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(720, scaled.getWidth());
		assertEquals(300, scaled.getHeight());

		// With the file gone, opening the Uri fails and scaleImage passes the IOException on.
		new File(picture.filename).delete();
		try {
			Utility.scaleImage(picture, picture.photoUri);
			fail("an unreadable picture must throw");
		} catch (IOException expected) {
		}
	}
}
