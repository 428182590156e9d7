/*
 * Encodes bitmaps as JPEG. qualityCompress re-encodes at falling quality to get under a size cap
 * and decodes the result back into a bitmap. getImgStr produces a single-line Base64 string of a
 * full-quality JPEG.
 */
package com.fenrorel.jinchanggjj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	// 压缩后的图片大小上限
	private static final int MAX_SIZE = 200 * 1024;

	/**
	 * 质量压缩：逐步降低JPEG质量，直到不超过MAX_SIZE（质量最低到10）
	 */
	public static Bitmap qualityCompress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 100, 90, and so on down to 10. At 10 the loop stops even if the
		// output is still over MAX_SIZE, so the cap is not guaranteed for very large images.
		while (out.size() > MAX_SIZE && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	// 图片转成JPEG的Base64字符串（不换行）
	public static String getImgStr(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
