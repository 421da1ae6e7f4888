/*
 * Holds the WeChat open-platform app id and key as shared constants.
 */
package com.peldevik.dz.majiang;

public class ThirdConfigs {
	//微信开放平台 AppID 与 AppSecret
	public static final String WX_APP_ID = "wx5c1e4f2a9b7d3e60";
	public static final String WX_APP_KEY = "3fcb7f7e9d5cbb03c731ff6d1d882d30";
}
