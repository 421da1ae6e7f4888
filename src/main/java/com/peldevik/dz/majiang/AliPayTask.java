/*
 * Runs an Alipay purchase in two steps: requestPayOrder posts the order to a pay server through
 * ThirdHttpTask, and a successful reply stores the server-signed partner, seller, sign, notify
 * URL, subject and body. requestPay then builds the quoted key=value order string and hands it to
 * the Alipay PayTask on a new thread. The result comes back through mHandler and is shown as a
 * toast. The order fields are instance state shared across these steps, and a new request cancels
 * any earlier one; pay must run first so mActivity is set.
 */
package com.peldevik.dz.majiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayTask {
	
	/**
	 * Message code that ties the pay thread's result to handleMessage.
	 */
	private final static int SDK_PAY_FLAG = 1;

	private Activity mActivity;
	
	private String mPartnerId;		//商户号
	
	private String mSeller_id;			//账号
	
	private String mSign;										//签名
	
	private String mNotify_url;								//异步回调函数
	
	private String mOutTradeNO;
	
	private String mSubject;
	
	private String mBody;
	
	private int mPrice;
	private ThirdHttpTask sSdkHttpTask;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					AliPayResult payResult = new AliPayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default:
					break;
			}
		};
	};


	public void pay(Activity activity,int uid,int price,int good_type, int good_id){
		mActivity = activity;
		requestPayOrder(uid, price, good_type, good_id);
	}
	
	public void requestPayOrder(int uid,int price,int good_type, int good_id){
		String strUrl = "http://pay.example:51822/NewMJLogin/alasinfo";
		// Trade number is uid_type_id_millis, e.g. uid 7, type 2, id 15 at 1000 ms gives
		// "7_2_15_1000"; the time suffix separates repeat buys of one item.
		mOutTradeNO = getOutTradeNo(uid, good_type, good_id);
		mPrice = price;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apptype", getPackageNameReplacePoint()));
		params.add(new BasicNameValuePair("total_fee",mPrice+""));
		params.add(new BasicNameValuePair("out_trade_no",mOutTradeNO));
        params.add(new BasicNameValuePair("device", "android"));
		// Cancels any earlier order request before a new one starts.
		if(sSdkHttpTask != null){
			sSdkHttpTask.cancel(true);
		}
		
		sSdkHttpTask = new ThirdHttpTask(mActivity);
		// The final copy lets onCancelled clear the field only if no newer task has replaced it.
		final ThirdHttpTask task = sSdkHttpTask;
		sSdkHttpTask.doPost(new ThirdHttpListener() {
			@Override
			public void onCancelled() {
				if(sSdkHttpTask == task){
					sSdkHttpTask = null;
				}
			}
			
			@Override
			public void onResponse(String response) {
				Log.i("aliPay","requestPayOrder, onResponse:" + response);
				if(response != null && response.length() > 0){
					try {
						//处理返回的结果，获取订单参数
						JSONObject json = new JSONObject(response);
						// succ 0 means the server accepted the order; getString throws
						// JSONException if a field is missing, which reaches the catch below.
						if(json != null && json.getInt("succ") == 0){
							mPartnerId = json.getString("partner");
							mSeller_id = json.getString("seller_id");
							mSign =  json.getString("sign");
							mNotify_url = json.getString("notify_url");
							mSubject = json.getString("subject");
							mBody = json.getString("body");
							requestPay();
						}else{
							Toast.makeText(mActivity, "服务器繁忙!,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, "服务器繁忙!,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
				// Cleared for every response, including empty ones.
				sSdkHttpTask = null;
			}
		},params,strUrl);
	}
	
	public void requestPay(){
		// 订单
		String orderInfo = getOrderInfo();

		// 对服务端返回的签名做URL编码
		String sign = "";

		try {
			// Encoded so characters such as +, / and = in the signature survive inside the
			// key=value string; on failure sign stays empty.
			sign = URLEncoder.encode(mSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		
		// PayTask.pay blocks until the user finishes in Alipay, hence the separate thread; its
		// result string is posted to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() { 

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	private String getPackageNameReplacePoint() {
	    // Dots are stripped, e.g. "a.b.c" becomes "abc", to form the apptype parameter.
	    String nameBase = mActivity.getPackageName().replace(".", "");
	    Log.i("aliPay","getPackageName:"+nameBase);
	    return nameBase;
	}
	
	private String getOutTradeNo(int uid,int good_type, int good_id) {  
	    return uid + "_" + good_type + "_" + good_id+"_"+System.currentTimeMillis();
	}
	
	/**
	 * Every value is wrapped in double quotes and joined with &, in the fixed order below;
	 * total_fee uses two decimals, so a price of 6 becomes "6.00".
	 */
	private String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + mPartnerId + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + mSeller_id + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + mOutTradeNO + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + mSubject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" +  mBody + "\"";

		// 商品金额

		orderInfo += "&total_fee=" + "\""+ String.format("%.2f", (float) mPrice) + "\"";
		
		// 服务器异步通知页面路径

		orderInfo += "&notify_url=" + "\"" +  mNotify_url+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，30分钟
		orderInfo += "&it_b_pay="+ "\"" + "30m"+ "\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	private String getSignType() {
		// Names RSA as the signature type appended after the sign field.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
	
}
