/*
 * Builds and shows an AlertDialog with a positive button. When isForce is true the dialog has no
 * negative button, and back or an outside touch cannot cancel it, so okText is the only way out.
 */
package com.fenrorel.jinchanggjj.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

	/**
	 * 确认对话框。isForce为true时（强制更新）没有取消按钮，也不能按返回键取消
	 */
	public static void confirm(Context context, CharSequence title, CharSequence message, CharSequence okText,
			DialogInterface.OnClickListener okListener, CharSequence cancelText, boolean isForce,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener).setCancelable(!isForce);
		if (!isForce) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		builder.show();
	}
}
