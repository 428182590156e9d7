/*
 * Base for the account tests: each test gets a fresh BackendServer, and the static helpers type
 * into fields, click, wait for toasts and log in through the real login screen, with results read
 * from the app's shared preferences.
 */
package com.fenrorel.jinchanggjj.account;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The backend stand-in around each test, and what a user does on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountBase {
	/**
	 * Two 18-character ID numbers, the second ending in X, used as the accounts the tests act as.
	 */
	static final String ZHANG = "620300199001011234", LI = "62030219850505432X";
	BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0);
		server.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the file name comes from PreferencesUtils, so tests read
		// what the app wrote.
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesUtils.FILE, 0);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view; gives the toast it raised at once, else null. */
	static String click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	static String click(View v) {
		// Resetting first means the latest toast can only come from this click; idle then runs
		// what the click posted, and null means nothing was shown.
		ShadowToast.reset();
		v.performClick();
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and waits for the toast the backend's answer raises. */
	static String answer(Activity a, int id) throws Exception {
		// The click's own reset clears older toasts, so the wait ends on the first toast raised
		// after it, whether by a local check or by the answer.
		click(a, id);
		Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the login screen as the user does. */
	static LoginActivity logIn(String id, String psw) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, id);
		type(login, R.id.user_psw, psw);
		click(login, R.id.login_btn);
		// Finishing marks success and a toast marks a refusal; callers tell them apart through
		// isFinishing.
		Idle.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}
}
