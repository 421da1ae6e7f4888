/*
 * Reuses the shared WeChat entry activity's callback handling under this package.
 */
package com.peldevik.dz.klmj.hlzr.wxapi;

import com.peldevik.dz.klmj.zy.wxapi.WXEntryActivity;

public class WXPayEntryActivity extends WXEntryActivity{

}
