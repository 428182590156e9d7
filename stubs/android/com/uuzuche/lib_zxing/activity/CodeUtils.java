// Stand-in for the QR scanner library's helpers (com.uuzuche.lib_zxing.activity.CodeUtils): the result callback.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {
	public interface AnalyzeCallback {
		void onAnalyzeSuccess(Bitmap mBitmap, String result);

		void onAnalyzeFailed();
	}
}
