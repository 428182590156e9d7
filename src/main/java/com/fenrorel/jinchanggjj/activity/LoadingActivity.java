/*
 * Full-screen loading screen that shows the "title" extra and ignores the back key. It keeps the
 * running instance in the static mActivity, so other code can reach it through getInstance and
 * close it. onCreate sets the reference and onDestroy clears it, so getInstance returns null when
 * no loading screen exists.
 */
package com.fenrorel.jinchanggjj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;

public class LoadingActivity extends Activity {
	/**
	 * Holds one instance only: a second screen overwrites the reference, and the earlier screen's
	 * onDestroy later sets it to null.
	 */
	public static LoadingActivity mActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		mActivity = this;
		TextView title = (TextView) findViewById(R.id.tv_loading_title);
		String titleStr = getIntent().getStringExtra("title");
		System.out.println("loading title=" + titleStr);
		title.setText(titleStr);
	}

	public static LoadingActivity getInstance() {
		if (mActivity != null)
			return mActivity;
		else
			return null;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the back key so the loading screen cannot be dismissed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
