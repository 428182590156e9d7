/*
 * Static helpers the web tests share. They call the WebView's installed clients directly, as a
 * loaded page would, then drain the main looper so posted work has run before the test asserts.
 * logIn writes the stored account the screens read.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import org.robolectric.shadows.ShadowDialog;

/** Drives the web screens the way a page does: a tapped link, a page's alert. */
final class Web {
	private Web() {
	}

	static void idle() {
		// Runs every queued main-looper task; the other helpers call it after each action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean tap(WebView web, String url) {
		// True when the screen's client handled the link itself rather than letting the WebView
		// load it.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
		return handled;
	}

	static void alert(WebView web, String message) {
		// The url is empty and the JsResult callback does nothing, so the screen's confirm or
		// cancel has no further effect.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", message, new JsResult(r -> { }));
		idle();
	}

	/** Taps the link and gives the intent it started, checking the screen. */
	static Intent open(Activity from, WebView web, String url, Class<?> screen) {
		tap(web, url);
		// Consumes the recorded start, so it must be read once per tap; a tap that started nothing
		// gives null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null screen skips the component check, for intents such as a phone call.
		if (screen != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	static SharedPreferences prefs(Context c) {
		// Same file and mode the app's PreferencesUtils names.
		return c.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE);
	}

	static void logIn(Context c, String boundPhone) {
		// Fixed values the tests assert on: id, name, password 123456, bind id B0001, token TOK
		// and coordinates. boundPhone "1" or "0" sets is_bind_phone. commit writes synchronously,
		// so the screen sees the values at once.
		prefs(c).edit().putBoolean("is_logined", true).putString("login_id", "620300199001011234")
				.putString("login_name", "张三").putString("login_psw", "123456").putString("bind_id", "B0001")
				.putString("jpush_token", "TOK").putString("is_bind_phone", boundPhone)
				.putString("longitude", "103.18").putString("latitude", "38.52").commit();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String alertText() {
		// The message view of the newest dialog, where an AlertDialog shows its text.
		return text(ShadowDialog.getLatestDialog(), android.R.id.message);
	}
}
