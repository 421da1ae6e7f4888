/*
 * Callback contract for receiving a ThirdUserInfo once user info is obtained.
 */
package com.peldevik.dz.majiang;

public interface ThirdUserInfoListener {
	void onGotUserInfo(ThirdUserInfo usrinfo);
}
