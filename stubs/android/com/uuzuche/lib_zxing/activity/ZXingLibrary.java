// Stand-in for the QR scanner library's setup (com.uuzuche.lib_zxing.activity.ZXingLibrary): keeps the display density
// with which CaptureFragment draws its viewfinder.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
	static float density = 1f;

	public static void initDisplayOpinion(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
