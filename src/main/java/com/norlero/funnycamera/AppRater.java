/*
 * Shows a rate-this-app prompt and keeps three values in the private "apprater" preferences: the
 * launch count, the first-launch time and a "dontshowagain" flag. app_launched updates these
 * values on each call and opens showRateDialog once both thresholds are met. Each dialog button
 * either sets the flag or leaves it unset, and every button then closes the calling activity and
 * kills the process. The context passed in must be a FunnyCameraLiveActivity, because the button
 * handlers cast it to one.
 */
package com.norlero.funnycamera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater
{	
	private static final String APP_TITLE = "Funny Camera Live";
	private static final String APP_PNAME = "com.norlero.funnycamera";

	/**
	 * With zero days and one launch, the very first call already qualifies: launch_count becomes
	 * 1, which is >= 1, and now is >= first launch + 0 ms.
	 */
	private static final int DAYS_UNTIL_PROMPT = 0;
	private static final int LAUNCHES_UNTIL_PROMPT = 1;

	public static boolean app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"apprater", Context.MODE_PRIVATE);
		// Returns false only once the user has rated or declined; every other path returns true,
		// whether or not the dialog appeared.
		if(prefs.getBoolean("dontshowagain", false)) { return false; }

		SharedPreferences.Editor editor = prefs.edit();

		// Увеличиваем количество запусков
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Получаем дату первого запуска
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means the key was never written, so the current time is stored once and kept on
		// later launches.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Проверяем, нужно ли показать диалог с предложением оценить приложение
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}
		// Showing the dialog does not block, so this commit runs right after it appears, before
		// any button is pressed.
		editor.commit();
		return true;   
	}

	/**
	 * The rate and decline handlers commit this same editor again; a null editor is accepted, and
	 * then no choice is saved.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Рейтинг " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText("Если вам нравится " + APP_TITLE + ", найдите минутку, чтобы оценить его и получить пять картинок с водяными знаками. Спасибо за вашу поддержку!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("Рейтинг " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
			    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			    mContext.startActivity(i);
				dialog.dismiss();
				((FunnyCameraLiveActivity) mContext).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});     
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Напомнить позже");
		// Leaves the flag unset, so the prompt appears again on the next launch.
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {    				
				dialog.dismiss();
				((FunnyCameraLiveActivity) mContext).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("Нет, спасибо");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				((FunnyCameraLiveActivity) mContext).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show();        
	}
}
