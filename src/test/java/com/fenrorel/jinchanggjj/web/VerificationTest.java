/*
 * Robolectric tests for the checks a link asks for before it acts. On the main tab a nextverpsd
 * link opens the detail screen; on an inner screen it reloads the page; comverpsd loads
 * passwordVerificationSuccess() instead. The nextverpsd value selects the method. 1 asks for the
 * password. 2 uses the fingerprint alone, or falls back to the password dialog when the
 * fingerprint is unavailable. 3 offers the fingerprint with a button that switches to the
 * password. The helpers answer the newest dialog, set the fake fingerprint state, and wait for the
 * toast or the started screen.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.MainActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;
import device.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
	/**
	 * nextverpsd is left empty so tests append 1, 2 or 3; the encoded menutitle comes through as
	 * the 明细 title that opened checks.
	 */
	static final String PAGE = "http://tab.example/cmsly/moveApp/a.do?menutitle=%E6%98%8E%E7%BB%86&nextverpsd=";
	BackendServer server;

	@Before
	public void start() throws Exception {
		server = new BackendServer(0);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	static void password(String content, String password) {
		// Reads the newest dialog, so it must be called right after the tap that shows the prompt.
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(content, dialog.getContentView().getText().toString());
		dialog.getInputEditText().setText(password);
		// The positive button submits; empty input ends in the 请输入您的登录密码 toast instead.
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/**
	 * Sets hardware, enrolled count and keyguard state together, and returns the shadow so a test
	 * can fire authenticationSucceeds.
	 */
	static ShadowFingerprintManager finger(Activity a, boolean hardware, boolean secure, int fingers) {
		ShadowFingerprintManager fm = Shadow.extract(a.getSystemService(FingerprintManager.class));
		fm.setIsHardwareDetected(hardware);
		fm.setDefaultFingerprints(fingers);
		shadowOf(a.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
		return fm;
	}

	static void opened(Activity a) throws Exception {
		// The start can follow background work, so the test waits for it, then consumes it so the
		// next call sees only a later start.
		Idle.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("明细", page.getStringExtra("title"));
	}

	static void toast(String text) throws Exception {
		Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tabPagesAskBeforeOpening() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = main.findViewById(R.id.webview);
		Web.logIn(main, "1");
		assertTrue(Web.tap(web, PAGE + "1"));
		// An empty password only toasts.
		password("请输入密码验证", "");
		toast("请输入您的登录密码");
		Web.tap(web, PAGE + "1");
		password("请输入密码验证", "654321");
		toast("密码错误");
		// A wrong password starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		Web.tap(web, PAGE + "1");
		password("请输入密码验证", "123456");
		opened(main);

		Web.tap(web, PAGE + "2");
		// Before any fingerprint setup, method 2 toasts that fingerprints are unsupported and then
		// shows the password dialog.
		assertEquals("您的手机不支持指纹功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		password("请输入密码验证", "123456");
		opened(main);
		// Method 3 without a fingerprint goes straight to the password prompt.
		Web.tap(web, PAGE + "3");
		password("请输入密码验证", "123456");
		opened(main);

		// Installed only for the fingerprint cases that follow; the password cases above run
		// without it.
		AndroidKeyStoreProvider.install();
		ShadowFingerprintManager fm = finger(main, true, true, 1);
		Web.tap(web, PAGE + "2");
		Dialog fingerprint = ShadowDialog.getLatestDialog();
		// Method 2 hides the switch-to-password button.
		assertEquals(View.GONE, fingerprint.findViewById(R.id.fingerprint_password).getVisibility());
		fm.authenticationSucceeds();
		Web.idle();
		// A recognised finger dismisses the dialog and opens the screen.
		assertFalse(fingerprint.isShowing());
		opened(main);
		Web.tap(web, PAGE + "3");
		// Method 3's button swaps to a password dialog with a different prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_password).performClick();
		Web.idle();
		password("请输入您的登录密码", "123456");
		opened(main);
	}

	@Test
	public void fingerprintNeedsHardwareLockAndFinger() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = main.findViewById(R.id.webview);
		// Each row holds hardware, keyguard secure, enrolled count and the expected toast. The
		// first unmet need is the one reported, and a password dialog still follows.
		String[][] cases = {{"false", "true", "1", "您的手机不支持指纹功能"}, {"true", "false", "1", "您还未设置锁屏，请先设置锁屏并添加一个指纹"},
				{"true", "true", "0", "您至少需要在系统设置中添加一个指纹"}};
		for (String[] c : cases) {
			// All three settings are set again each round, so one row's state does not carry into
			// the next.
			finger(main, Boolean.parseBoolean(c[0]), Boolean.parseBoolean(c[1]), Integer.parseInt(c[2]));
			Web.tap(web, PAGE + "3");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		}
	}

	@Test
	public void noFingerprintServiceMeansNoFingerprint() {
		// Both screen types must cope with a context that has no fingerprint service: they toast
		// and fall back to the password dialog.
		for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, WebviewActivity.class)) {
			Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("url", PAGE)).setup().get();
			((ShadowContextImpl) Shadow.extract(a.getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
			Web.tap((WebView) a.findViewById(R.id.webview), PAGE + "3");
			assertEquals("您的手机不支持指纹功能", ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		}
	}

	@Test
	public void innerPagesAskThenReloadOrCallThePage() throws Exception {
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("url", "http://in.example/cmsly/moveApp/b.do")).setup().get();
		WebView web = page.findViewById(R.id.webview);
		Web.logIn(page, "1");
		// On an inner screen, nextverpsd reloads the WebView and comverpsd calls the page, instead
		// of starting a screen.
		String link = "http://in.example/cmsly/moveApp/c.do?";
		assertTrue(Web.tap(web, link + "nextverpsd=1"));
		password("请输入您的登录密码", "654321");
		toast("密码错误");
		Web.tap(web, link + "nextverpsd=1");
		password("请输入您的登录密码", "123456");
		// Each passed check adds exactly one reload.
		Idle.until(() -> shadowOf(web).getReloadInvocations() == 1);
		Web.tap(web, link + "comverpsd=1");
		password("请输入您的登录密码", "123456");
		Idle.until(() -> "javascript:passwordVerificationSuccess()".equals(shadowOf(web).getLastLoadedUrl()));

		assertTrue(Web.tap(web, link + "nextverpsd=2"));
		// The tap alone does not reload; the reload waits for the password.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		password("请输入您的登录密码", "123456");
		Idle.until(() -> shadowOf(web).getReloadInvocations() == 2);
		// The blank load lets the next assert show that the tap itself loaded nothing.
		web.loadUrl("about:blank");
		Web.tap(web, link + "comverpsd=2");
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		password("请输入您的登录密码", "123456");
		Idle.until(() -> "javascript:passwordVerificationSuccess()".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(Web.tap(web, link + "nextverpsd=3&menutitle=x"));
		// Even with menutitle, nextverpsd on an inner screen starts no screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		password("请输入您的登录密码", "123456");
		Idle.until(() -> shadowOf(web).getReloadInvocations() == 3);

		AndroidKeyStoreProvider.install();
		ShadowFingerprintManager fm = finger(page, true, true, 1);
		Web.tap(web, link + "comverpsd=2");
		// Blank is loaded between the tap and the finger, so the JS call seen afterwards comes
		// from the fingerprint success.
		web.loadUrl("about:blank");
		fm.authenticationSucceeds();
		Web.idle();
		assertEquals("javascript:passwordVerificationSuccess()", shadowOf(web).getLastLoadedUrl());
		Web.tap(web, link + "nextverpsd=3");
		ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_password).performClick();
		Web.idle();
		password("请输入您的登录密码", "123456");
		// The fourth reload comes from the password entered after switching away from the
		// fingerprint.
		Idle.until(() -> shadowOf(web).getReloadInvocations() == 4);
	}
}
