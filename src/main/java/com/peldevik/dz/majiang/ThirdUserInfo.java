/*
 * Mutable holder for one third-party login's account and profile fields.
 */
package com.peldevik.dz.majiang;

public class ThirdUserInfo {
	public String openId;
	public String loginType;
	public String nickName;
	public int sex;
	public String headUrl;
}
