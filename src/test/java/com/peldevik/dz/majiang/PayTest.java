/*
 * Runs Alipay and WeChat payments through ThirdSdkHelper against the local GameServers. The tests
 * check the order the server receives, the order text handed to PayTask, the request sent to
 * WeChat and the toasts that report each outcome. setUp resets the static PayTask, WeChat and
 * server state before building the activity and installing WeChat.
 */
package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Answer type passed to WeChatTest.wechatAnswers for a payment result.
	 */
	private static final int WX_PAY = 5;
	private AppActivity activity;
	private ThirdSdkHelper helper;

	@Before
	public void setUp() throws Exception {
		GameServers.start();
		GameServers.orders.clear();
		WXAPIFactory.sentReqs.clear();
		PayTask.lastOrderInfo = null;
		ThirdSdkHelper.m_WXPayTask = null;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		helper = ThirdSdkHelper.getInstance();
		WeChatTest.installWeChat(activity);
	}

	private void toast(String text) throws Exception {
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aliPayOrderIsPaidThroughAlipayAndUnpaidFails() throws Exception {
		// Amount 6 for user 10086, with 1 and 3 leading the trade number as 10086_1_3_; with
		// PayTask's default answer the payment reports failure.
		helper.doAliPay(activity, 10086, 6, 1, 3);
		toast("支付失败");
		Map<String, String> order = GameServers.orders.get(0);
		assertEquals("6", order.get("total_fee"));
		assertEquals("compeldevikdzklmjzy", order.get("apptype"));
		assertTrue(order.get("out_trade_no").startsWith("10086_1_3_"));
		assertTrue(PayTask.lastOrderInfo.startsWith("partner=\"2088"));
		assertTrue(PayTask.lastOrderInfo.contains("&out_trade_no=\"" + order.get("out_trade_no") + "\"&subject=\"快乐麻将房卡 "));
		// The fee of 6 is written as 6.00 in the signed order text.
		assertTrue(PayTask.lastOrderInfo.contains("&total_fee=\"6.00\"&notify_url=\"http://pay.example:51822/NewMJLogin/alinotify/"));
		assertTrue(PayTask.lastOrderInfo.endsWith("\"&sign_type=\"RSA\""));
	}

	@Test
	public void aliPayPaidShowsSuccess() throws Exception {
		// Answer 9000 makes the payment report success; the finally block restores 6001, which the
		// other tests rely on.
		PayTask.setAnswer("9000");
		try {
			helper.doAliPay(activity, 10086, 30, 1, 4);
			toast("支付成功");
		} finally {
			PayTask.setAnswer("6001");
		}
	}

	@Test
	public void refusedOrdersNeverReachThePayment() throws Exception {
		// An amount of 0 is refused by the server. Both payment kinds show the busy toast and both
		// orders are recorded, but nothing reaches PayTask or WeChat.
		helper.doAliPay(activity, 10086, 0, 1, 3);
		toast("服务器繁忙!,请稍后再试");
		ShadowToast.reset();
		helper.doWXPay(activity, 10086, 0, 1, 3);
		toast("服务器繁忙!,请稍后再试");
		assertEquals(2, GameServers.orders.size());
		assertNull(PayTask.lastOrderInfo);
		assertTrue(WXAPIFactory.sentReqs.isEmpty());
	}

	@Test
	public void weChatPayOrderIsSentToWeChat() throws Exception {
		assertEquals(ThirdConfigs.WX_APP_ID, helper.getWXPayAppID());
		helper.doWXPay(activity, 10086, 6, 2, 8);
		// The fetching toast appears at once; the WeChat request follows only after the order call
		// returns.
		assertEquals("获取订单中...", ShadowToast.getTextOfLatestToast());
		Waits.until(() -> WXAPIFactory.sentReqs.size() == 1);
		Map<String, String> order = GameServers.orders.get(0);
		assertEquals("6", order.get("amount"));
		assertEquals("8", order.get("proId"));
		PayReq req = (PayReq) WXAPIFactory.sentReqs.get(0);
		assertTrue(req.appId.startsWith("wx"));
		// The pay request carries its own app id, different from ThirdConfigs.WX_APP_ID. The
		// helper reports that id and the API is registered again under it.
		assertNotEquals(ThirdConfigs.WX_APP_ID, req.appId);
		assertEquals(req.appId, helper.getWXPayAppID());
		assertEquals(req.appId, WXAPIFactory.registeredAppId);
		// prepayId, timeStamp and nonceStr match the timestamp and nonce sent with the order; the
		// nonce and sign are 32 characters and the partner id is 10.
		assertTrue(req.prepayId.startsWith("wx" + order.get("timestamp")));
		assertEquals(order.get("timestamp"), req.timeStamp);
		assertEquals(order.get("noncestr"), req.nonceStr);
		assertEquals(32, req.nonceStr.length());
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals(10, req.partnerId.length());
		assertEquals(32, req.sign.length());

		// Both WXPayEntryActivity classes finish after a success answer of code 0.
		assertTrue(WeChatTest.wechatAnswers(com.peldevik.dz.klmj.wxapi.WXPayEntryActivity.class, WX_PAY, 0, null).isFinishing());
		assertTrue(WeChatTest.wechatAnswers(com.peldevik.dz.klmj.hlzr.wxapi.WXPayEntryActivity.class, WX_PAY, 0, null).isFinishing());
	}

	@Test
	public void weChatPayWithoutWeChatSendsNothing() throws Exception {
		// With the WeChat package removed, the helper toasts that WeChat is missing and sends
		// nothing.
		shadowOf(activity.getPackageManager()).deletePackage(WXAPIFactory.WECHAT_PACKAGE);
		helper.doWXPay(activity, 10086, 6, 2, 8);
		toast("没有安装微信");
		assertTrue(WXAPIFactory.sentReqs.isEmpty());
	}

	@Test
	public void cancelledWeChatPayClosesTheDialog() {
		// A cancel answer of -2 shows the cancel toast and dismisses the waiting dialog.
		activity.showWaitingDialog();
		WeChatTest.wechatAnswers(com.peldevik.dz.klmj.hlzr.wxapi.WXPayEntryActivity.class, WX_PAY, -2, null);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
