/*
 * Robolectric test for the plain external-page screen. It loads the url extra and shows the title,
 * and hides its back button when NO_BACK is true. A loading animation runs between page start and
 * finish. The back key walks WebView history before it is left to the screen.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.Webview1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Webview1ActivityTest {

	/**
	 * The NO_BACK flag decides whether the back button shows.
	 */
	static Webview1Activity open(boolean noBack) {
		return Robolectric.buildActivity(Webview1Activity.class, new Intent().putExtra("url", "http://news.example/n/1.html")
				.putExtra("title", "通知").putExtra(Webview1Activity.NO_BACK, noBack)).setup().get();
	}

	/** The back key as the device's WebView hands it to the view's key listener. */
	static boolean back(WebView web) {
		// View offers no getter for its key listener, so it is read from the private mListenerInfo
		// field and called directly, as the WebView would on a back press.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Only the key-down event is sent.
		return keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showsTheExternalPageAndWalksItsHistory() {
		Webview1Activity page = open(true);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("http://news.example/n/1.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("通知", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.back_btn).getVisibility());

		View img = page.findViewById(R.id.img);
		AnimationDrawable loading = (AnimationDrawable) img.getBackground();
		// A finished page hides the loading image.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://news.example/n/1.html");
		assertEquals(View.GONE, img.getVisibility());
		// A page start shows the image and starts its animation; the finish below hides it and
		// stops it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://news.example/n/2.html", null);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertTrue(loading.isRunning());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://news.example/n/2.html");
		assertEquals(View.GONE, img.getVisibility());
		assertFalse(loading.isRunning());

		// From 2.html the back key steps to 1.html and reports handled; at the first entry it
		// returns false so the key falls through.
		shadowOf(web).pushEntryToHistory("http://news.example/n/1.html");
		shadowOf(web).pushEntryToHistory("http://news.example/n/2.html");
		assertTrue(back(web));
		assertEquals("http://news.example/n/1.html", web.getUrl());
		assertFalse(back(web));

		Webview1Activity withBack = open(false);
		assertEquals(View.VISIBLE, withBack.findViewById(R.id.back_btn).getVisibility());
		// With the button shown, a click finishes the screen.
		withBack.findViewById(R.id.back_btn).performClick();
		assertTrue(withBack.isFinishing());
	}
}
