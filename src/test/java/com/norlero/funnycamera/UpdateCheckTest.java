/*
 * Robolectric tests of the update check that runs when the live screen starts. With no stored
 * check time, the check runs, stores the time and offers an update dialog whose yes button opens
 * the app's market page. A check one hour old is skipped instead. The tests use App.launch rather
 * than startLive, so lastUpdateTime is set only where a test sets it.
 */
package com.norlero.funnycamera;

import static com.norlero.funnycamera.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Needs the update server of stubs/update-server on this machine (see README). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void firstStartOffersTheNewerVersionAndYesOpensTheMarket() throws Exception {
		FunnyCameraLiveActivity live = launch();
		// The answer comes from the update server, so the main looper runs for up to 10 s until a
		// dialog appears.
		waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no update dialog", dialog);
		assertEquals("Обновление", shadowOf(dialog).getTitle().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().startsWith("Доступно обновление"));
		assertTrue(prefs("update").getLong("lastUpdateTime", 0) > 0);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.norlero.funnycamera", market.getDataString());
	}

	@Test
	public void aStartWithin24HoursAsksNothing() {
		// One hour ago counts as recent: the checkUpdate thread is never started, and the stored
		// time stays unchanged.
		long lastCheck = System.currentTimeMillis() - 3600000;
		prefs("update").edit().putLong("lastUpdateTime", lastCheck).commit();
		FunnyCameraLiveActivity live = launch();

		Thread check = ReflectionHelpers.getField(live, "checkUpdate");
		assertEquals(Thread.State.NEW, check.getState());
		assertEquals(lastCheck, prefs("update").getLong("lastUpdateTime", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
