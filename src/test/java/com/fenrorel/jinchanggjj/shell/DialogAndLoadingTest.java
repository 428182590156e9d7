/*
 * Robolectric tests of two small screens: DialogActivity, which shows a pushed message and can
 * open its URL, and LoadingActivity, a titled wait screen. dialog builds the message screen from
 * msg and url extras. view presses its positive button and renders the started intent as "class
 * url | title", adding "| closed" when the dialog finished. The login rule reads is_logined and
 * bind_id from shared preferences, which persist for the rest of a test, so the logged-out case
 * has to run before they are set.
 */
package com.fenrorel.jinchanggjj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.DialogActivity;
import com.fenrorel.jinchanggjj.activity.LoadingActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogAndLoadingTest {
	private static final String URL = "http://www.housingfund.example/cmsly/moveApp/msg.do?id=3";

	private static Activity dialog(String url) {
		Intent intent = new Intent().putExtra("msg", "您有一条新消息").putExtra("url", url);
		return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
	}

	/** Clicks the positive button; gives the started screen as "class url | title" and whether the dialog finished. */
	private static String view(Activity dialog) {
		dialog.findViewById(R.id.positiveButton).performClick();
		// getNextStartedActivity takes the intent off the queue, and the next line throws if
		// nothing was started, so view suits only presses that start a screen.
		Intent next = shadowOf(dialog).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getStringExtra("url") + " | " + next.getStringExtra("title")
				+ (dialog.isFinishing() ? " | closed" : "");
	}

	@Test
	public void dialogShowsTheMessageAndOpensItsPage() {
		Activity plain = dialog(URL);
		assertEquals("您有一条新消息", ((TextView) plain.findViewById(R.id.message)).getText().toString());
		assertEquals(".activity.WebviewActivity " + URL + " | 您有一条新消息 | closed", view(plain));
	}

	@Test
	public void dialogLoginRuleAndNegativeButton() {
		// While logged out, an islogin URL goes to LoginActivity with no url or title, and the
		// dialog stays open.
		assertEquals(".activity.LoginActivity null | null", view(dialog(URL + "&islogin")));
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "is_logined", true);
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "bind_id", "B0001");
		// Once logged in, bindId is appended after the existing query, so it follows &islogin.
		assertEquals(".activity.WebviewActivity " + URL + "&islogin&bindId=B0001 | 您有一条新消息 | closed", view(dialog(URL + "&islogin")));

		Activity dialog = dialog(URL);
		dialog.findViewById(R.id.negativeButton).performClick();
		assertTrue(dialog.isFinishing());
		// The negative button only closes the dialog and starts nothing.
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void loadingShowsTitleSwallowsBackAndIsGoneAfterFinish() {
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class,
				new Intent().putExtra("title", "正在登录")).setup();
		LoadingActivity loading = controller.get();
		assertEquals("正在登录", ((TextView) loading.findViewById(R.id.tv_loading_title)).getText().toString());
		// Both the down and the up event of the back key are sent, so neither one may close the
		// screen.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(loading.isFinishing());
		// getInstance is a static handle to the live loading screen, so code elsewhere can close
		// it with finish.
		assertSame(loading, LoadingActivity.getInstance());

		LoadingActivity.getInstance().finish();
		assertTrue(loading.isFinishing());
		// The handle is cleared by the time the screen is destroyed, so a stale screen is never
		// handed out.
		controller.pause().stop().destroy();
		assertNull(LoadingActivity.getInstance());
	}
}
