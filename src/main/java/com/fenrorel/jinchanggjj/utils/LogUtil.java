/*
 * Thin wrapper over android.util.Log.i with a fixed default tag; a null message is logged as the
 * text null.
 */
package com.fenrorel.jinchanggjj.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "jinchanggjj";

	public static void i(String msg) {
		i(TAG, msg);
	}

	// Log不接受null的内容，所以转成"null"
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
