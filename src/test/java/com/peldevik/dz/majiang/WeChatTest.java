package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.peldevik.dz.klmj.zy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	static final long DAY = 24 * 60 * 60 * 1000L;
	private AppActivity activity;
	private ThirdSdkHelper helper;
	private SharedPreferences arg;

	/** The WeChat app on the device. */
	static void installWeChat(Context context) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(wechat);
	}

	/** The WeChat app answers the request by starting the app's entry activity. */
	static Activity wechatAnswers(Class<? extends Activity> entry, int type, int errCode, String code) {
		Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
		Activity activity = Robolectric.buildActivity(entry, answer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Before
	public void setUp() throws Exception {
		GameServers.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		helper = ThirdSdkHelper.getInstance();
		arg = activity.getSharedPreferences("arg", Context.MODE_PRIVATE);
		WXAPIFactory.sentReqs.clear();
		JavaCallCpp.thirdUsers.clear();
		installWeChat(activity);
	}

	private void login(String nickname) throws Exception {
		helper.doSdkLogin(activity, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentReqs.get(0);
		assertEquals("snsapi_userinfo", req.scope);
		assertTrue(wechatAnswers(WXEntryActivity.class, SendAuth.TYPE, 0, GameServers.issueWeixinCode(nickname, 2)).isFinishing());
		Waits.until(() -> JavaCallCpp.thirdUsers.size() == 1);
	}

	@Test
	public void loginHandsTheWeChatUserToTheGame() throws Exception {
		login("雀神+小美 100%");
		String[] user = JavaCallCpp.thirdUsers.get(0);
		assertTrue(user[0].startsWith("o"));
		assertEquals("雀神+小美 100%", user[1]);
		assertEquals("2", user[2]);
		assertEquals("http://wx.qlogo.cn/mmopen/" + user[0] + "/132", user[3]);
		assertEquals("微信登录", user[4]);
		assertNotEquals("none", arg.getString("WXrefreshToken", "none"));
		assertTrue(System.currentTimeMillis() - arg.getLong("WXLastLoginTime", 0) < 60000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void autoLoginWithinSevenDaysAndSwitch() throws Exception {
		login("老王");
		String openId = JavaCallCpp.thirdUsers.get(0)[0];
		assertTrue(helper.canAutoLogin(activity));
		JavaCallCpp.thirdUsers.clear();
		assertEquals(1, helper.doSdkAutoLogin(activity, 0));
		Waits.until(() -> JavaCallCpp.thirdUsers.size() == 1);
		assertEquals(openId, JavaCallCpp.thirdUsers.get(0)[0]);

		arg.edit().putLong("WXLastLoginTime", System.currentTimeMillis() - 8 * DAY).commit();
		assertFalse(helper.canAutoLogin(activity));
		assertEquals(0, helper.doSdkAutoLogin(activity, 0));
		arg.edit().putLong("WXLastLoginTime", System.currentTimeMillis() - 6 * DAY).commit();
		assertTrue(helper.canAutoLogin(activity));
		helper.doSdkSwitch(activity);
		assertFalse(helper.canAutoLogin(activity));
		assertEquals(0, helper.doSdkAutoLogin(activity, 0));
	}

	@Test
	public void refusedCodeAsksToLogInAgain() throws Exception {
		helper.doSdkLogin(activity, 0);
		wechatAnswers(WXEntryActivity.class, SendAuth.TYPE, 0, "a-code-never-issued");
		Waits.until(() -> "登录出错，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(JavaCallCpp.thirdUsers.isEmpty());
	}

	@Test
	public void cancelOrDenialClosesTheDialog() {
		for (int errCode : new int[] { -2, -4 }) {
			helper.doSdkLogin(activity, 0);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			wechatAnswers(WXEntryActivity.class, SendAuth.TYPE, errCode, null);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertTrue(ShadowToast.showedToast("用户取消"));
	}

	@Test
	public void withoutWeChatNothingIsSent() {
		shadowOf(activity.getPackageManager()).deletePackage(WXAPIFactory.WECHAT_PACKAGE);
		helper.doSdkLogin(activity, 0);
		assertEquals("未安装微信哦！", ShadowToast.getTextOfLatestToast());
		helper.doSdkShare(activity, 0, "{\"title\":\"t\",\"url\":\"http://a\",\"des\":\"d\"}");
		assertTrue(WXAPIFactory.sentReqs.isEmpty());
	}

	@Test
	public void shareSendsTheWebPageAndItsCallbackClosesTheDialog() {
		helper.doSdkShare(activity, 0, "{\"title\":\"快乐麻将\",\"url\":\"http://img.mahjong.example/room/652031\",\"des\":\"房间号652031，速来\"}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
		assertEquals("快乐麻将", req.message.title);
		assertEquals("房间号652031，速来", req.message.description);
		assertEquals("http://img.mahjong.example/room/652031", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		wechatAnswers(WXEntryActivity.class, 2, 0, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		helper.doSdkShare(activity, 0, "{\"title\":\"快乐麻将\",\"des\":\"缺少链接\"}");
		assertEquals(1, WXAPIFactory.sentReqs.size());
	}
}
