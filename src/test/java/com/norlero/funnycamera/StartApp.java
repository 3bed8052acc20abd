/*
 * Runs the app's launcher entry as a single test and prints the activity's name and the effect
 * name its screen shows. The launcher activity is found from the manifest through the package
 * manager. It is then built with setup, which takes it through create, start and resume.
 */
package com.norlero.funnycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does, and prints what the screen
 * shows: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first activity in this package that answers MAIN with the launcher category;
		// if none does, get(0) throws.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(context, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println(launcher.activityInfo.name + " shows the effect: "
				+ ((TextView) screen.findViewById(R.id.effectName)).getText());
	}
}
