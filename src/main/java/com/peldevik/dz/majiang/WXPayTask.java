/*
 * Starts an in-app payment in two steps. pay stores the activity and posts an order request with a
 * fresh timestamp and nonce. When the server answers with succ 0, requestPay builds a PayReq from
 * the returned appid, mchid, prepay_id and sign plus that same timestamp and nonce. It sends the
 * request through IWXAPI only if the client app is installed and supports the API. Starting a new
 * order request cancels any one still pending.
 */
package com.peldevik.dz.majiang;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayTask {
	private Activity mActivity = null;
	private ThirdHttpTask sSdkHttpTask = null;
	/**
	 * Timestamp and nonce are kept in fields so that requestPay reuses the values sent with the
	 * order.
	 */
	private long m_timestamp = 0;
	private String m_noncestr = "";
	private String mAppID = "";
	
	public void pay(Activity mActivity, int userId, int price, int proType, int proId) {
		this.mActivity = mActivity;
		requestPayOrder(userId, price, proType, proId);
	}
	
	public String getAppID(){
		return mAppID;
	}
	
	public void requestPayOrder(int userId, int price, int proType, int proId) {
		String url = "http://login.mahjong.example:51822/NewMJLogin/wxasorder";
		m_timestamp = System.currentTimeMillis();
		m_noncestr = getMD5(""+System.currentTimeMillis());
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("proId", "" + proId));
		params.add(new BasicNameValuePair("proType", "" + proType));
		params.add(new BasicNameValuePair("userId", "" + userId));
		params.add(new BasicNameValuePair("apptype", getPackageNameReplacePoint()));
		params.add(new BasicNameValuePair("amount", "" + price));
		params.add(new BasicNameValuePair("timestamp", ""+m_timestamp));
		params.add(new BasicNameValuePair("noncestr", ""+m_noncestr));
		
		// Cancelling the pending request means only the newest order can reach requestPay.
		if (sSdkHttpTask != null) {
			sSdkHttpTask.cancel(true);
		}
		Toast.makeText(mActivity, "获取订单中...", Toast.LENGTH_SHORT).show();
		sSdkHttpTask = new ThirdHttpTask(mActivity);
		final ThirdHttpTask task = sSdkHttpTask;
		sSdkHttpTask.doPost(new ThirdHttpListener() {
			@Override
			public void onResponse(String response) {
				Log.i("WXPay", "requestPayOrder, onResponse:" + response);
				// A null or empty response shows no message; it only clears the task reference.
				if (response != null && response.length() > 0) {
					try {
						JSONObject json = new JSONObject(response);
						if (json != null && json.getInt("succ") == 0) {
							requestPay(json);
						} else {
							Toast.makeText(mActivity, "服务器繁忙!,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, "服务器繁忙!,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
				sSdkHttpTask = null;
			}
              
			@Override
			public void onCancelled() {
				// Clears the field only if it still holds this task, so cancelling an old task
				// does not drop a newer one.
				if (sSdkHttpTask == task) {
					sSdkHttpTask = null;
				}
			}
		}, params, url);
	}
	
	public void requestPay(JSONObject json) {
		try {
			PayReq request = new PayReq();
			request.appId = json.getString("appid");
			request.partnerId = json.getString("mchid"); 
			request.prepayId = json.getString("prepay_id"); 
			// nonceStr and timeStamp reuse the values sent with the order request instead of
			// generating new ones.
			request.nonceStr = m_noncestr; 
			request.timeStamp = ""+m_timestamp; 
			request.packageValue = "Sign=WXPay";
			request.sign = json.getString("sign"); 
			// Kept so callers can read the app id through getAppID once a request has been built.
			mAppID = request.appId;
			
			IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, null); 
			msgApi.registerApp(request.appId);

			if (!msgApi.isWXAppInstalled()) {
				Toast.makeText(mActivity, "没有安装微信", Toast.LENGTH_SHORT).show(); 
			} else if (!msgApi.isWXAppSupportAPI()) {
				Toast.makeText(mActivity, "当前版本不支持支付功能", Toast.LENGTH_SHORT).show(); 
			} else {
				msgApi.sendReq(request);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "服务器繁忙!,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	private String getPackageNameReplacePoint() {
		// Dots are removed, so a.b.c becomes abc, for the apptype parameter.
		String packageName = mActivity.getPackageName().replace(".", "");
		Log.i("aliPay", "getPackageName:" + packageName);
		return packageName;
	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, two digits per byte for 32 characters in
	 * all, or an empty string if the algorithm or charset is unavailable.
	 */
	public String getMD5(String val) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(val.getBytes("UTF-8"));
			byte[] m = md5.digest();// 计算摘要
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < m.length; i++) {
				// Bytes below 0x10 get a leading zero, so 0x0a becomes 0a and every byte stays two
				// characters wide.
				if (Integer.toHexString(0xFF & m[i]).length() == 1) {
					sb.append("0").append(Integer.toHexString(0xFF & m[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & m[i]));
				}
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}
}
