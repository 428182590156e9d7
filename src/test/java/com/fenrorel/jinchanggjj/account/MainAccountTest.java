/*
 * Tests what MainActivity does with a saved login. The fourth tab asks for a login first; a start
 * logs in again while the saved offline time allows and sends the user to LoginActivity once it
 * has run out; a refused re-login clears the saved account; the server's version bounds make the
 * update dialog forced or optional; and the unread badge follows the login flag. Server settings
 * change between starts through server.put.
 */
package com.fenrorel.jinchanggjj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;

public class MainAccountTest extends AccountBase {

	@Test
	public void myTabAsksForLoginThenShows() throws Exception {
		MainActivity main = start();
		click(main, R.id.tab_fourth);
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The tab asks for the login with request code 50 and stays unselected until a result
		// comes back.
		assertEquals(50, asked.requestCode);
		assertFalse(main.findViewById(R.id.tab_fourth).isSelected());
		// The finished LoginActivity's own result code, RESULT_OK after a good login, is handed
		// back as if that screen had returned.
		shadowOf(main).receiveResult(asked.intent, shadowOf(logIn(ZHANG, "123456")).getResultCode(), null);
		assertTrue(main.findViewById(R.id.tab_fourth).isSelected());
	}

	@Test
	public void startWithinOfflineTimeLogsInAgain() throws Exception {
		logIn(ZHANG, "123456");
		// The offline time saved at login is 3600: 59 minutes, or 3540 seconds, stays inside it,
		// while 3601 seconds below passes it.
		long loggedAt = loggedInAgo(Duration.ofMinutes(59));
		start();
		// A re-login saves a new login_time, so a value later than the moved-back one shows it
		// happened.
		Idle.until(() -> prefs().getLong("login_time", 0) > loggedAt);
		assertTrue(prefs().getBoolean("is_logined", false));
	}

	@Test
	public void startPastOfflineTimeNegativeTimeAndRefusal() throws Exception {
		logIn(ZHANG, "123456");
		loggedInAgo(Duration.ofSeconds(3601));
		MainActivity main = start();
		assertEquals("登录有限时间超过，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("is_logined", true));

		// With an offline time of -1, even thirty days after login the start logs in again.
		server.put("account." + ZHANG + ".offLineTime", "-1");
		logIn(ZHANG, "123456");
		long loggedAt = loggedInAgo(Duration.ofDays(30));
		start();
		Idle.until(() -> prefs().getLong("login_time", 0) > loggedAt);

		// A password changed at the server makes the automatic re-login fail; the refusal shows as
		// a dialog and the saved name and password are cleared.
		server.put("account." + ZHANG + ".password", "654321");
		start();
		Idle.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
		assertEquals("||false", prefs().getString("login_name", "?") + "|" + prefs().getString("login_psw", "?") + "|"
				+ prefs().getBoolean("is_logined", true));
	}

	@Test
	public void updateDialogsForcedAndOptional() throws Exception {
		server.put("client.lowestVersion", "1.0.1");
		server.put("client.newestVersion", "1.1.0");
		MainActivity main = start();
		// Lowest 1.0.1 with newest 1.1.0 gives a dialog with no negative button that cannot be
		// cancelled; lowering the lowest to 1.0.0 gives an optional one.
		AlertDialog forced = update(null);
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
		click(forced.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Uri.parse("http://www.housingfund.example/download/app.apk"), shadowOf(main).getNextStartedActivity().getData());

		server.put("client.lowestVersion", "1.0.0");
		start();
		AlertDialog optional = update(forced);
		assertEquals("下次再说", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertTrue(shadowOf(optional).isCancelable());
	}

	@Test
	public void updateComparesVersionsPartByPart() throws Exception {
		server.put("client.lowestVersion", "1.0");
		server.put("client.newestVersion", "1.1");
		start();
		assertTrue(shadowOf(update(null)).isCancelable());
	}

	@Test
	public void badgeShowsUnreadWhileLoggedIn() throws Exception {
		logIn(ZHANG, "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View viewRed = controller.get().findViewById(R.id.view_red);
		Idle.until(() -> badge(viewRed) != null);
		assertEquals(View.VISIBLE, badge(viewRed).getVisibility());
		assertEquals("2", badge(viewRed).getContentDescription());
		// Pausing, clearing is_logined and resuming shows that resume reads the flag again and
		// hides the badge.
		controller.pause();
		prefs().edit().putBoolean("is_logined", false).commit();
		controller.resume();
		assertEquals(View.GONE, badge(viewRed).getVisibility());
	}

	/** Moves the saved login moment back, as if that much time had passed since. */
	private static long loggedInAgo(Duration ago) {
		// Returns the new moment, so callers can wait for a login_time later than it.
		long at = prefs().getLong("login_time", 0) - ago.toMillis();
		prefs().edit().putLong("login_time", at).commit();
		return at;
	}

	private static MainActivity start() {
		ShadowToast.reset();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static AlertDialog update(Dialog before) throws Exception {
		// The latest dialog outlives the activity that showed it, so waiting for one other than
		// before skips a dialog from an earlier start.
		Idle.until(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
		return dialog;
	}

	private static View badge(View viewRed) {
		// The badge is found as a QBadgeView among view_red's siblings; null means none was added
		// yet, which the wait relies on.
		ViewGroup box = (ViewGroup) viewRed.getParent();
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof QBadgeView) {
				return box.getChildAt(i);
			}
		}
		return null;
	}
}
