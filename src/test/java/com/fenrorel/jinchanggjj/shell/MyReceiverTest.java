/*
 * Robolectric tests of the receiver for the JPush SDK's broadcasts. A received notification shows
 * an alert only while this app is the top task; an opened one goes straight to a page; other
 * actions only log. setUp makes the app's own package the top task. send posts notification 7
 * first so the tests can see whether the receiver cancels it, resets the dialog shadows so a stale
 * dialog cannot pass for a new one, and returns the latest alert. started and click render the
 * started activity as "class url | title", adding "| scan" when isScan is set. The extra is JSON
 * with type and url; in these cases only type 2 leads to a page.
 */
package com.fenrorel.jinchanggjj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.fenrorel.jinchanggjj.activity.MainActivity;
import com.fenrorel.jinchanggjj.activity.Webview1Activity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	private static final String HOST = "http://www.housingfund.example/cmsly/moveApp/";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		onTop(app.getPackageName());
	}

	private void onTop(String pkg) {
		// One fake running task whose top activity belongs to pkg; the foreground checks depend on
		// it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, MainActivity.class.getName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private void logIn() {
		PreferencesUtils.putSharePre(app, "is_logined", true);
		PreferencesUtils.putSharePre(app, "login_id", "620300199001011234");
		PreferencesUtils.putSharePre(app, "login_name", "张三");
		PreferencesUtils.putSharePre(app, "login_psw", "123456");
		PreferencesUtils.putSharePre(app, "bind_id", "B0001");
	}

	/** Posts notification 7 and sends the push SDK's broadcast of it; gives the dialog shown, if any. */
	private AlertDialog send(String action, String extra) {
		// The id matches EXTRA_NOTIFICATION_ID below, so cancelling it shows up as shown()
		// returning 0.
		notifications.notify(7, new Notification());
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, "公积金到账").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String push(String type, String url) {
		// Builds the JSON by concatenation with no escaping, so type and url must not contain
		// quotes.
		return "{\"type\":\"" + type + "\",\"url\":\"" + url + "\"}";
	}

	/** Clicks the dialog's button with that text; gives the activity started then as "class url | title", or null. */
	private String click(AlertDialog dialog, int which, String text) {
		// Checking the label confirms which kind of dialog appeared before pressing its button.
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return started();
	}

	private String started() {
		Intent next = shadowOf(app).getNextStartedActivity();
		// Each call consumes one queued start, so it sees only the starts that came after the
		// previous call.
		return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("url")
				+ " | " + next.getStringExtra("title") + (next.getBooleanExtra("isScan", false) ? " | scan" : "");
	}

	private int shown() {
		return shadowOf(notifications).getAllNotifications().size();
	}

	@Test
	public void notificationWhileOnTopAsksAndOpensThePageLoggedIn() {
		logIn();
		// For a site page while logged in, islogin appends bindId, zjhm follows with the id
		// number, and menutitle decodes to the title 消息.
		AlertDialog dialog = send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("2", HOST + "msg.do?menutitle=%E6%B6%88%E6%81%AF&islogin"));
		assertEquals("通知", shadowOf(dialog).getTitle().toString());
		assertEquals("公积金到账", shadowOf(dialog).getMessage().toString());
		assertEquals(".activity.WebviewActivity " + HOST + "msg.do?menutitle=%E6%B6%88%E6%81%AF&islogin&bindId=B0001"
				+ "&zjhm=620300199001011234 | 消息 | scan", click(dialog, AlertDialog.BUTTON_POSITIVE, "现在查看"));
		// Pressing the button also cancels notification 7.
		assertEquals(0, shown());
	}

	@Test
	public void receivedDialogRules() {
		// An empty type or type 1 gives an acknowledge-only dialog that starts nothing but still
		// cancels the notification.
		for (String type : new String[] {"", "1"}) {
			AlertDialog dialog = send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push(type, "http://other.example/"));
			assertNull(click(dialog, AlertDialog.BUTTON_POSITIVE, "我知道了"));
			assertEquals(0, shown());
		}
		assertNull(click(send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("2", HOST)), AlertDialog.BUTTON_NEGATIVE, "稍后查看"));
		assertEquals(0, shown());
		// A URL off the site opens in Webview1Activity with an empty title extra rather than a
		// missing one.
		assertEquals(".activity.Webview1Activity http://other.example/a | ", click(send(JPushInterface.ACTION_NOTIFICATION_RECEIVED,
				push("2", "http://other.example/a")), AlertDialog.BUTTON_POSITIVE, "现在查看"));

		// islogin while logged out starts nothing and shows a login prompt instead.
		assertNull(click(send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("2", HOST + "a.do?islogin")), AlertDialog.BUTTON_POSITIVE, "现在查看"));
		assertEquals("您还没有登录，请登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An empty extra shows no dialog at all.
		assertNull(send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ""));
		onTop("com.other.app");
		// With another app on top there is no dialog and the notification stays posted.
		assertNull(send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("2", HOST)));
		assertEquals(1, shown());
	}

	@Test
	public void openedNotificationRules() {
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, push("2", HOST + "a.do?islogin"));
		assertEquals("您还没有登录，请登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(started());

		logIn();
		// An opened notification shows no dialog. iszjhm, isxingming and ispswd each append their
		// value, the name UTF-8 percent-encoded; without islogin, no bindId is added.
		assertNull(send(JPushInterface.ACTION_NOTIFICATION_OPENED, push("2", HOST + "a.do?iszjhm&isxingming&ispswd&menutitle=%E9%80%9A%E7%9F%A5")));
		assertEquals(".activity.WebviewActivity " + HOST + "a.do?iszjhm&isxingming&ispswd&menutitle=%E9%80%9A%E7%9F%A5"
				+ "&zjhm=620300199001011234&xingming=%E5%BC%A0%E4%B8%89&password=123456 | 通知 | scan", started());
		// A host that only begins with the site host counts as another site: Webview1Activity, and
		// menutitle does not become a title.
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, push("2", "http://www.housingfund.example.net/b?menutitle=x"));
		assertEquals(".activity.Webview1Activity http://www.housingfund.example.net/b?menutitle=x | ", started());
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, push("1", HOST));
		// Type 1, or no type at all, starts nothing when opened.
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"" + HOST + "\"}");
		assertNull(started());
	}

	@Test
	public void otherActionsOnlyLog() {
		ShadowLog.clear();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		for (String action : new String[] {JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
				JPushInterface.ACTION_RICHPUSH_CALLBACK}) {
			app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, push("2", HOST)));
		}
		// A malformed extra only logs a JSON error and does not throw.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "not json"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNull(started());
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString(), log.toString().contains(JPushInterface.ACTION_CONNECTION_CHANGE + " connected state change to true"));
		// The extra JSON is logged as key and value pairs.
		assertTrue(log.toString(), log.toString().contains("value: [type - 2]"));
		assertTrue(log.toString(), log.toString().contains("Get message extra JSON error!"));
	}
}
