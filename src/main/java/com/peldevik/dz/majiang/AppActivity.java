/*
 * Hosts the Cocos2d-x game view and serves as the Java side for native calls. Static methods such
 * as getAppActivity, getFilterWords and getPhoneContacts reach the single live instance stored in
 * onCreate. Instance methods read manifest meta-data flags, package version, telephony and network
 * state, the clipboard and per-platform login files. Between onResume and onPause the activity
 * holds a screen wake lock and an accelerometer listener, and a strong shake is reported to
 * JavaCallCpp. registerNotification schedules two repeating alarms on a background thread, and
 * setResumeFlag must be called before onResume for the 15-second timeout toast to be armed.
 */
package com.peldevik.dz.majiang;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("NewApi") public class AppActivity extends Cocos2dxActivity implements SensorEventListener{
    public static final String LOG_TAG = "Demo";
    private static AppActivity instance = null;
    /**
     * Only stored by setVedioState and returned by getVedioState; nothing else in this class reads
     * it.
     */
    private static int mShowVedio = 0;
    /**
     * Static so the static getUserId works without an instance; written by registerNotification
     * and gotoCameraActivity, and copied into the "push_userId" preferences by doRegisterAlarm.
     */
    private static int userId = 0;

    private SharedPreferences sp;
    /**
     * The column order fixes the cursor indexes in getPhoneContacts: 0 is the display name and 1
     * is the number.
     */
    private static final String[] PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}; 
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the repeat period of the daily notify alarm.
     */
    private static final int INTERVAL_24_HOURS = 24 * 60 * 60 * 1000;
    
    static {
        // Runs once when the class loads, before any instance exists; if the native library is
        // missing, loading throws UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("YvImSdk");
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Requests an RGB 5-6-5 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
    	// stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
        return glSurfaceView;
    }
    
    @Override
	public void init() {
    	DouzhiUtils.DebugLog("AppActivity：init!");
    	
    	super.init();
    	
    }
    
    private boolean isFirstLogin = false;
	private boolean isOnLoginResume = false;
    private int resumeType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	DouzhiUtils.DebugLog("AppActivity：onCreate");
        super.onCreate(savedInstanceState);
        
        // Created once here, acquired in onResume and released in onPause, so the screen stays
        // bright only while the activity is in the foreground.
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "MyActivity");
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // Forces landscape whenever the manifest or intent asked for anything else.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
       
    	// Must be set before CmgeSdkHelper.init receives it; every static method in this class
    	// dereferences instance, so those methods rely on onCreate having run.
    	instance = this;

    	progressDilog=new ThirdProgressDialog(this);
    	CmgeSdkHelper.getInstance().init(instance);
    	

    	
    	isFirstLogin = true;

		// Built once per activity; getFilterWords reaches it through instance.
		wordsFilterUtil = new TexasWordsFilter(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
    	DouzhiUtils.DebugLog("AppActivity：onResume");
        super.onResume();
        
        // Each acquire is paired with the release in onPause; wake locks are reference counted by
        // default, so an unpaired acquire would keep the screen on.
        wakeLock.acquire();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if(isFirstLogin)
        {
        	isFirstLogin = false; 
        }
        
		// Only armed after setResumeFlag(true, type). stopTimer cancels any earlier timer first,
		// so at most one 15000 ms timeout is pending. When it fires, it posts message 1 so that
		// the toast and dialog work runs on the main thread.
		if(isOnLoginResume){
			stopTimer();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mhandler.sendEmptyMessage(1);
				}
			}, 15000);
		}

    }
	
	/**
	 * Replaced on each armed resume. A cancelled Timer cannot be rescheduled, which is why
	 * onResume creates a new one.
	 */
	Timer timer;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and dialogs. For message 1, resumeType 1 to 4 selects a login or invite
	 * timeout text, any other type shows no toast, and the waiting dialog is dismissed in every
	 * case.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(resumeType == 1){
					Toast.makeText(AppActivity.this, "qq登录超时", Toast.LENGTH_SHORT).show();
				}else if(resumeType == 2){
					Toast.makeText(AppActivity.this, "微信登录超时", Toast.LENGTH_SHORT).show();
				}else if(resumeType == 3){
					Toast.makeText(AppActivity.this, "qq邀请超时", Toast.LENGTH_SHORT).show();
				}else if(resumeType == 4){
					Toast.makeText(AppActivity.this, "微信邀请超时", Toast.LENGTH_SHORT).show();
				}
				AppActivity.this.dismissWaitingDialog();
				break;
			default:
				break;
			}
		};
	};
    
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    @Override
    protected void onPause() {
    	DouzhiUtils.DebugLog("AppActivity：onPause");
        super.onPause();
        // Matches the acquire in onResume; skipping it would leave the screen held on after the
        // activity leaves the foreground.
        wakeLock.release();
        try {
        // The listener was registered in onResume with this activity as the callback, so this
        // stops onSensorChanged while paused.
        sensorManager.unregisterListener(this);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy(){
    	DouzhiUtils.DebugLog("AppActivity：onDestroy");
        System.exit(0);
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	DouzhiUtils.DebugLog("AppActivity：onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     *注册通知
     */
    public void registerNotification(int _userId) {
    	// Stores the id at once. The three steps then run in order off the main thread, because
    	// each one commits to the "push_userId" preferences synchronously.
    	DouzhiUtils.DebugLog("registerNotification:" + _userId);
		userId = _userId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				renewLastLogin();
				doRegisterAlarm();	
				registerNotifyAlarm();
			}
		}).start();
	}
    
    private void doRegisterAlarm() {
		// The sp field is reassigned on every call. commit writes synchronously, which is
		// acceptable because this runs on the background thread.
		sp = getSharedPreferences("push_userId", Context.MODE_PRIVATE);
		
		sp.edit().putString("userId", String.valueOf(userId)).commit();
		// Reads the interval in hours, defaulting to 1 when the key is absent; nothing in this
		// class writes "interval".
		registerAlarm(sp.getInt("interval", 1));
	}
	@SuppressLint("SimpleDateFormat")
	private void renewLastLogin() {
		// Stores today's local date as a year-month-day string under "lastLoginDate", overwriting
		// the previous value.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String date = sDateFormat.format(curDate);
		sp = getSharedPreferences("push_userId", Context.MODE_PRIVATE);
		sp.edit().putString("lastLoginDate", date).commit();
	}

	private void registerAlarm(int interval) {
		// Targets PushReceiver with an explicit intent. With request code 0 and
		// FLAG_UPDATE_CURRENT, every call yields the same PendingIntent identity, so cancel
		// removes the earlier alarm before it is replaced. The first fire is immediate on the
		// elapsed-time clock, then repeats every interval × 3,600,000 ms; for example, interval 1
		// gives 3,600,000 ms.
		DouzhiUtils.DebugLog("registerAlarm");
		AlarmManager mAlarmMger = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent(this, PushReceiver.class);
		mIntent.setAction("com.peldevik.gplay.texas.conn.alarm.action");
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent
		mAlarmMger.cancel(mPendingIntent);
		mAlarmMger.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval*60*60*1000, mPendingIntent);
	}
	
	/**
	 * 注册通知的Alarm
	 */
	private void registerNotifyAlarm() {
		// Schedules a daily wake-up broadcast at 12:05:00.000 in local time, using an intent that
		// carries only an action string.
		DouzhiUtils.DebugLog("registerNotifyAlarm-xx");
		AlarmManager mAlarmMger = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent("com.peldevik.gplay.texas.conn.notify.action");
		// FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, and the following
		// cancel also clears its alarm, so repeated calls leave exactly one daily alarm.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0,
				mIntent, PendingIntent.FLAG_CANCEL_CURRENT);// 创建PendingIntent
		mAlarmMger.cancel(mPendingIntent);
		Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.set(Calendar.HOUR_OF_DAY, 12);
		mCalendar.set(Calendar.MINUTE, 5);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		// Example: called at 15:00, today's 12:05 is already past, so the first trigger moves to
		// 12:05 tomorrow; called at 09:00, it fires today.
		if(mCalendar.getTimeInMillis() < System.currentTimeMillis()){
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC_WAKEUP follows the wall clock and wakes the device, so the time of day stays fixed
		// however long the device has been up.
		mAlarmMger.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), INTERVAL_24_HOURS, mPendingIntent);// 设置重复闹钟
	}

	public void recordValidUser(){
		CmgeSdkHelper.getInstance().recordValidUser();
	}
	/**
	 * Returns the same reference as getAppActivity, typed as Object; it is null until onCreate has
	 * run.
	 */
	public static Object getInstance(){
		return AppActivity.instance;
	}
	
	private TexasWordsFilter wordsFilterUtil;
	
	public static AppActivity getAppActivity()
	{
		return instance;
	}
	
	public TexasWordsFilter getWordsFilter(){
		return wordsFilterUtil;
	}
	
	public static String getFilterWords(String info)
	{
		// Chains through instance and the filter built in onCreate, so it needs the activity to
		// have been created first.
		return AppActivity.getAppActivity().getWordsFilter().getFilterString(info);
	}
	
	public static int getUserId(){
		return userId;
	}
	
	public static void setVedioState(int vedio)
	{
		mShowVedio = vedio;
	}
	
	public static void getPhoneContacts() {
	    // Empties the native contact list first, so a null cursor leaves that list empty rather
	    // than stale.
	    JavaCallCpp.clearContact();
	    // 得到ContentResolver对象  
	    ContentResolver cr = instance.getContentResolver();  
	    // 取得电话本中开始一项的光标  
	    
	    Cursor cursor = cr.query(Phone.CONTENT_URI, 
	    		PHONES_PROJECTION, null, null, null); 
	    if (cursor != null) {
	    
	    final int PHONES_DISPLAY_NAME_INDEX = 0;  
	    final int PHONES_NUMBER_INDEX  = 1;
	    
	    	// Each row is one phone number, so a contact with several numbers is pushed once per
	    	// qualifying number.
	    	while (cursor.moveToNext()) {
	    		// 取得电话号码(可能存在多个号码)  
	    		String strPhoneNumber = cursor.getString(PHONES_NUMBER_INDEX); 
  		
	    		if(TextUtils.isEmpty(strPhoneNumber)){
	    			continue;
	    		}
	    		// length counts every character, including spaces, dashes or a plus sign; for
	    		// example, a 10-character string is skipped while any 11-character one is pushed.
	    		if(strPhoneNumber.length() < 11){
	    			continue;
	    		}
	    		// 取得联系人名字 
	    		String strPhoneName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
	    		JavaCallCpp.pushContact(strPhoneName, strPhoneNumber);
	    	}
	    	cursor.close();
	    }
	}
	
    public static void smsSend(String phone, String message) {  
        // Sends the text as a single SMS. The sent-status PendingIntent wraps an empty Intent, and
        // no delivery intent is given.
        PendingIntent pi = PendingIntent.getActivity(instance, 0,  
            new Intent(), 0);  
          
        SmsManager sms = SmsManager.getDefault();   
        sms.sendTextMessage(phone, null, message, pi, null);  
    } 
	
	public static int getVedioState()
	{
		return mShowVedio;
	}
	
	public static void sendSmsTo(String phoneNumber, String string){
		SmsManager manage = SmsManager.getDefault();
		// divideMessage splits text that is too long for one SMS into parts, which are sent as one
		// multipart message with no status callbacks.
		ArrayList<String> all = manage.divideMessage(string);
		manage.sendMultipartTextMessage(phoneNumber, null, all, null, null);
	}
	
    private ThirdProgressDialog progressDilog;
    /**
     * Written by the clipboard read inside getCopyRoomNum and returned afterwards; it is a field
     * so that the runnable can assign it.
     */
    String s_RoomNum;
    String s_Name;
    String s_PictureUrl;
    String s_Description;
    String s_Caption;
    String s_LinkUrl;
    

	SensorManager sensorManager = null;
	Vibrator vibrator = null;
	
    public String getDediceName() 
    {
        return android.os.Build.MODEL;
    }
    
    public String getUniqueUserSerial(){
    	// Joins three telephony identifiers with commas. A null identifier appears as the text
    	// "null" through string concatenation, and any exception, such as a missing permission,
    	// yields an empty string.
    	String UniqueSerial = "";
    	try{
    		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
    		String imei = tm.getDeviceId();
    		String simSerial = tm.getSimSerialNumber();
    		String imsi = tm.getSubscriberId();
    		UniqueSerial = imei + "," + simSerial + "," + imsi;
    		
    		DouzhiUtils.DebugLog("imei : " + imei);
    		DouzhiUtils.DebugLog("simSerial : " + simSerial);
    		DouzhiUtils.DebugLog("imsi : " + imsi);
    	}catch(Exception e){
    		UniqueSerial = "";
    	}
    	return UniqueSerial;
    }
    
    /**
     * Reads the same "PROJECT_ID" key as getProjectId, so the two always return the same value.
     */
    public int getDouGameId(){
    	int projectId = 0;
		try {
			// Every meta-data getter below follows this pattern: an absent key yields 0, and
			// NameNotFoundException is the only exception caught, also leaving 0.
			projectId = this.getPackageManager().getApplicationInfo(
							this.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getInt("PROJECT_ID", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return projectId;
    }
    
    public int getProjectId(){
    	int projectId = 0;
		try {
			projectId = this.getPackageManager().getApplicationInfo(
							this.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getInt("PROJECT_ID", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return projectId;
	}
    
	public int getDouChannelId() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
							this.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getInt("DOU_CHANNEL_ID", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}
    
	public int getPlatformId() {
		int supId = 0;
		// The value also names the login files, so saveLoginInfo, getLoginJiamiInfo and
		// getHasJiamiFile all depend on it staying stable.
		try {
			supId = this.getPackageManager().getApplicationInfo(
							this.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getInt("DZ_PLATFORM_ID", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}

	public int getReleaseMode() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_TEXAS_RELEASE", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}
    
	public int getNeedSdkInit() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_NEED_INIT", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}
    
	public int getNeedSdkLogin() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_NEED_LOGIN", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}
    
	public int getNeedStringFee() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_NEED_STRING_FEE", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}

	public int getNeedSetFee() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_NEED_SET_FEE", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}
    
	public int getNeedExit() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_NEED_EXIT", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}

	public int getHaveQQWXLogin() {
		int supId = 0;
		try {
			supId = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_QQ_WEIXIN_LOGIN", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return supId;
	}

	public int getNeedPopBang() {
		int isbang = 0;
		try {
			isbang = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SDK_POP_BANG", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isbang;
	}

	public int getShowVersion() {
		int isbang = 0;
		try {
			isbang = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("DZ_SHOW_VERSION", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isbang;
	}

	public String getCurrentVersion() {
		// Returns null when the package lookup fails and the literal text "null" when versionName
		// is unset, so callers can tell the two cases apart.
		String version = null;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.versionName == null) {
					version = "null";
				} else {
					version = pi.versionName;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Falls back to 0 when the package lookup fails.
	 */
	public int getCurrentVersionCode(){
		int versionCode = 0;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				versionCode = pi.versionCode;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Maps the start of the subscriber id to type 1, 2 or 3. A null id or any other prefix gives
	 * 0; for example, an id beginning "46002" gives 1.
	 */
	public int getSimTypeId() {
		int simType = 0;
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				simType = 1;
			} else if (imsi.startsWith("46001")) {
				simType = 2;
			} else if (imsi.startsWith("46003")) {
				simType = 3;
			} else {
				simType = 0;
			}
		}
		return simType;
	}

	/**
	 * Returns 1 for Wi-Fi, 0 for mobile, and -1 when there is no active network or it is of
	 * another type.
	 */
	public int getUseNetType() {
		int netState = 0;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// 没有任何网络
		if (networkInfo == null) {
			netState = -1;
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				netState = 1;
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				netState = 0;
			} else {
				netState = -1;
			}
		}
		return netState;
	}
	

	/**
	 * Does nothing when getLoginPath returns null. Otherwise it overwrites
	 * "plat<platformId>_data_mi.bin" in that directory; for example, platform 3 writes
	 * "plat3_data_mi.bin". getBytes uses the default charset.
	 */
	public void saveLoginInfo(String infoString) {
		String filePath = DouzhiUtils.getLoginPath();
		if(filePath != null){
			
			byte[] bytes = infoString.getBytes();

			try {
				String platBin = "plat" + getPlatformId() + "_data_mi.bin";
				File infoFile = new File(filePath + platBin);
				FileOutputStream fos = new FileOutputStream(infoFile);
				try {
					fos.write(bytes, 0, bytes.length);
				} finally {
					fos.close();// 关闭输出流
				}
			} catch (FileNotFoundException fnfE) {
				fnfE.printStackTrace();
			} catch (IOException ioE) {
				ioE.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the file written by saveLoginInfo in 1024-byte chunks. A missing file or a read error
	 * returns an empty string, and toString decodes with the same default charset that
	 * saveLoginInfo encoded with.
	 */
	public String getLoginJiamiInfo(){
		String loginInfo = "";
		String filePath = DouzhiUtils.getLoginPath();
		try{
			String platBin = "plat" + getPlatformId() + "_data_mi.bin";
			File file = new File(filePath+platBin);
		
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1; 
			try {
				while ((length = inStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
				bos.close();
			} finally {
				inStream.close();
			}
				
			loginInfo = bos.toString();
		}catch(FileNotFoundException e){
				
		}catch(IOException e){
									
		}
		return loginInfo;
	}	
	
	/**
	 * Checks only whether the file exists, not its content; 1 means present.
	 */
	public int getHasJiamiFile() {
		String filePath = DouzhiUtils.getLoginPath();
		String platBin = "plat" + getPlatformId() + "_data_mi.bin";
		File file = new File(filePath+platBin);
		if(!file.exists()){
			return 0;		
		}else{
			return 1;		
		}
	}
	
	/**
	 * Reads "plat<platformId>_data.bin", a different name from the one saveLoginInfo writes, and
	 * returns an empty string when that file is missing.
	 */
	public String getLoginInfo() {
		String loginInfo = "";
		String filePath = DouzhiUtils.getLoginPath();
		try{
			String platBin = "plat" + getPlatformId() + "_data.bin";
			File file = new File(filePath+platBin);
		
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1; 
			try {
				while ((length = inStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
				bos.close();
			} finally {
				inStream.close();
			}
				
			loginInfo = bos.toString();
		}catch(FileNotFoundException e){
				
		}catch(IOException e){
									
		}
		return loginInfo;

	}
	
	/**
	 * Sets the static userId before UserInfoActivity starts, then always returns null.
	 */
	public Object gotoCameraActivity(int _userId){
		userId = _userId;
		Intent in = new Intent(getContext(), UserInfoActivity.class);
		getContext().startActivity(in);
		return null;
	}
	
	
    public void copyRoomNum(final int roomNum){
        // Posts the clipboard write to the UI thread and returns immediately, so the clip may not
        // be set yet when the caller continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            	// 将文本内容放到系统剪贴板里。
            	cm.setPrimaryClip(ClipData.newPlainText(null, ""+roomNum));
            }
        });
    }
    
    public String getCopyRoomNum(){
    	
    	// Reset first so that an empty clipboard or non-plain-text content returns "" rather than
    	// an earlier value.
    	s_RoomNum = "";
    	
        FutureTask<Void> read = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            	ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            	// 判断 剪切版中 是否有内容
            	if(cm.hasPrimaryClip() && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            	ClipData cdata = cm.getPrimaryClip();
            	ClipData.Item item = cdata.getItemAt(0);
            	s_RoomNum = item.getText().toString();
            	}
            }
        }, null);
        // Runs the read on the UI thread and waits on get. When called from the UI thread itself,
        // runOnUiThread runs the task at once, so get does not block. An exception inside the task
        // surfaces from get, is printed, and s_RoomNum stays "".
        runOnUiThread(read);
        try {
        	read.get();// 等UI线程读完剪贴板
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return s_RoomNum;
    }
	public static void installApkFile(String url) {
		// The file name comes from UpdateHelper.getApkFileName(url) inside the apk directory, so
		// the download step must have used the same naming.
		String fileName = DouzhiUtils.getApkPath() + UpdateHelper.getApkFileName(url);
		File file = new File(fileName);
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the installer start even when getContext is not an activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 跳入新的栈中
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		getContext().startActivity(intent);
	}
	
	 public boolean getPermission(){
	        // The returned result depends only on the package-level check below; ret from
	        // checkCallingPermission is only logged.
	        int ret = getApplicationContext().checkCallingPermission("android.permission.RECORD_AUDIO");
	        int permission = this.getPackageManager().checkPermission("android.permission.RECORD_AUDIO",getPackageName());  

	        if(permission == PackageManager.PERMISSION_GRANTED) {  
	          DouzhiUtils.DebugLog("PERMISSION_GRANTED"+ret);
	          return true;
	        }  
	        else {  
	        	DouzhiUtils.DebugLog("NOT PERMISSION_GRANTED"+ret);
	            return false;
	        }  
	 }
	 
		/**
		 * Buckets ids in blocks of 100,000. Example: for 250,000, edges 100,000 and 200,000 are
		 * not above it, 300,000 is, so it returns 2; ids 0 to 99,999 and negative ids return 0.
		 */
		public static int getDir(int userId) {
			int dir = 0;

		  for (int i = 0;i < 200000; i++) {
			  long edge = (i+1)*100000;
			if (userId < edge) {
				dir = i;
				break;
			}
		 }

			return dir;
		}

		/**
		 * Returns 0 when the path does not exist; otherwise returns the file's modification time
		 * in milliseconds since the epoch.
		 */
		public static long getFilelastModifiedTime(String pth) {
			long lastModified = 0;
			File headFile = new File(pth);
			if(headFile.exists()){
				lastModified = headFile.lastModified();
			}
			return lastModified;
		}
		
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Counts as a shake only when x and y are both at least 10 at once. Gravity alone gives
		// about 9.8 on a single axis, so the device must move; for example, x = 12 and y = -11
		// triggers, while x = 12 and y = 3 does not.
		final int sensorType = event.sensor.getType();
		//把各方向的建值取出 
		final float[] values = event.values;
		float x = values[0];
		float y = values[1];
		//传感器信息改变时执行该方法  
		if(sensorType == Sensor.TYPE_ACCELEROMETER){ 
			//判断是否达到了特定阈值
			int value = 10;				
			if(Math.abs(x)>=value&&Math.abs(y)>=value){//当x轴和y轴重力感应都达到阈值时，执行方法
				// Acts only while the native side enables shake detection, then reports the shake
				// and vibrates for 800 ms; each qualifying reading repeats this.
				if(JavaCallCpp.getAccelerometerEnable()){
					JavaCallCpp.setHasAccelerometer();
					vibrator.vibrate( 800 );
				}
			} 
		}
	}
	

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d(LOG_TAG, "onActivityResult");
    }
    
    @Override
    protected void onNewIntent(final Intent intent)
    {
    	super.onNewIntent(intent);
    	super.onNewIntent(intent);
    }
    
	public void showToastTips(String tips){
		Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
	}

	public void showDiffLogin(){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
	}

	
	public void showWaitingDialog(){
		// The dialog is created in onCreate, and the null check covers calls that arrive before
		// that.
		if(progressDilog!=null){
			progressDilog.show();
		}
	}
	
	public void dismissWaitingDialog(){
		if(progressDilog!=null){
			progressDilog.dismiss();
		}
	}

	enum handtype{
		HAND_SHOW_DRAGON,
		HAND_HIDE_DRAGON,
	}
	/**
	 * Both values take effect at the next onResume: isResume arms the 15-second timeout, and
	 * resumeType 1 to 4 chooses the toast text in mhandler.
	 */
	public void setResumeFlag(boolean isResume, int resumeType) {
		this.isOnLoginResume = isResume;
		this.resumeType = resumeType;
	}

	public void stopTimer() {
		// Cancels pending and future tasks but keeps the reference, which cannot be scheduled
		// again, so onResume always builds a new Timer.
		if(timer != null){
			timer.cancel();
		}
	}
	
}
