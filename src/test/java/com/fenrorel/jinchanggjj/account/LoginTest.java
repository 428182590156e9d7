/*
 * Drives LoginActivity against the BackendServer: password login, the input checks in order, the
 * register and forgot links, and the face login that goes out through an app for the alipays
 * scheme and returns through the app's own scheme. Success is read as the activity finishing with
 * RESULT_OK plus the values saved in preferences, which loginPrefs joins into one string.
 */
package com.fenrorel.jinchanggjj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountBase {

	@Test
	public void goodCredentialsLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The notice panel shows only after asynchronous work, so the test waits for it instead of
		// checking at once.
		Idle.until(() -> login.findViewById(R.id.msg_show).getVisibility() == View.VISIBLE);
		assertEquals("首次使用请先进行身份验证，并设置网站查询密码。", text(login, R.id.show_content_txt));
		type(login, R.id.user_name, ZHANG);
		type(login, R.id.user_psw, "123456");
		click(login, R.id.login_btn);
		Idle.until(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Fields in loginPrefs order: name, ID, password, offline time, bind ID, phone flag, then
		// the logged-in flag.
		assertEquals("张三|620300199001011234|123456|3600|B0001|1|true", loginPrefs());
		assertTrue(prefs().getLong("login_time", 0) > 0);
		// The push alias being set is logged under the jinchanggjj tag, which shows the login also
		// reached the push SDK.
		assertTrue(ShadowLog.getLogsForTag("jinchanggjj").stream().anyMatch(l -> l.msg.equals("极光推送设置别名成功")));
	}

	@Test
	public void checksAndRefusalShowTheirMessages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("请输入身份证号！", click(login, R.id.login_btn));
		// Fourteen characters are too few for an ID number, so the format check refuses before the
		// password check runs.
		type(login, R.id.user_name, "62030019900101");
		assertEquals("请输入正确的身份证号！", click(login, R.id.login_btn));
		type(login, R.id.user_name, ZHANG);
		assertEquals("请输入网站查询密码！", click(login, R.id.login_btn));
		type(login, R.id.user_psw, "654321");
		assertEquals("密码错误", answer(login, R.id.login_btn));
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// click rather than answer, because the no-network toast appears at once.
		assertEquals("网络不可用，请检查网络并重试！", click(login, R.id.login_btn));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("is_logined", false));
	}

	@Test
	public void registerAndForgotOpenTheirTypes() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_psw_btn);
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), forgot.getComponent().getClassName());
		// The type extra picks the opened screen's mode: 2 here for a forgotten password, 1 below
		// for registering; only registering finishes the login screen.
		assertEquals(2, forgot.getIntExtra("type", 0));
		assertFalse(login.isFinishing());
		click(login, R.id.register_text);
		assertEquals(1, shadowOf(login).getNextStartedActivity().getIntExtra("type", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void alipayWithIdLogsInOnItsReturn() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		type(login, R.id.user_name, ZHANG);
		click(login, R.id.login_by_face);
		// With no app able to take the alipays scheme, the tap asks whether to download one, and
		// the positive button opens the download page.
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载并安装支付宝完成认证?", shadowOf(download).getMessage());
		click(download.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Uri.parse("https://m.alipay.com"), shadowOf(login).getNextStartedActivity().getData());

		// Registering an activity with a VIEW filter for the alipays scheme makes the same tap
		// resolve and start the verification link instead.
		IntentFilter alipays = new IntentFilter(Intent.ACTION_VIEW);
		alipays.addDataScheme("alipays");
		ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "AlipayEntry");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, alipays);
		click(login, R.id.login_by_face);
		Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Uri verify = shadowOf(login).getNextStartedActivity().getData();
		assertEquals("alipays", verify.getScheme());
		// The link's url parameter carries a return_url in the app's own scheme, through which the
		// result comes back.
		assertTrue(Uri.parse(verify.getQueryParameter("url")).getQueryParameter("return_url").startsWith("jinchanggjjandroidapp://"));

		// Delivering that return as a new intent completes the login; the saved password stays
		// empty because none was typed.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jinchanggjjandroidapp://?params=done&sign=s")));
		Idle.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("张三|620300199001011234||3600|B0001|1|true", loginPrefs());
	}

	@Test
	public void alipayWithoutIdStopsWhereTheSignInServiceIsAbsent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Without an ID the tap shows no toast at once; the refusal toast comes later from
		// asynchronous work.
		assertNull(click(login, R.id.login_by_face));
		Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(login, R.id.user_name));
		assertFalse(prefs().getBoolean("is_logined", false));
	}

	private static String loginPrefs() {
		StringBuilder s = new StringBuilder();
		// Missing strings read as "", so an absent value shows as an empty slot between bars.
		for (String key : new String[] {"login_name", "login_id", "login_psw", "login_offLine_time", "bind_id", "is_bind_phone"}) {
			s.append(prefs().getString(key, "")).append('|');
		}
		return s.append(prefs().getBoolean("is_logined", false)).toString();
	}
}
