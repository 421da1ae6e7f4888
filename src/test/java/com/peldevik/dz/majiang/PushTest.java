/*
 * Exercises the push path. AppActivity.registerNotification stores the user and schedules two
 * alarms, and PushReceiver turns broadcasts into PushService starts. PushService asks GameServers
 * for a campaign, shows a notification built from the answer and stops itself. Robolectric only
 * records service starts and stops, so the tests build PushService by hand with the recorded or
 * chosen intent, then poll until it stops. The user id and last login date in the push_userId
 * preferences decide whether a request is made.
 */
package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.peldevik.dz.klmj.zy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private ShadowApplication shadowApp;
	private SharedPreferences pushPrefs;

	@Before
	public void setUp() throws Exception {
		GameServers.start();
		GameServers.pushQueries.clear();
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		pushPrefs = app.getSharedPreferences("push_userId", Context.MODE_PRIVATE);
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	/**
	 * Broadcasts the action, runs the main looper so the receiver handles it, and returns the next
	 * service start it asked for, or null.
	 */
	private Intent receive(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowApp.getNextStartedService();
	}

	private void startService(String action, String userId) {
		// The user id is committed before the service starts, since the service reads it from
		// these preferences.
		pushPrefs.edit().putString("userId", userId).commit();
		Robolectric.buildService(PushService.class, new Intent(action)).create().startCommand(0, 1);
	}

	private void waitForStop() throws Exception {
		Waits.until(() -> shadowApp.getNextStoppedService() != null);
	}

	private ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void registeredAlarmStartsTheServiceThatShowsTheServersNotification() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		activity.registerNotification(10086);
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Waits.until(() -> alarms.getScheduledAlarms().size() == 2);
		assertEquals("10086", pushPrefs.getString("userId", null));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), pushPrefs.getString("lastLoginDate", null));

		// The check alarm repeats hourly on elapsed time; the local notify alarm repeats daily on
		// wall-clock time.
		ScheduledAlarm check = alarm(alarms, PushReceiver.ALARM_ACTION);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, check.type);
		assertEquals(60 * 60 * 1000, check.interval);
		ScheduledAlarm daily = alarm(alarms, PushReceiver.ALARM_LACAL_NOTIFY);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
		assertEquals(24 * 60 * 60 * 1000, daily.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.triggerAtTime);
		// The daily trigger falls at 12:05 local time: 12 × 60 + 5 = 725 minutes after midnight.
		assertEquals(12 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		// Firing the alarm's PendingIntent reaches PushReceiver, which asks for PushService with
		// the same action; the test then runs that service itself.
		check.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(PushReceiver.ALARM_ACTION, started.getAction());
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		Waits.until(() -> notification() != null);
		Notification shown = notification();
		assertEquals("快乐麻将：牌友等你开局", shown.tickerText.toString());
		assertEquals("快乐麻将", shadowOf(shown).getContentTitle().toString());
		assertEquals("玩家10086，牌友们在等你开局！", shadowOf(shown).getContentText().toString());
		assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		waitForStop();
		// The server's answer sets the stored interval to 6. The hourly check sends the user id,
		// app id 7 and cid 2101, with no mode.
		assertEquals(6, pushPrefs.getInt("interval", 0));
		Map<String, String> query = GameServers.pushQueries.get(0);
		assertEquals("10086", query.get("userId"));
		assertEquals("7", query.get("appId"));
		assertEquals("2101", query.get("cid"));
		assertNull(query.get("mode"));
	}

	@Test
	public void receiverActions() {
		// A connectivity change starts the hourly check, the local notify and exit actions pass
		// through unchanged, and the stop action stops PushService; with no network the check
		// starts nothing.
		assertEquals(PushReceiver.ALARM_ACTION, receive(ConnectivityManager.CONNECTIVITY_ACTION).getAction());
		assertEquals(PushReceiver.ALARM_LACAL_NOTIFY, receive(PushReceiver.ALARM_LACAL_NOTIFY).getAction());
		assertEquals(PushReceiver.APP_EXIT_NOTIFY, receive(PushReceiver.APP_EXIT_NOTIFY).getAction());
		receive(PushReceiver.STOP_SERVICE_ACTION);
		assertEquals(PushService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(receive(PushReceiver.ALARM_ACTION));
		// A null intent, as for a sticky service the system restarts, must not throw.
		Robolectric.buildService(PushService.class).create().get().onStartCommand(null, 0, 1); // restarted sticky service
	}

	@Test
	public void dailyNotifyOfflineShowsTheDefaultNotification() throws Exception {
		// Offline, the daily notify shows the built-in text without asking the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startService(PushReceiver.ALARM_LACAL_NOTIFY, "10086");
		waitForStop();
		assertEquals("Claim FREE Bonus Coins NOW!", shadowOf(notification()).getContentText().toString());
		assertTrue(GameServers.pushQueries.isEmpty());
	}

	@Test
	public void dailyNotifyOnlineAsksForTheDailyText() throws Exception {
		startService(PushReceiver.ALARM_LACAL_NOTIFY, "10086");
		waitForStop();
		// Online, the daily notify asks in daily mode and shows the server's text.
		assertEquals("daily", GameServers.pushQueries.get(0).get("mode"));
		assertEquals("玩家10086，今天的登录奖励还没领取哦！", shadowOf(notification()).getContentText().toString());
	}

	@Test
	public void noRequestForUserZeroOrAfterTodaysLogin() throws Exception {
		// User "0" is never sent to the server, and a daily notify on a day the user already
		// logged in is skipped; neither case shows a notification.
		startService(PushReceiver.ALARM_ACTION, "0");
		waitForStop();
		pushPrefs.edit().putString("lastLoginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		startService(PushReceiver.ALARM_LACAL_NOTIFY, "10086");
		waitForStop();
		assertTrue(GameServers.pushQueries.isEmpty());
		assertNull(notification());
	}

	@Test
	public void answerMissingAFieldShowsNothing() throws Exception {
		// Without the hint field, the service still queries once but shows nothing and leaves the
		// interval unset; finally restores the field in the shared campaign.
		Object hint = GameServers.pushCampaign.remove("hint");
		try {
			startService(PushReceiver.ALARM_ACTION, "10086");
			waitForStop();
			assertEquals(1, GameServers.pushQueries.size());
			assertNull(notification());
			assertEquals(0, pushPrefs.getInt("interval", 0));
		} finally {
			GameServers.pushCampaign.put("hint", hint);
		}
	}

	@Test
	public void exitIsReportedToTheServer() throws Exception {
		// The exit action reports mode exit for the user and shows no notification.
		startService(PushReceiver.APP_EXIT_NOTIFY, "10086");
		waitForStop();
		assertEquals("exit", GameServers.pushQueries.get(0).get("mode"));
		assertEquals("10086", GameServers.pushQueries.get(0).get("userId"));
		assertNull(notification());
	}
}
