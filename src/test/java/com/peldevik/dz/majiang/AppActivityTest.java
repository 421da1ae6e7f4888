/*
 * Drives AppActivity under Robolectric through its sensor, device, file, contact, SMS, clipboard,
 * word-filter, dialog and timeout behaviour. Shadows stand in for the system services, and results
 * are read from static fields of JavaCallCpp. Those fields outlive a single test, so tests compare
 * against a value read first rather than against zero.
 */
package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private SensorManager sensors;
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	/** The phone's contacts: a name and a number a row. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, so the caller must ask for exactly two, name
			// then number; the same four rows come back for any URI or selection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张三", "13800138000" });
			cursor.addRow(new Object[] { "李四", "10086" });
			// An empty number and the short 10086 row check that such entries are not passed to
			// the game.
			cursor.addRow(new Object[] { "王五", "" });
			cursor.addRow(new Object[] { "赵六", "+8613912345678" });
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void startGame() {
		// The accelerometer must exist before setup runs the activity through create, start and
		// resume, since the activity registers itself as its listener.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void gameScreenStarts() {
		// After setup the screen is landscape, a wake lock is held, the activity listens to the
		// accelerometer, and the WeChat API is registered under ThirdConfigs.WX_APP_ID.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(sensors).hasListener(activity));
		assertEquals(ThirdConfigs.WX_APP_ID, WXAPIFactory.registeredAppId);
		// The two-character word is masked with one asterisk per character, leaving the third
		// character as it was.
		assertEquals("**好", AppActivity.getFilterWords("外挂好"));
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(sensors).hasListener(activity));
	}

	private void shake(float x, float y) {
		// Builds an accelerometer event with the given x and y and a z of zero, and hands it
		// straight to the activity.
		activity.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
	}

	@Test
	public void shakeTellsTheGameAndVibrates() {
		// The game-side switch and shake counter are static, so the test sets the switch itself
		// and measures the counter as a difference.
		JavaCallCpp.accelerometerEnable = true;
		int before = JavaCallCpp.shakes;
		// x 11 with y -12 passes both axis checks, so a negative axis counts by its size; the game
		// is told once and the phone vibrates for 800 ms.
		shake(11, -12);
		assertEquals(before + 1, JavaCallCpp.shakes);
		assertEquals(800, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void shakeNeedsBothAxesAndTheGamesSwitch() {
		JavaCallCpp.accelerometerEnable = true;
		int before = JavaCallCpp.shakes;
		// x 15 with y 9 fails on y, and x 3 with y 12 fails on x, so both axes must be large at
		// once.
		shake(15, 9);
		shake(3, 12);
		// With the switch off, even x 15, y 15 is ignored: nothing reaches the game and the
		// vibrator stays off.
		JavaCallCpp.accelerometerEnable = false;
		shake(15, 15);
		assertEquals(before, JavaCallCpp.shakes);
		assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void deviceAndBuildFacts() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("864215031234567");
		phone.setSimSerialNumber("89860112345678901234");
		phone.setSubscriberId("460011234567890");
		assertEquals(Build.MODEL, activity.getDediceName());
		// The unique serial is the device id, SIM serial and subscriber id, joined by commas in
		// that order.
		assertEquals("864215031234567,89860112345678901234,460011234567890", activity.getUniqueUserSerial());
		assertEquals(21, activity.getProjectId());
		assertEquals(1001, activity.getDouChannelId());
		assertEquals(7, activity.getPlatformId());
		assertEquals(1, activity.getReleaseMode());
		assertEquals(2, activity.getHaveQQWXLogin());
		assertEquals(1, activity.getShowVersion());
		assertEquals(0, activity.getNeedPopBang());
		assertEquals("1.2.0", activity.getCurrentVersion());
		assertEquals(12, activity.getCurrentVersionCode());
		// A subscriber id starting 46001 gives SIM type 2; simOperatorAndNetworkTypes covers the
		// other prefixes.
		assertEquals(2, activity.getSimTypeId());
		// Under Robolectric's default active network the net type is 0.
		assertEquals(0, activity.getUseNetType());
		assertTrue(activity.getPermission());

		// Opening the camera screen with a user id also stores that id for getUserId; getDir maps
		// 250001 to 2.
		activity.gotoCameraActivity(250001);
		assertEquals(250001, AppActivity.getUserId());
		assertEquals(2, AppActivity.getDir(AppActivity.getUserId()));
		File head = new File(activity.getFilesDir(), "head.png");
		new FileOutputStream(head).close();
		// Returns the file's modification time, or 0 for a path that does not exist.
		assertEquals(head.lastModified(), AppActivity.getFilelastModifiedTime(head.getPath()));
		assertEquals(0, AppActivity.getFilelastModifiedTime(head.getPath() + ".missing"));
		AppActivity.setVedioState(1);
		assertEquals(1, AppActivity.getVedioState());
	}

	@Test
	public void simOperatorAndNetworkTypes() {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Each pair is a subscriber id and the SIM type expected from its prefix: 46000 and 46002
		// give 1, 46003 gives 3, and 31026 gives 0, as does a null id.
		String[][] operators = { { "46000123", "1" }, { "46002123", "1" }, { "46003123", "3" }, { "31026012", "0" } };
		for (String[] operator : operators) {
			phone.setSubscriberId(operator[0]);
			assertEquals(Integer.parseInt(operator[1]), activity.getSimTypeId());
		}
		phone.setSubscriberId(null);
		assertEquals(0, activity.getSimTypeId());

		ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi gives 1, while a Bluetooth network and no active network both give -1.
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, activity.getUseNetType());
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(-1, activity.getUseNetType());
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals(-1, activity.getUseNetType());
	}

	@Test
	public void loginFileStore() throws Exception {
		assertEquals(0, activity.getHasJiamiFile());
		assertEquals("", activity.getLoginJiamiInfo());
		// Saving writes plat7_data_mi.bin in the files directory, and reading it back returns the
		// same text, Chinese characters included.
		activity.saveLoginInfo("{\"uid\":10086,\"token\":\"加密\"}");
		assertEquals(1, activity.getHasJiamiFile());
		assertEquals("{\"uid\":10086,\"token\":\"加密\"}", activity.getLoginJiamiInfo());
		assertTrue(new File(activity.getFilesDir(), "plat7_data_mi.bin").exists());

		// getLoginInfo reads a separate file, plat7_data.bin, returning its raw contents, or an
		// empty string while that file is missing.
		assertEquals("", activity.getLoginInfo());
		FileOutputStream plain = new FileOutputStream(new File(activity.getFilesDir(), "plat7_data.bin"));
		plain.write("uid=10086".getBytes());
		plain.close();
		assertEquals("uid=10086", activity.getLoginInfo());
	}

	@Test
	public void phoneContactsOfElevenDigitsGoToTheGame() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// The entry pushed here does not survive getPhoneContacts, which leaves only two entries.
		JavaCallCpp.pushContact("old", "13000000000");
		AppActivity.getPhoneContacts();
		// Of the four rows, only 13800138000 and +8613912345678 reach the game, in row order;
		// 10086 and the empty number are dropped.
		assertEquals(2, JavaCallCpp.contacts.size());
		assertArrayEquals(new String[] { "张三", "13800138000" }, JavaCallCpp.contacts.get(0));
		assertArrayEquals(new String[] { "赵六", "+8613912345678" }, JavaCallCpp.contacts.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void smsSingleAndMultipart() throws Exception {
		// the phone's SMS service, which long messages are split by
		Class<IInterface> iSms = (Class<IInterface>) Class.forName("com.android.internal.telephony.ISms");
		// Registers a proxy of the hidden ISms interface as the "isms" binder service. asBinder
		// returns a new Binder, boolean methods return false, int methods return 1 and all others
		// return null.
		ShadowServiceManager.addBinderService("isms", iSms, (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(),
				new Class<?>[] { iSms }, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 1 : null));
		// A short message goes out as a single text with a sent intent attached.
		AppActivity.smsSend("10086", "房间号 123456");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("房间号 123456", sms.getLastSentTextMessageParams().getText());
		assertNotNull(sms.getLastSentTextMessageParams().getSentIntent());

		// A 300-character text sent through sendSmsTo arrives as a two-part multipart message
		// whose parts join back into the original.
		String invite = new String(new char[300]).replace('\0', 'a');
		AppActivity.sendSmsTo("13800138000", invite);
		assertEquals("13800138000", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());
		assertEquals(invite, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
	}

	@Test
	public void roomNumberThroughTheClipboard() throws Exception {
		assertEquals("", activity.getCopyRoomNum());
		activity.copyRoomNum(652031);
		assertEquals("652031", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("652031", activity.getCopyRoomNum());
		// Reads the room number again from a thread other than the main thread, which must give
		// the same text; Waits.until polls until the task has run.
		FutureTask<String> fromGameThread = new FutureTask<String>(activity::getCopyRoomNum);
		new Thread(fromGameThread).start();
		Waits.until(fromGameThread::isDone);
		assertEquals("652031", fromGameThread.get());
	}

	@Test
	public void chatWordsFilter() {
		// Clean text passes unchanged. Each blocked word has every character replaced by one
		// asterisk, so words of two, three and four characters become **, *** and ****. A word
		// that appears twice is masked both times.
		assertEquals("今天手气不错", AppActivity.getFilterWords("今天手气不错"));
		assertEquals("你个**，开*** what the ****", AppActivity.getFilterWords("你个傻逼，开操你妈 what the fuck"));
		assertEquals("****", AppActivity.getFilterWords("外挂外挂"));
	}

	@Test
	public void waitingDialogTipsAndLoginTimeout() throws Exception {
		activity.showWaitingDialog();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThirdProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.showToastTips("网络不给力");
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());

		// Arming resume type 2 and then pausing and resuming starts the timeout. When it fires,
		// the type 2 toast appears and the waiting dialog is dismissed.
		activity.setResumeFlag(true, 2);
		controller.pause().resume();
		Waits.until(() -> "微信登录超时".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeoutToastOfEachResumeType() {
		// Expected toast for each resume type, indexed by type; type 0 shows none.
		String[] toasts = { null, "qq登录超时", "微信登录超时", "qq邀请超时", "微信邀请超时" };
		for (int type = 0; type < toasts.length; type++) {
			ShadowToast.reset();
			activity.setResumeFlag(true, type);
			// Sends the timeout message directly and runs the main looper, so no real wait is
			// needed.
			activity.mhandler.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts[type], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void noTimeoutAfterStopTimer() throws Exception {
		activity.setResumeFlag(true, 1);
		controller.pause().resume();
		// Stopping the timer right after resume must cancel the timeout. The real 15.5 s sleep and
		// the looper idle give any pending message time to run, and none may show a toast.
		activity.stopTimer();
		Thread.sleep(15500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void validUserRecorded() {
		activity.gotoCameraActivity(10086);
		// Marks the current user, 10086 from gotoCameraActivity, as valid under its id in the
		// valid_user preferences.
		activity.recordValidUser();
		assertTrue(activity.getSharedPreferences("valid_user", Context.MODE_PRIVATE).getBoolean("10086", false));
	}
}
