/*
 * Joins the two halves of a third-party login into one record and passes it to native code. The
 * account half (openId, login type) and the profile half (nickname, sex, avatar URL) may arrive in
 * either order. A single lazily created instance keeps the activity given to init.
 */
package com.peldevik.dz.majiang;

import android.app.Activity;
import android.content.Context;

public class CmgeSdkHelper implements ThirdUserInfoListener {
	private static CmgeSdkHelper mInstance = null;
	private Activity mActivity;
	private ThirdUserInfo mUserInfo = new ThirdUserInfo();

	public static CmgeSdkHelper getInstance() {
		if (mInstance == null) {
			mInstance = new CmgeSdkHelper();
		}
		return mInstance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		ThirdSdkHelper.getInstance().doSdkInit(activity);
	}

	//第三方登录：账号部分
	public synchronized void onGotUserInfo(String openId, String loginType) {
		mUserInfo.openId = openId;
		mUserInfo.loginType = loginType;
		userInfoReady();
	}

	//第三方登录：资料部分
	public synchronized void onGotUserInfo(String nickName, int sex, String headUrl) {
		mUserInfo.nickName = nickName;
		mUserInfo.sex = sex;
		mUserInfo.headUrl = headUrl;
		userInfoReady();
	}

	private void userInfoReady() {
		// Forwards only once both halves are set. A fresh record replaces the filled one before
		// forwarding, so the next login starts empty.
		if (mUserInfo.openId != null && mUserInfo.nickName != null) {
			ThirdUserInfo usrinfo = mUserInfo;
			mUserInfo = new ThirdUserInfo();
			onGotUserInfo(usrinfo);
		}
	}

	@Override
	public void onGotUserInfo(ThirdUserInfo usrinfo) {
		JavaCallCpp.onThirdUserInfo(usrinfo.openId, usrinfo.nickName, usrinfo.sex, usrinfo.headUrl, usrinfo.loginType);
	}

	/**
	 * Stores true under the current user id in the valid_user preferences; init must have run
	 * first so that mActivity is set.
	 */
	public void recordValidUser() {
		mActivity.getSharedPreferences("valid_user", Context.MODE_PRIVATE).edit()
				.putBoolean(String.valueOf(AppActivity.getUserId()), true).commit();
	}
}
