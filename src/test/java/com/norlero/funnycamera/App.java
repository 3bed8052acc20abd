package com.norlero.funnycamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens the way the app and its launcher do. */
final class App {
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The launcher's start of the live screen. */
	static FunnyCameraLiveActivity launch() {
		return Robolectric.buildActivity(FunnyCameraLiveActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** The launcher's start of the live screen, today's update check already done. */
	static FunnyCameraLiveActivity startLive() {
		prefs("update").edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
		return launch();
	}

	/** Runs the main looper until done holds, for at most the given milliseconds. */
	static void waitFor(int millis, BooleanSupplier done) throws InterruptedException {
		for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity that from started last, checking that it is of the given class. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return start(from, type).get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String effectName(Activity live) {
		return ((TextView) live.findViewById(R.id.effectName)).getText().toString();
	}

	static Camera camera(Activity activity) {
		return ReflectionHelpers.getField(activity, "mCam");
	}

	/** An NV21 frame of one colour. */
	static byte[] frame(int width, int height, int y, int u, int v) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) y);
		for (int i = width * height; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		return frame;
	}
}
