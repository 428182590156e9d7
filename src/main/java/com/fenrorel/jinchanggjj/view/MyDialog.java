/*
 * Custom dialog built through a nested Builder. The builder collects a title, a message, and two
 * button texts with their listeners. create inflates the dialog_my layout into a MyDialog using
 * the MyDialog style. Buttons without text are hidden; the others call their listener with the
 * dialog and the matching DialogInterface button constant, and never dismiss the dialog
 * themselves. Each setter returns the builder so calls can be chained before create.
 */
package com.fenrorel.jinchanggjj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;

/**
 * 自定义对话框：标题、内容和确定/取消两个按钮。按钮只回调监听器，由监听器决定是否关闭
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.MyDialog);
			// Inflated with no parent, so the root element's layout_ attributes are ignored when
			// it becomes the dialog's content.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_my, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		// 没有设置文字的按钮不显示
		private void bindButton(final MyDialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows it, with no label.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener the button does nothing, not even close the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
