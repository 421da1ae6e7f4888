/*
 * Turns incoming broadcasts into commands for PushService. Connectivity changes and the alarm
 * action start the service with the alarm action, but only while an active network is available
 * and connected. The local-notify and exit actions start it with their own action every time. The
 * stop action stops it, and PushService sends that action back here to end itself.
 */
package com.peldevik.dz.majiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushReceiver extends BroadcastReceiver{
	
	//广播接收者标示自己对应的组件内容
	public static final String STOP_SERVICE_ACTION = "com.peldevik.gplay.texas.conn.shutdown.service";
	public static final String ALARM_ACTION = "com.peldevik.gplay.texas.conn.alarm.action";
	public static final String ALARM_LACAL_NOTIFY = "com.peldevik.gplay.texas.conn.notify.action";
	public static final String APP_EXIT_NOTIFY = "com.peldevik.gplay.texas.conn.exit.action";
	
	/**
	 * Overwritten with the context of each received broadcast; in the shown code it is only read
	 * for log output.
	 */
	private static Context _context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		DouzhiUtils.DebugLog("action = " + intent.getAction() + "//" + _context);
		//监听网络连接的改变，系统广播
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
	    || ALARM_ACTION.equals(intent.getAction())){
			ConnectivityManager mConnMger = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMger.getActiveNetworkInfo();
			// A null network info or a network that is not yet connected drops the event, so the
			// service is only started when its request can reach the network.
			if(info != null){
				if(info.isAvailable() && info.isConnected()){
					Intent i = new Intent(context, PushService.class);
					i.setAction(ALARM_ACTION);
					context.startService(i);
				}
			}
		}
		else if(STOP_SERVICE_ACTION.equals(intent.getAction())){
			DouzhiUtils.DebugLog("STOP_SERVICE_ACTION!");
			Intent intent2 = new Intent(context,PushService.class);
			context.stopService(intent2);
		}
		else if(ALARM_LACAL_NOTIFY.equals(intent.getAction())) {
			Intent mNotifService = new Intent(context, PushService.class);
			mNotifService.setAction(ALARM_LACAL_NOTIFY);
			context.startService(mNotifService);
		}
		else if(APP_EXIT_NOTIFY.equals(intent.getAction())){
			DouzhiUtils.DebugLog("APP_EXIT_NOTIFY!"+_context);
			Intent mExitService = new Intent(context, PushService.class);
			mExitService.setAction(APP_EXIT_NOTIFY);
			context.startService(mExitService);
		}
	}		
}
