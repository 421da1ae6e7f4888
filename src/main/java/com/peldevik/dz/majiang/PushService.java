/*
 * Background service that, when started by PushReceiver, reports device and app details to a push
 * endpoint with an HTTP GET and may show a notification built from the JSON reply. Each start
 * action runs the request on a new thread. That thread hands results back through mHandler, which
 * runs on the main thread and either shows the notification or broadcasts the stop action so that
 * PushReceiver stops this service. Most paths end by queueing that stop message. Several checks
 * (app in foreground, login today, user ID 0) queue it as a side effect before any request is
 * made.
 */
package com.peldevik.dz.majiang;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.peldevik.dz.klmj.zy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service{
	
	//消息类标示自己的ID
	private static final int MSG_STOP_SERVICE = 1;
	private static final int MSG_SHOW_NOTIFICATION = 2;
	
	//服务上下文，供后台线程检测网络使用
	public static Context mContext = null;
	private Handler mHandler = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		DouzhiUtils.DebugLog("onCreate!!");
		
		// A Handler built here uses the looper of the thread running onCreate, the main thread, so
		// notifications and the stop broadcast run there even when worker threads queue the
		// messages. Messages are handled in the order they are sent, so a notification queued
		// before a stop message is shown first.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == MSG_STOP_SERVICE){
					sendBroadcastToStopService();
					return true;
				}
				else if(msg.what == MSG_SHOW_NOTIFICATION){
					// These bundle keys must match the ones filled in by getShowInfo and
					// sendDefaultNotification.
					Bundle data = msg.getData();
					String notificationMsg = data.getString("notificationMsg");
					String eventInfoTitle = data.getString("eventInfoTitle");
					String eventInfoContent = data.getString("eventInfoContent");
					String url = data.getString("url");
					int type = data.getInt("type");
					showNotification(notificationMsg, eventInfoTitle, eventInfoContent, url, type);
					return true;
				}
				return false;
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A restarted service may receive a null intent; with no action, nothing is done.
		String action = intent != null ? intent.getAction() : null;
		if(action != null) {
			DouzhiUtils.DebugLog("onStart action : " + action);
			// Alarm path: only when the app is not in front, report with mode 1, which adds no
			// mode parameter to the query.
			if(PushReceiver.ALARM_ACTION.equals(action)) {
				if(!isRunningForeground()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
								requestNotificationInfo(getAppId(), getSavedUserId(), getUniqueId(), getNetType(), getGameVersion(),
										getChannelId(), getPlatformId(), getResolution(), getMod(), getSysVersion(), 1);
						}
					}).start();//访问消息接口
				}
			}
			else if(PushReceiver.ALARM_LACAL_NOTIFY.equals(action)) {
				// Daily path: skipped when today's login date is stored or the app is in front,
				// and both checks queue a stop themselves when true. When offline, a fixed
				// notification is queued ahead of the stop instead of making a request.
				if(!todayHasLogin() && !isRunningForeground()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!isNetworkConnected(mContext)) {
								sendDefaultNotification();
								mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
							}
							else
								requestNotificationInfo(getAppId(), getSavedUserId(), getUniqueId(), getNetType(), getGameVersion(),
										getChannelId(), getPlatformId(), getResolution(), getMod(), getSysVersion(), 2);
						}
					}).start();//访问消息接口
				}
			}
			else if(PushReceiver.APP_EXIT_NOTIFY.equals(action)){
				// The exit path runs whatever the foreground state; mode 3 sends the report
				// without reading the reply and then stops the service.
				new Thread(new Runnable() {
					@Override
					public void run() {
						//上报退出，然后停止服务
						requestNotificationInfo(getAppId(), getSavedUserId(), getUniqueId(), getNetType(), getGameVersion(),
								getChannelId(), getPlatformId(), getResolution(), getMod(), getSysVersion(), 3);
					}
				}).start();
			}
		}
	}

	/**
	 * Only availability is checked here, while PushReceiver also requires isConnected; a null
	 * context counts as offline.
	 */
	public boolean isNetworkConnected(Context context){
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo != null){
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	@SuppressLint("SimpleDateFormat")
	private boolean todayHasLogin() {
		// Reads lastLoginDate from the push_userId preferences, which this class does not write.
		// The default has eight characters and a yyyy-MM-dd date has ten, so a missing entry never
		// matches today. A match queues a stop message as a side effect.
		SharedPreferences sp = getSharedPreferences("push_userId", Context.MODE_PRIVATE);
      String lastLoginDate = sp.getString("lastLoginDate", "00-00-00");
      SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
      Date curDate = new Date(System.currentTimeMillis());
      String curDateString = sDateFormat.format(curDate);
      DouzhiUtils.DebugLog("lastLoginDate : " + lastLoginDate);
      if(curDateString.equals(lastLoginDate)) {
    	  DouzhiUtils.DebugLog("Today have login!");
    	  mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
      	  return true;
      }
      return false;
	}
	
	//[code]用于发送广播给BroadcastReceiver停止Service
	private void sendBroadcastToStopService(){
		// Explicit target PushReceiver, whose STOP_SERVICE_ACTION branch calls stopService; every
		// stop message ends the service through this broadcast.
		Intent intent = new Intent(PushService.this,PushReceiver.class);
		intent.setAction(PushReceiver.STOP_SERVICE_ACTION);//对应广播接收者的标识
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		DouzhiUtils.DebugLog("--PushService onDestroy!!!");
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	//显示通知
	private void showNotification(String notificationMsg, String eventInfoTitle, String eventInfoContent, String url, int type){
		//判断是否是在前台运行，如果不在前台就显示通知
		if(!isRunningForeground()) {
			NotificationManager mNotifiMger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification mNotification = new Notification(R.drawable.ic_launcher, notificationMsg, System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动消失
			mNotification.defaults |= Notification.DEFAULT_SOUND;//铃声
			
			Intent notificationIntent = null;
			// Type 0 relaunches the app's own launcher activity, and type 1 opens the url in a
			// browsable activity.
			if(type == 0)
			{
				notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else if(type == 1)
			{
				notificationIntent = new  Intent(Intent.ACTION_VIEW);
				notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				notificationIntent.setData(Uri. parse(url));
			}
			// The request code and the notification ID are both R.string.app_name, so each new
			// notification replaces the previous one, and FLAG_UPDATE_CURRENT refreshes its
			// pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(this, eventInfoTitle, eventInfoContent, contentIntent);
			mNotifiMger.notify(R.string.app_name, mNotification);
		}
	}
	
	//请求推送信息
	private void requestNotificationInfo(String appId, String userId, String devId, String network, String ver,
			String cid, String pid, String scr, String mod, String sysver, int mode) {
		DouzhiUtils.DebugLog("userId : " + userId);
		// A user ID of 0, which is also the default when none is saved, stops the service without
		// any request; the ID must parse as an integer.
		if(Integer.valueOf(userId).intValue() == 0)
			mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
		else {
		String subUrl = "/push/pushcheck";
		String urlBase = "";
		// Release mode 1 from the meta-data picks the first base URL; any other value, including
		// the default 0, picks the second.
		if (getReleaseMode() == 1) {
			urlBase = "https://push.example:58082";
		} else
			urlBase = "https://203.0.113.38:58082";
		String url = "";
		String values = "";
		// Mode 1 adds no mode parameter, and mode 2 appends mode=daily. Any other mode appends
		// mode=exit and takes the fire-and-forget branch below. Only ver, mod and sysver are
		// URL-encoded; the other values go in as they are.
		if(mode == 1)
			values= String.format("appId=%s&userId=%s&devId=%s&network=%s&ver=%s&cid=%s&pid=%s&scr=%s&mod=%s&sysver=%s",
					appId, userId, devId, network, URLEncoder.encode(ver), cid, pid, scr, URLEncoder.encode(mod), URLEncoder.encode(sysver));
		else if(mode == 2)
			values = String.format("appId=%s&userId=%s&devId=%s&network=%s&ver=%s&cid=%s&pid=%s&scr=%s&mod=%s&sysver=%s&mode=daily",
					appId, userId, devId, network, URLEncoder.encode(ver), cid, pid, scr, URLEncoder.encode(mod), URLEncoder.encode(sysver));
		else{
			values= String.format("appId=%s&userId=%s&devId=%s&network=%s&ver=%s&cid=%s&pid=%s&scr=%s&mod=%s&sysver=%s&mode=exit",
					appId, userId, devId, network, URLEncoder.encode(ver), cid, pid, scr, URLEncoder.encode(mod), URLEncoder.encode(sysver));
			// Exit branch: the response is ignored, the client is shut down, and a stop is queued
			// whether or not the call failed; on failure the catch queues one more.
			url = String.format("%s?%s", urlBase + subUrl, values);
			HttpClient mClient = new DefaultHttpClient();
	        HttpGet mGet = null;
			try {
				mGet = new HttpGet(url);
				mClient.execute(mGet);
				DouzhiUtils.DebugLog("DefaultHttpClient end !!!");
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
				e.printStackTrace();
			}
			mClient.getConnectionManager().shutdown();
			mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
			return;
		}
		url = String.format("%s?%s", urlBase + subUrl, values);
		HttpClient mClient = new DefaultHttpClient();
        HttpGet mGet = new HttpGet(url);
		try {
			// Only a 200 reply is parsed. disposeResponse may queue a notification message, and
			// the handler processes it before the stop queued right after it.
			HttpResponse response = mClient.execute(mGet);
			DouzhiUtils.DebugLog("response->" + response.toString() + ",code:" + response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() == 200){
				disposeResponse(response);
				mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
			}else
				mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
		}catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
			e.printStackTrace();
		}
		// Each request builds its own client, so it is shut down after both success and failure.
		mClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Reads the whole body into one string, joining lines without separators, and passes it to
	 * getShowInfo; read errors are logged and nothing is shown.
	 */
	private void disposeResponse(HttpResponse response) {
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            HttpEntity entity = response.getEntity();
            isr = new InputStreamReader(entity.getContent());
            br = new BufferedReader(isr);
            String line = null;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            getShowInfo(sb.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getShowInfo(String info){
    	DouzhiUtils.DebugLog("--info->" + info);
    	// An empty body means there is nothing to show; the caller still queues the stop.
    	if(info == null || info.equals(""))
    		return;
    	String notificationMsg = "";
    	String eventInfoTitle = "";
    	String eventInfoContent =  "";
    	String url = "";
    	int interval = 3;
    	int type = 0;
    	try {
			// For missing keys, optString yields an empty string and optInt yields 0, so absent
			// fields fall through to the emptiness check below; if parsing fails, the strings also
			// stay empty.
			JSONObject obj = new JSONObject(info);
			type = obj.optInt("type");
			notificationMsg = obj.optString("hint");
			eventInfoTitle = obj.optString("title");
			eventInfoContent = obj.optString("text");
			url = obj.optString("url");
			interval = obj.optInt("interval");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// All four texts, url included, must be non-empty even for type 0, which does not use the
    	// url. Because of this early return, the default interval of 3 is never saved, and a reply
    	// without an interval saves 0.
    	if(notificationMsg.equals("") || eventInfoTitle.equals("") || eventInfoContent.equals("") || url.equals("")) {
    		return;
    	}
        // Stored under interval in push_userId; nothing in this class reads it back.
        saveInterval(interval);
        
        Bundle bundle = new Bundle();
        bundle.putString("notificationMsg", notificationMsg);
        bundle.putString("eventInfoTitle", eventInfoTitle);
        bundle.putString("eventInfoContent", eventInfoContent);
        bundle.putString("url", url);
        bundle.putInt("type", type);
        
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_NOTIFICATION;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Used only on the daily path when offline. Type 0 makes the notification open the app, so the
     * empty url is never parsed.
     */
    private void sendDefaultNotification() {
    	Bundle bundle = new Bundle();
        bundle.putString("notificationMsg", "Bonus Coins!");
        bundle.putString("eventInfoTitle", "Bonus Coins!");
        bundle.putString("eventInfoContent", "Claim FREE Bonus Coins NOW!");
        bundle.putString("url", "");
        bundle.putInt("type", 0);
        
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_NOTIFICATION;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private String getAppId(){
		String id = "";
		ApplicationInfo application;
		try {
		  // Reads DZ_PLATFORM_ID, the same meta-data key as getPlatformIdNumber, but casts the
		  // value to Integer, so it must be declared as an integer.
		  application = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		  if(application != null){
		  Object _id = application.metaData.get("DZ_PLATFORM_ID");
		  id = String.valueOf(((Integer)_id).intValue());
		  }
		} catch (NameNotFoundException e) {
		  e.printStackTrace();
		}
		return id;
    }
    
    private String getSavedUserId(){
    	SharedPreferences sp = getSharedPreferences("push_userId", Context.MODE_PRIVATE);
    	// Returns "0" when no user ID was saved, which requestNotificationInfo treats as having no
    	// user.
    	return sp.getString("userId", "0");
    }
    
    //获取编号
    private String getUniqueId(){
    	TelephonyManager mTeleMger = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String imsi = mTeleMger.getSubscriberId();
		// Joins the subscriber ID and the MAC as imsi_mac; a null subscriber ID is formatted as
		// the text null, for example null_aabbccddeeff.
		return String.format("%s_%s", imsi, getMacAddress());
    }
    
    //获取mac
    private String getMacAddress(){
    	String macAddress = "";
    	StringBuilder sb = new StringBuilder();
    	try {
			// Reads the wlan0 hardware address through a shell cat, then removes the colons, so
			// aa:bb:cc:dd:ee:ff becomes aabbccddeeff; on an IOException an empty string is
			// returned.
			Process mProcess = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			InputStreamReader isr = new InputStreamReader(mProcess.getInputStream());
			LineNumberReader lnr = new LineNumberReader(isr);
			String line = null;
			while((line = lnr.readLine()) != null){
				sb.append(line);
			}
			lnr.close();
			mProcess.destroy();
			macAddress = sb.toString().trim();
			macAddress = macAddress.replaceAll(":", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return macAddress;
    }
    
  //获取联网“4g, 3g, 2g, wifi”
    private String getNetType(){
    	String netType = "";
    	ConnectivityManager mConn = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    	NetworkInfo mActiveInfo = mConn.getActiveNetworkInfo();
    	if (mActiveInfo != null) {
    		if (mActiveInfo.isAvailable() && mActiveInfo.isConnected()) {
    			// Wi-Fi is checked first. Otherwise the mobile subtype is mapped: LTE and any
    			// other known subtype not listed above report 4g, while an unknown subtype or no
    			// connection leaves an empty string.
    			if (ConnectivityManager.TYPE_WIFI == mActiveInfo.getType()) {
    				netType = "wifi";
    			}
    			else if(TelephonyManager.NETWORK_TYPE_GPRS == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_EDGE == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_CDMA == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_IDEN == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_1xRTT == mActiveInfo.getSubtype()) {
    				netType = "2g";
    			}
    			else if(TelephonyManager.NETWORK_TYPE_UMTS == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_EVDO_0 == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_EVDO_A == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_HSDPA == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_HSPA == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_HSUPA == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_EVDO_B == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_EHRPD == mActiveInfo.getSubtype()
        				|| TelephonyManager.NETWORK_TYPE_HSPAP == mActiveInfo.getSubtype()) {
    				netType = "3g";
    			}
    			else if (TelephonyManager.NETWORK_TYPE_LTE == mActiveInfo.getSubtype()) {
    				netType = "4g";
    			}
    			else if(mActiveInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN){
    				netType = "4g";
    			}
    		}
    	}
    	return netType;
    }
    
    //获取当前版本
    public String getCurrentVersion() {
		// Returns null when the package info is missing, and the text "null" when versionName is
		// unset.
		String curVersion = null;
		PackageManager pm = getPackageManager();
		PackageInfo pi;

		try {
			pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.versionName == null) {
					curVersion = "null";
				} else {
					curVersion = pi.versionName;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersion;
	}
    
    private String getGameVersion(){
		return getCurrentVersion();
	}
    
    private String getChannelId(){
    	String mChannel = "";
    	ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 when DOU_GAME_ID is absent, which gives the channel "0".
			int gameId = appInfo.metaData.getInt("DOU_GAME_ID");
			mChannel = String.valueOf(gameId);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return mChannel;
    }
    
    //获取平台号
    public int getPlatformIdNumber(){
		ApplicationInfo info=null;
		int id=0;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			id = info.metaData.getInt("DZ_PLATFORM_ID",0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return id;
	}
    
    private String getPlatformId(){
    	return getPlatformIdNumber() + "";
	}
    
    private String getMod() {
    	return Build.MODEL;
    }
    
    private String getSysVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    private String getResolution(){
    	WindowManager mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = mWm.getDefaultDisplay();
		// For example, a display 720 wide and 1280 high yields 720x1280; these deprecated getters
		// report the default display's size.
		int scrWidth = disp.getWidth();
		int scrHeight =disp.getHeight();
		return scrWidth + "x" + scrHeight;
    }
    
    //保存推送间隔
  	private void saveInterval(int interval) {
  		SharedPreferences sp = getSharedPreferences("push_userId", Context.MODE_PRIVATE);
  		// commit writes synchronously, which only blocks the worker thread that called
  		// getShowInfo.
  		sp.edit().putInt("interval", interval).commit();
  	}
  	
  	public boolean isRunningForeground() {
    	boolean isRunning = false;
    	String packageName = getPackageName(this);
    	String topActivityClassName = getTopActivityName(this);
    	// The app counts as in the foreground when the top activity of the most recent task has a
    	// class name starting with the package name, for example package com.example.app and
    	// activity com.example.app.MainActivity. When true, a stop message is queued, so callers
    	// that skip work on true also end the service.
    	if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
    		isRunning = true;
    		mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }
    	return isRunning;
	}
    
    public String getTopActivityName(Context context){
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
        // Asks only for the most recent task; if none is listed, the result stays null and
        // isRunningForeground returns false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            topActivityClassName=runningTaskInfos.get(0).topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
	}
  	
  	public int getReleaseMode() {
		ApplicationInfo info = null;
		int id = 0;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing DZ_TEXAS_RELEASE gives 0, which requestNotificationInfo treats as
			// non-release.
			id = info.metaData.getInt("DZ_TEXAS_RELEASE", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return id;
	}
}
