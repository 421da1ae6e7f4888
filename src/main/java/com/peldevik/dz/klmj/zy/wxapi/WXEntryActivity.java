/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to an IWXAPI
 * built with the configured app id, and the SDK then calls onReq or onResp. onResp turns each
 * result into a message on the ThirdSdkHelper singleton's handler and then finishes the activity,
 * so the helper, not this screen, reacts to login and share results.
 */
package com.peldevik.dz.klmj.zy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.peldevik.dz.majiang.ThirdConfigs;
import com.peldevik.dz.majiang.ThirdSdkHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
    private BaseResp resp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("WeiChatLogin", "WXEntryActivity  onCreate ---------");
		// The api must exist before handleIntent here, and onNewIntent reuses this same instance.
		api = WXAPIFactory.createWXAPI(this, ThirdConfigs.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}
	
	//微信发送的请求将回调到onReq方法
	@Override
	public void onReq(BaseReq req) {
		Log.v("WeiChatLogin", "onReq++++++++++++");
	}

	//发送到微信请求的响应结果
	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 is success; every other branch still posts WX_SHARE_CALLBACK, so the
		// helper hears back on cancel or error too.
		switch (resp.errCode) {
		case 0:
			// Type 1 is handled as a login result and type 2 as a share result; a successful
			// result of any other type posts nothing.
			if (resp.getType() == 1) {
            	Log.v("", "this is WXLogin callBack .... ");
            	SendAuth.Resp r = (SendAuth.Resp) resp;
            	String code = r.code;
            	// The auth code travels in a Bundle under the key "code" as msg.obj, so the
            	// handler must cast obj to Bundle to read it.
            	Message msg = ThirdSdkHelper.getInstance().handler.obtainMessage();
        		msg.what = ThirdSdkHelper.GET_OPENID_ACCESSTOKEN;
        		Bundle bundle = new Bundle();
        		bundle.putString("code", code);
        		msg.obj = bundle;
        		ThirdSdkHelper.getInstance().handler.sendMessage(msg);
            } else if (resp.getType() == 2) {
            	Log.v("", "this is share callBack .... ");
            	Message msg = ThirdSdkHelper.getInstance().handler.obtainMessage();
        		msg.what = ThirdSdkHelper.WX_SHARE_CALLBACK;
        		ThirdSdkHelper.getInstance().handler.sendMessage(msg);
            }
			// 成功
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 取消
			Log.v("WeiChatLogin", "login----ERR_USER_CANCEL-");
			Toast.makeText(this, "用户取消", 6000).show();
			Message msg1 = ThirdSdkHelper.getInstance().handler.obtainMessage();
			msg1.what = ThirdSdkHelper.WX_SHARE_CALLBACK;
			ThirdSdkHelper.getInstance().handler.sendMessage(msg1);
			break;
		// Code -4 posts the same share callback as the other failures, with no toast or log.
		case -4:
            Message msg2 = ThirdSdkHelper.getInstance().handler.obtainMessage();
            msg2.what = ThirdSdkHelper.WX_SHARE_CALLBACK;
            ThirdSdkHelper.getInstance().handler.sendMessage(msg2);
            break;
		default:
			Log.v("WeiChatLogin", "login--unknown---");
			Message msg = ThirdSdkHelper.getInstance().handler.obtainMessage();
			msg.what = ThirdSdkHelper.WX_SHARE_CALLBACK;
			ThirdSdkHelper.getInstance().handler.sendMessage(msg);
			break;
		}
		// Runs after every branch, so the activity never stays open after a result.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
    }

	
}
