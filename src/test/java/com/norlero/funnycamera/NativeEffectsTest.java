package com.norlero.funnycamera;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library's rules, through OverlayView's native methods on a 4x2 frame. */
@RunWith(RobolectricTestRunner.class)
public class NativeEffectsTest {
	/** Left 2x2 block grey, Y 16 (black) and 235 (white) in turn; right block red. */
	private static final byte[] FRAME = { 16, (byte) 235, 81, 81, 16, (byte) 235, 81, 81,
			(byte) 128, (byte) 128, (byte) 240, 90 };
	private static final int BLACK = Color.BLACK, WHITE = Color.WHITE, RED = Color.RED, CYAN = Color.CYAN;

	private final OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication(), null);

	/** The first row of the bitmap after the frame went through the effect. */
	private int[] draw(int camera, int effect) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		Method apply = OverlayView.class.getDeclaredMethod("applyEffect", byte[].class, Bitmap.class,
				int.class, int.class, int.class, int.class);
		apply.setAccessible(true);
		apply.invoke(overlay, FRAME, bitmap, 4, 2, camera, effect);
		int[] row = new int[4];
		bitmap.getPixels(row, 0, 4, 0, 0, 4, 1);
		return row;
	}

	@Test
	public void convertsNv21AndMirrorsCameraOne() throws Exception {
		overlay.initResources(4, 2);
		assertArrayEquals(new int[] { BLACK, WHITE, RED, RED }, draw(0, 0));
		assertArrayEquals(new int[] { RED, RED, WHITE, BLACK }, draw(1, 0));
	}

	@Test
	public void colourAndGeometryEffects() throws Exception {
		overlay.initResources(4, 2);
		assertArrayEquals(new int[] { WHITE, BLACK, CYAN, CYAN }, draw(0, 17)); // invert
		assertArrayEquals(new int[] { BLACK, WHITE, WHITE, BLACK }, draw(0, 7)); // vertical mirror
	}

	@Test
	public void framesAfterTheFreeOrLargerThanTheBuffersAreNotDrawn() throws Exception {
		overlay.initResources(4, 2);
		overlay.freeEffectResources(0);
		assertArrayEquals(new int[4], draw(0, 0));

		overlay.initResources(2, 2);
		assertArrayEquals(new int[4], draw(0, 17));
	}
}
