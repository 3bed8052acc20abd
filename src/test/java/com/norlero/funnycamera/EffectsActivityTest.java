/*
 * Robolectric tests of the effect chooser that the live screen's choose-effect button opens. They
 * cover the page it opens on, swiping between pages, the tiles drawn from one preview frame,
 * choosing a tile, going back, and a pause and resume sequence. Each test starts the live screen
 * through App.startLive, so no update check runs, and follows the started intent to the chooser.
 */
package com.norlero.funnycamera;

import static com.norlero.funnycamera.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

	@Test
	public void tilesShowTheSwipedPageAndATapChoosesItsEffect() {
		// Page 3 is saved as the last page viewed, so the chooser must open on it with dot 3
		// active.
		prefs("funnyfree").edit().putInt("currentView", 3).commit();
		FunnyCameraLiveActivity live = startLive();
		click(live, R.id.chooseeffectbutton);
		// The live screen finishes itself when it opens the chooser.
		assertTrue(live.isFinishing());
		EffectsActivity chooser = follow(live, EffectsActivity.class);
		MyViewFlipper flipper = chooser.findViewById(R.id.viewflipper);
		assertEquals(R.drawable.active, dot(chooser, 3));

		// A 10-pixel move is not intercepted as a swipe, while a 100-pixel move to the left is and
		// advances the page from 3 to 4.
		assertFalse(swipe(flipper, 100, 90));
		assertTrue(swipe(flipper, 300, 200));
		assertEquals(4, chooser.currentView);
		assertEquals(R.drawable.inactive, dot(chooser, 3));
		assertEquals(R.drawable.active, dot(chooser, 4));

		// The surface gets a 640x480 size before a frame arrives, and each tile is then read at
		// that frame's centre, (320, 240).
		shadowOf(chooser.<SurfaceView>findViewById(R.id.surface_camera)).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
		shadowOf(camera(chooser)).invokePreviewCallback(frame(640, 480, 81, 90, 240)); // red
		// On page 4, tiles 1 to 3 show effects 16, 17 and 18, as the trailing notes say. A red
		// frame comes out black under edges, cyan (red's complement) under invert, and with equal
		// red and green above 50 under greyscale.
		assertEquals(Color.BLACK, tile(chooser, 1).getPixel(320, 240));             // 16: edges
		assertEquals(Color.CYAN, tile(chooser, 2).getPixel(320, 240));                  // 17: invert
		int grey = tile(chooser, 3).getPixel(320, 240);                               // 18: greyscale
		assertTrue(Color.red(grey) == Color.green(grey) && Color.red(grey) > 50);

		// Tapping surface13 stores effect 18 together with page 4 and sends the user back to the
		// live screen on camera 0.
		chooser.findViewById(R.id.surface13).performClick();
		assertEquals(18, prefs("funnyfree").getInt("effectindex", -1));
		assertEquals(4, prefs("funnyfree").getInt("currentView", -1));
		Intent back = shadowOf(chooser).getNextStartedActivity();
		assertEquals(FunnyCameraLiveActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("CAM_ID", -1));
	}

	@Test
	public void backReturnsToTheLiveScreen() {
		FunnyCameraLiveActivity live = startLive();
		click(live, R.id.chooseeffectbutton);
		EffectsActivity chooser = follow(live, EffectsActivity.class);

		// Back finishes the chooser and reopens the live screen, which still shows the name of the
		// default effect because none was chosen.
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
		assertEquals("Без эффекта", effectName(follow(chooser, FunnyCameraLiveActivity.class)));
	}

	@Test
	public void aChooserPausedTwiceWithoutAStopKeepsRunning() {
		FunnyCameraLiveActivity live = startLive();
		click(live, R.id.chooseeffectbutton);
		ActivityController<EffectsActivity> chooser = start(live, EffectsActivity.class);
		// A second pause comes before any stop, and the camera must still be held after the final
		// resume.
		chooser.pause().resume().pause().stop().start().resume();
		assertNotNull(camera(chooser.get()));
	}

	/**
	 * Feeds a down event and then an up event 10 ms apart at y = 50, and returns whether the
	 * flipper intercepted the up, which is how it reports a swipe.
	 */
	private static boolean swipe(MyViewFlipper flipper, float fromX, float toX) {
		flipper.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		return flipper.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/**
	 * Reads which drawable resource the page's dot in the buttons row was created from, either
	 * active or inactive.
	 */
	private static int dot(EffectsActivity chooser, int page) {
		ViewGroup dots = chooser.findViewById(R.id.buttons);
		return shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId();
	}

	/** The bitmap that tile k (1..4) shows. */
	private static Bitmap tile(EffectsActivity chooser, int k) {
		// Reads the private fields bmp1 to bmp4 by name, so renaming those fields breaks this
		// helper.
		return ReflectionHelpers.getField(chooser, "bmp" + k);
	}
}
