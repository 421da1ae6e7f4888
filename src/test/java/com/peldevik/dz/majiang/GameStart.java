/*
 * Starts the game screen once under Robolectric and prints what it finds: the activity class, its
 * version and platform, and the first view in the content frame. It then prints the two alarms
 * that registerNotification schedules and one filtered chat line.
 */
package com.peldevik.dz.majiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The README's start command: the game screen under Robolectric, and the game side's first calls. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("game screen: " + activity.getClass().getName() + " " + activity.getCurrentVersion()
				+ ", platform " + activity.getPlatformId() + ", view "
				+ ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
		activity.registerNotification(10086);
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Waits until both alarms exist before listing them; each one prints its action and repeat
		// interval.
		Waits.until(() -> alarms.getScheduledAlarms().size() == 2);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("alarm: " + shadowOf(alarm.operation).getSavedIntent().getAction() + " every " + alarm.interval + " ms");
		}
		String line = "谁开外挂了？";
		System.out.println("getFilterWords(" + line + ") = " + AppActivity.getFilterWords(line));
	}
}
