/*
 * Robolectric tests of the live camera screen: drawing preview frames with the saved effect,
 * stepping through effects, taking a photo, switching cameras, the torch, and the rate prompt
 * shown on back. Each test starts the screen through App.startLive, so the update check is
 * skipped, and feeds frames through the shadow camera's preview callback. The effect index and the
 * rate choice are checked in the funnyfree and apprater preferences, and the camera id in the
 * started intent.
 */
package com.norlero.funnycamera;

import static com.norlero.funnycamera.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {

	@Test
	public void previewFramesAreDrawnWithTheSavedEffect() {
		// Effect 17 is inversion. A frame with Y 16 and neutral chroma (128, 128) is black, so the
		// overlay's centre pixel comes out white.
		prefs("funnyfree").edit().putInt("effectindex", 17).commit();
		FunnyCameraLiveActivity live = startLive();
		assertEquals("Инверсия", effectName(live));

		shadowOf(camera(live)).invokePreviewCallback(frame(640, 480, 16, 128, 128));

		OverlayView overlay = live.findViewById(R.id.surface_overlay);
		assertEquals(Color.WHITE, overlay.getBitmap().getPixel(320, 240));
	}

	@Test
	public void nextAndPreviousStepThroughTheEffectsWithWrapAround() {
		FunnyCameraLiveActivity live = startLive();
		assertEquals("Без эффекта", effectName(live));

		// From effect 0, previous wraps to 27, the last index, and two nexts then go from 27 to 0
		// to 1.
		click(live, R.id.previousbutton);
		assertEquals("Сирень", effectName(live));
		assertEquals(27, prefs("funnyfree").getInt("effectindex", -1));

		click(live, R.id.nextbutton);
		click(live, R.id.nextbutton);
		assertEquals("Туннель", effectName(live));
		assertEquals(1, prefs("funnyfree").getInt("effectindex", -1));
	}

	@Test
	public void takingAPhotoSavesTheOverlayAsJpegAndOpensThePictureScreen() throws IOException {
		// The photo is written under DCIM/FunnyCamera, so DCIM has to exist on the shadow storage
		// first.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		FunnyCameraLiveActivity live = startLive();

		click(live, R.id.camerabutton);

		Intent picture = shadowOf(live).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		String filename = picture.getStringExtra("filename");
		// The name is a four-digit group and five two-digit groups joined by underscores, followed
		// by IMG.jpg. The file must start with the JPEG start marker FF D8.
		assertTrue(filename, filename.matches(".*/DCIM/FunnyCamera/\\d{4}(_\\d\\d){5}IMG\\.jpg"));
		try (FileInputStream in = new FileInputStream(filename)) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void switchingCameraResetsTheEffectAndRestartsOnTheOtherCamera() {
		// Before any camera info is added the switch button is hidden; with two cameras registered
		// it shows.
		FunnyCameraLiveActivity single = startLive();
		assertEquals(View.INVISIBLE, single.findViewById(R.id.switchcamerabutton).getVisibility());

		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		prefs("funnyfree").edit().putInt("effectindex", 5).commit();
		FunnyCameraLiveActivity live = startLive();
		assertEquals(View.VISIBLE, live.findViewById(R.id.switchcamerabutton).getVisibility());

		// Switching stores effect 0, finishes this screen and starts a new one with CAM_ID 1,
		// which opens camera 1. Switching again from there goes back to camera 0.
		click(live, R.id.switchcamerabutton);
		assertEquals(0, prefs("funnyfree").getInt("effectindex", -1));
		assertTrue(live.isFinishing());
		FunnyCameraLiveActivity other = follow(live, FunnyCameraLiveActivity.class);
		assertEquals(1, other.getIntent().getIntExtra("CAM_ID", -1));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		click(other, R.id.switchcamerabutton);
		assertEquals(0, shadowOf(other).getNextStartedActivity().getIntExtra("CAM_ID", -1));
	}

	@Test
	public void torchTurnsOnAndOffAndIsHiddenWithoutFlashModesOrOnCameraOne() {
		// Camera 0 with no flash modes hides the flash button; both cameras then get the modes off
		// and torch.
		setFlashModes(0);
		assertEquals(View.INVISIBLE, startLive().findViewById(R.id.flashButton).getVisibility());
		for (int id = 0; id < 2; id++) {
			ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
			setFlashModes(id, "off", "torch");
		}
		FunnyCameraLiveActivity live = startLive();
		View flash = live.findViewById(R.id.flashButton);
		assertEquals(View.VISIBLE, flash.getVisibility());

		// Each tap flips the camera's flash mode between torch and off, swaps the button
		// background and shows a toast.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(live).getParameters().getFlashMode());
		assertEquals(R.drawable.flash_button_on, shadowOf(flash.getBackground()).getCreatedFromResId());
		assertEquals("Вспышка: вкл", ShadowToast.getTextOfLatestToast());

		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(live).getParameters().getFlashMode());
		assertEquals(R.drawable.flash_button_off, shadowOf(flash.getBackground()).getCreatedFromResId());
		assertEquals("Вспышка: выкл", ShadowToast.getTextOfLatestToast());

		// Camera 1 has the same modes yet hides the button, so the flash is offered on camera 0
		// only.
		click(live, R.id.switchcamerabutton);
		FunnyCameraLiveActivity front = follow(live, FunnyCameraLiveActivity.class);
		assertEquals(View.INVISIBLE, front.findViewById(R.id.flashButton).getVisibility());
	}

	/**
	 * Opens the camera only to set the supported flash modes on its shadow parameters, then
	 * releases it so the screen can open it later.
	 */
	private static void setFlashModes(int cameraId, String... modes) {
		Camera camera = Camera.open(cameraId);
		shadowOf(camera.getParameters()).setSupportedFlashModes(modes);
		camera.release();
	}

	/** Back frees the effects, so a later frame is not drawn, and asks for a rating. */
	@Test
	public void backShowsTheRatePromptAndNoThanksClosesForGood() {
		// A pixel of 0 is fully transparent, so after back the frame is not drawn. The screen
		// stays open under the rate dialog.
		FunnyCameraLiveActivity live = startLive();
		live.onBackPressed();
		shadowOf(camera(live)).invokePreviewCallback(frame(640, 480, 16, 128, 128));
		OverlayView overlay = live.findViewById(R.id.surface_overlay);
		assertEquals(0, overlay.getBitmap().getPixel(320, 240));
		assertFalse(live.isFinishing());

		// No thanks stores dontshowagain, finishes the screen and kills the process.
		rateButton(2).performClick();
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
		assertTrue(live.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Resetting the shadow dialogs makes the null check below see only dialogs from the second
		// start. With dontshowagain set, back finishes at once and shows no dialog.
		ShadowDialog.reset();
		FunnyCameraLiveActivity again = startLive();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void remindLaterClosesWithoutStoringTheChoice() {
		FunnyCameraLiveActivity live = startLive();
		live.onBackPressed();

		// Remind later finishes the screen but leaves dontshowagain false, so the prompt can show
		// again.
		rateButton(1).performClick();
		assertFalse(prefs("apprater").getBoolean("dontshowagain", false));
		assertTrue(live.isFinishing());
	}

	/** Button n of the rate dialog: 0 rate, 1 later, 2 no thanks. */
	private static View rateButton(int n) {
		// Child 0 of the dialog's layout comes before the buttons, so button n is child 1 + n.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(1 + n);
	}
}
