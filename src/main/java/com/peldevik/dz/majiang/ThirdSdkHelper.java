/*
 * Connects the game's activity to the WeChat SDK for login, auto-login, web-page sharing and pay
 * launching, and keeps the login state in the "arg" shared preferences. doSdkInit must run first,
 * because it creates wxapi, which doSdkLogin and doSdkShare use without a null check. A login
 * request's reply arrives as a GET_OPENID_ACCESSTOKEN message on handler. getResult then trades
 * the code for tokens on a worker thread through GoLogin. GoLogin stores the refresh token and
 * login time that canAutoLogin and doSdkAutoLogin read back later. The static mActivity is
 * replaced by each entry point and is read by every later UI and HTTP step.
 */
package com.peldevik.dz.majiang;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.peldevik.dz.klmj.zy.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkHelper {	
	public static final int GET_OPENID_ACCESSTOKEN = 1;
	public static final int WX_SHARE_CALLBACK = 2;
	
	/**
	 * Shared by every method, including worker threads, so it always holds the activity passed to
	 * the most recent entry point.
	 */
	private static Activity mActivity;
	private static ThirdSdkHelper mInstance = null;
	
	private static ArrayList<Double> smsAmounts = null; 
	public IWXAPI wxapi = null;
	public static WXPayTask m_WXPayTask = null;
	
	static PropsCls[] props;
	static NoticeCls[] notices;
	/**
	 * Holds one item parsed from a JSON object whose keys are "a" for the id and "b" for the
	 * price.
	 */
	class PropsCls {
		public String id;
		public double price;
		
		public PropsCls() {
			
		}
		
		public String toString() {
			return "id:" + id + ", 价格：" + price;
		}
		
		/**
		 * A JSON null for "a" gives id null and one for "b" gives price -1; if a JSONException is
		 * thrown, fields assigned before it keep their values.
		 */
		void parseJson(JSONObject json) {
			if (json == null)
				return;
			
			try {
				this.id = json.isNull("a") ? null : json.getString("a");
				this.price = json.isNull("b") ? -1 : json.getDouble("b");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	class NoticeCls {
		public String content;
		public int order;
		
		public NoticeCls() {
			
		}
		
		void parseJson(JSONObject json) {
			if (json == null)
				return;
			
			try {
				this.content = json.isNull("a") ? null : json.getString("a");
				this.order = json.isNull("b") ? -1 : json.getInt("b");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The first call creates the instance, and with it the handler field, so that first call needs
	 * a thread with a Looper.
	 */
	public static ThirdSdkHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ThirdSdkHelper();
		}

		return mInstance;
	}
	
	
	public static void setActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	
	/**
	 * Must run before doSdkLogin or doSdkShare, because only this path assigns wxapi.
	 */
	protected void doSdkInit(Activity activity)
	{
		mActivity = activity;
				
		tencentLoginInit((AppActivity)mActivity);
		

	}
	
	private void showWXLoginDialog(Activity activity) {

		

	}
	
	/**
	 * Returns early with a toast when WeChat is missing or too old; otherwise it shows the waiting
	 * dialog and sends an authorization request, whose result comes back through handler.
	 */
	protected void doSdkLogin(Activity activity, int extType)
	{
		mActivity = activity;
		
		if (!wxapi.isWXAppInstalled()) {  
			  Toast.makeText(mActivity, "未安装微信哦！", Toast.LENGTH_SHORT).show();  
			  
			  return;
		}  
		  
		if (!wxapi.isWXAppSupportAPI()) {  
			 Toast.makeText(mActivity, "请先更新微信应用", Toast.LENGTH_SHORT).show();  
			 
			 return;
		}  
		
		((AppActivity)mActivity).stopTimer();
		((AppActivity)mActivity).showWaitingDialog();
		((AppActivity)mActivity).setResumeFlag(true, 2);//腾讯sdk登陆
		
		// The scope asks for user info, which getuserInfo later fetches with the returned access
		// token.
		Log.v("WeiChatLogin", "login-------------");	
		
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "weichat_sdk";
		wxapi.sendReq(req);  
	
	}
	
	
	

	/**
	 * data must be a JSON object with "title", "url" and "des"; if any key is missing, getString
	 * throws, the exception is only printed, and nothing is sent or shown.
	 */
	protected void doSdkShare(Activity activity, int extType, String data)
	{
		mActivity = activity;
		
		
		if (!wxapi.isWXAppInstalled()) {  
			Toast.makeText(mActivity, "未安装微信哦！", Toast.LENGTH_SHORT).show();  
			  
			return;
		}  
			  
		if (!wxapi.isWXAppSupportAPI()) {  
			Toast.makeText(mActivity, "请先更新微信应用", Toast.LENGTH_SHORT).show();  
			 
			return;
		}
		
		try {
			JSONObject dataJson = new JSONObject(data);
			String title = dataJson.getString("title");
			String targetUrl = dataJson.getString("url");
			String des = dataJson.getString("des");
			
			((AppActivity)mActivity).stopTimer();
			((AppActivity)mActivity).showWaitingDialog();
			((AppActivity)mActivity).setResumeFlag(true, 4);//微信分享
			
			// Builds a link card: the page URL is the payload and the launcher icon is the
			// thumbnail.
			WXWebpageObject web = new WXWebpageObject();
			web.webpageUrl = targetUrl;
			WXMediaMessage msg = new WXMediaMessage(web);
			msg.title = title;
			msg.description = des;
			Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			baos.toByteArray();
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			msg.setThumbImage(thumb);
			
			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds, as a string, labels the request's transaction.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = 0;
			
			wxapi.sendReq(req);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}
	
	
	/**
	 * Resets the token to "none" and the time to 0, so afterwards canAutoLogin returns false and
	 * doSdkAutoLogin skips the refresh request.
	 */
	protected void doSdkSwitch(Activity activity)
	{
		mActivity = activity;
		
		SharedPreferences sp =  mActivity.getSharedPreferences("arg", Context.MODE_PRIVATE);  
		
		String WXrefreshToken = sp.getString("WXrefreshToken", "none"); 
		
		if(!"none".equals(WXrefreshToken))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("WXrefreshToken", "none");
			editor.putLong("WXLastLoginTime", 0);
			editor.commit();
		}

	}
	
	protected void doSdkBang(Activity activity)
	{
		mActivity = activity;
	}
	
	protected void doSdkPay(ThirdUserInfo usrinfo, Activity activity)
	{
		mActivity = activity;
				
	}
	
	/**
	 * The task receives the stored mActivity, not the activity argument, so an earlier entry point
	 * must already have set it.
	 */
	protected void doAliPay(Activity activity, int userId, int price, int proType, int proId){
		AliPayTask aliPay = new AliPayTask();
		aliPay.pay(mActivity, userId, price, proType, proId);
	}
	
	protected void doWXPay(Activity activity, int userId, int price, int proType, int proId){
		m_WXPayTask = new WXPayTask();
		m_WXPayTask.pay(mActivity, userId, price, proType, proId);
	}
	
	/**
	 * Returns the pay task's app ID once doWXPay has created a task, and the configured WeChat app
	 * ID before that.
	 */
	public String getWXPayAppID()
	{
		return m_WXPayTask != null ? m_WXPayTask.getAppID() : ThirdConfigs.WX_APP_ID;
	}
	
	private void doGetUserInfo()
	{


	}
	
	
	/**
	 * True only for a stored login time other than 0, less than seven days old, with a refresh
	 * token other than "none". For example, a login three days ago (259,200,000 ms) is under
	 * 604,800,000 ms, so it returns true.
	 */
	public boolean canAutoLogin(Activity activity)
	{
		mActivity = activity;
		
		SharedPreferences sp =  mActivity.getSharedPreferences("arg", Context.MODE_PRIVATE);  
		
		String WXrefreshToken = sp.getString("WXrefreshToken", "none"); 
		
		long WXLastLoginTime = sp.getLong("WXLastLoginTime", 0);
		
		boolean result = false;
		
		if(WXLastLoginTime != 0)
		{
		    long curTime = System.currentTimeMillis();
		    
		    if(curTime - WXLastLoginTime < 7*24*60*60*1000 && !"none".equals(WXrefreshToken))
		    {
		    	result = true;
		    }
		}
			
		return result;
	}
	
	/**
	 * Returns 1 only when GoLogin succeeds with the refresh token. Returns 0 when the login is
	 * seven days old or more, or when no token is stored; both of those paths first dismiss the
	 * waiting dialog.
	 */
	public int doSdkAutoLogin(Activity activity, int extType)
	{
		mActivity = activity;
		
		SharedPreferences sp =  mActivity.getSharedPreferences("arg", Context.MODE_PRIVATE);  
		
		String WXrefreshToken = sp.getString("WXrefreshToken", "none"); 
		
		long WXLastLoginTime = sp.getLong("WXLastLoginTime", 0);
		
		// A time of 0 skips the age check, so a stored token with no stored time still goes on to
		// the refresh request.
		if(WXLastLoginTime != 0)
		{
		    long curTime = System.currentTimeMillis();
		    
		    if(curTime - WXLastLoginTime >= 7*24*60*60*1000)
		    {
		    	((AppActivity)mActivity).dismissWaitingDialog();
				((AppActivity)mActivity).setResumeFlag(true, 0);//界面显示
		    	return 0;
		    }
		}
		
		int LoginRet = 0;
		
		if(!"none".equals(WXrefreshToken))
		{
			String path="https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+ThirdConfigs.WX_APP_ID
					+"&grant_type=refresh_token&refresh_token="+WXrefreshToken;
			
			// GoLogin runs on the thread that called this method, so the HTTP request blocks that
			// thread until it returns.
			LoginRet = GoLogin(path);
		}
		else
		{
			((AppActivity)mActivity).dismissWaitingDialog();
			((AppActivity)mActivity).setResumeFlag(true, 0);//界面显示
		}
		

		
		return LoginRet;
	}
	
	
	/**
	 * 初始化腾讯登陆sdk
	 */
	private void tencentLoginInit(AppActivity activity)
	{

		// Registering the app ID here lets later sendReq calls reach WeChat.
		wxapi = WXAPIFactory.createWXAPI(activity, ThirdConfigs.WX_APP_ID , true);

		// 将该app注册到微信
		wxapi.registerApp(ThirdConfigs.WX_APP_ID);	
	}
	
	
	
	/**
	 * Returns null for any status other than 200; callers treat null as a failed request.
	 */
	private JSONObject getHttpRespJson(String path) throws SSLHandshakeException, ClientProtocolException, IOException, JSONException
	{	
		StringBuilder sb=new StringBuilder();
		JSONObject jbo = null;		
		HttpResponse httpResponse = ThirdHttpTask.get(mActivity, path);
		
		if(httpResponse.getStatusLine().getStatusCode() == 200)
		{
		    String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		    jbo = new JSONObject(strResult);
		}

		return jbo;
	}
	
	
	
	
	/**
	 * The waiting dialog is dismissed before the request, so the UI returns whether or not login
	 * succeeds. Returns 1 after it stores the new refresh token and login time, starts the
	 * user-info fetch and reports the openid. A missing key throws a JSONException, which falls
	 * through to return 0.
	 */
	private int GoLogin(String path)
	{	
		
		((AppActivity)mActivity).dismissWaitingDialog();
		((AppActivity)mActivity).setResumeFlag(true, 0);//界面显示
		
		try{
		
			JSONObject jsonObject = getHttpRespJson(path);
			
			if(jsonObject != null)
			{
				String openid = jsonObject.getString("openid").trim();
				String access_token = jsonObject.getString("access_token").trim();
				String refresh_token = jsonObject.getString("refresh_token").trim();
				
				Log.i("getResult", "openid = " + openid);
				
				if(openid != null)
				{
					if(refresh_token != null)
					{
						SharedPreferences sp =  mActivity.getSharedPreferences("arg", Context.MODE_PRIVATE);  
						 
						SharedPreferences.Editor editor = sp.edit();  
						// Storing the time restarts the seven-day window that canAutoLogin and
						// doSdkAutoLogin check.
						editor.putString("WXrefreshToken", refresh_token); 
						editor.putLong("WXLastLoginTime", System.currentTimeMillis());
						editor.commit();
					}

					// Runs on its own thread, so the nickname and avatar callback can arrive after
					// the openid callback below.
					getuserInfo(openid,access_token);
					
					CmgeSdkHelper.getInstance().onGotUserInfo(openid, "微信登录");
					
					return 1;
				}
		    
			}
		    
		} catch (SSLHandshakeException e) {
		    e.printStackTrace();
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
	
		
		return 0;
	}
	
	/**
	 * The authorization code is traded for tokens on a new thread. A failure is shown as a toast
	 * posted to the UI thread.
	 */
	private void getResult(final String code)
	{  
	    new Thread()
	    {
	        @Override
	        public void run()
	        {  
	           
	        				
	             String path="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+ThirdConfigs.WX_APP_ID
	                    +"&secret="+ThirdConfigs.WX_APP_KEY
	                    +"&code="+code
	                    +"&grant_type=authorization_code";
	                       
	            if(GoLogin(path) == 0)
	            {
	            	// Toast 必须在主线程显示
	            	mActivity.runOnUiThread(new Runnable()
	            	{
	            		@Override
	            		public void run()
	            		{
	            			Toast.makeText(mActivity, "登录出错，请重新登录！", Toast.LENGTH_SHORT).show();
	            		}
	            	});
	            }
	        }
	    }.start();
	}
	
	
	/**
	 * Fetches the profile with the token and openid from GoLogin; a non-200 reply returns
	 * silently.
	 */
	private void getuserInfo(final String openId,final String accessToken)
	{  
	    new Thread()
	    {
	        @Override
	        public void run()
	        {  
	            
	             String path="https://api.weixin.qq.com/sns/userinfo?access_token="
	                    +accessToken
	                    +"&openid="
	                    +openId;             
	             		         
					try {
					
						JSONObject jsonObject = getHttpRespJson(path); 
						
						if(jsonObject == null)
						{
							return;
						}
						
						String nickname = jsonObject.getString("nickname");
						int sex = jsonObject.getInt("sex");
						String headimgurl = jsonObject.getString("headimgurl").trim();
						
						if(nickname != null && headimgurl != null)
						{
							//取窗口头像给大窗口
							if(headimgurl.length() > 0 && headimgurl.charAt(headimgurl.length()-1) == '0')
							{
								// For example, an avatar URL ending in "/0" becomes one ending in
								// "/132"; a URL that does not end in '0' is passed on unchanged.
								headimgurl = headimgurl.substring(0, headimgurl.length()-1) + "132";
							}
							
							//回调
							CmgeSdkHelper.getInstance().onGotUserInfo(nickname, sex, headimgurl);
							
						}
					    
					} catch (SSLHandshakeException e) {
					    e.printStackTrace();
					} catch (ClientProtocolException e) {
					    e.printStackTrace();
					} catch (IOException e) {
					    e.printStackTrace();
					} catch (JSONException e) {
					    e.printStackTrace();
					}
	        }
	    }.start();
	}
	
	/**
	 * Messages reach this handler on the Looper of the thread that built the instance, so the UI
	 * calls inside are made on that thread.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ThirdSdkHelper.GET_OPENID_ACCESSTOKEN://腾讯sdk授权成功
				{
					// The sender must put a Bundle in msg.obj; a missing "code" ends the login
					// attempt and restores the UI.
					Bundle bundle = (Bundle)msg.obj;
					String code = bundle.getString("code");
					
					if (code != null)
					{
						getResult(code);
					}
					else
					{
						((AppActivity)mActivity).dismissWaitingDialog();
						((AppActivity)mActivity).setResumeFlag(true, 0);//界面显示
					}
				}break;
				// Share results only restore the UI; the outcome of the share is not checked.
				case ThirdSdkHelper.WX_SHARE_CALLBACK://微信sdk分享成功回调
				{
					((AppActivity)mActivity).dismissWaitingDialog();
					((AppActivity)mActivity).setResumeFlag(true, 0);//界面显示
				}break;
			}
		}
	};

}
