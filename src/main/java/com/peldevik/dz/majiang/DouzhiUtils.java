/*
 * Small helpers for debug-only logging, the internal files directory for login data, and an
 * external-storage directory for update packages.
 */
package com.peldevik.dz.majiang;

import android.os.Environment;
import android.util.Log;

import com.peldevik.dz.klmj.zy.BuildConfig;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DouzhiUtils {
	private static final String TAG = "klmj";

	public static void DebugLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 登录信息文件目录
	 */
	public static String getLoginPath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * 更新包下载目录，无法创建时返回null
	 */
	public static String getApkPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "klmj/apk");
		// Returns null only when the directory is absent and cannot be created. Both path helpers
		// end with a slash so a file name can be appended.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath() + "/";
	}

	public static boolean hasSdcard() {
		return UserInfoActivity.hasSdcard();
	}
}
