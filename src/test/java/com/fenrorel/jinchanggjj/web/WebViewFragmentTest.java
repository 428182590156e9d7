/*
 * Robolectric tests for the web tab inside MainActivity. They check how a tapped link is rewritten
 * with stored account values, sent to another screen, or turned into a page JS call. They also
 * check how the tab reacts to alerts, load progress, connectivity changes and a return after a
 * long absence. Setup starts the backend and builds MainActivity through a controller kept for
 * lifecycle steps. It drains the looper before finding the first tab's WebView.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.ChangePasswordActivity;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.MainActivity;
import com.fenrorel.jinchanggjj.activity.PolicyListActivity;
import com.fenrorel.jinchanggjj.activity.ScanActivity;
import com.fenrorel.jinchanggjj.activity.VerifyPhoneNumberActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
	/**
	 * Host the tab treats as its own; links to other.example load unchanged.
	 */
	static final String H = "http://www.housing-fund.example/cmsly/moveApp/";
	BackendServer server;
	ActivityController<MainActivity> controller;
	MainActivity main;
	WebView web;

	@Before
	public void start() throws Exception {
		server = new BackendServer(0);
		server.start();
		// The controller is kept so pagesLoadAlertAndReload can pause, stop and resume the screen.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Drains startup work before the WebView is looked up.
		Web.idle();
		web = main.findViewById(R.id.webview);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void linksCarryTheStoredAccount() {
		// While logged out, islogin opens the login screen instead of loading.
		assertTrue(Web.tap(web, H + "a.do?islogin=1"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Web.logIn(main, "1");
		// Each pair is the tapped suffix and the expected load. A bare token gets =TOK, with &
		// added when it directly follows ?. islogin adds bindId and zjhm, and iszjhm, isxingming
		// and ispswd add the id, the encoded name and the password. long_lat becomes both
		// coordinates, ispass with a bound phone loads as is, and autoRefreshData calls
		// refreshData('').
		String[][] cases = {
				{"a.do?x=1&token", "a.do?x=1&token=TOK"}, {"a.do?token", "a.do?&token=TOK"},
				{"a.do?islogin=1", "a.do?islogin=1&bindId=B0001&zjhm=620300199001011234"},
				{"a.do?iszjhm=1&isxingming=1&ispswd=1", "a.do?iszjhm=1&isxingming=1&ispswd=1&zjhm=620300199001011234&xingming=%E5%BC%A0%E4%B8%89&password=123456"},
				{"a.do?long_lat", "a.do?longitude=103.18&latitude=38.52"},
				{"a.do?ispass=1", "a.do?ispass=1"},
				{"a.do?autoRefreshData=1", "javascript:refreshData('')"}};
		// A foreign host with every flag is loaded exactly as tapped.
		String o = "http://other.example/a.do?x=1&token&islogin=1&iszjhm=1&isxingming=1&ispswd=1";
		assertTrue(Web.tap(web, o));
		assertEquals(o, shadowOf(web).getLastLoadedUrl());
		for (String[] c : cases) {
			assertTrue(Web.tap(web, H + c[0]));
			assertEquals(c[1].startsWith("javascript") ? c[1] : H + c[1], shadowOf(web).getLastLoadedUrl());
		}
		// The last load stays the refreshData call from the final case, so share links load
		// nothing on this tab, and the null check below shows they start nothing.
		for (int i = 1; i <= 5; i++) {
			assertTrue(Web.tap(web, H + "a.do?share_" + i));
			assertEquals("javascript:refreshData('')", shadowOf(web).getLastLoadedUrl());
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		// With history 1, 2, 3, returnBack=1 steps back once to 2.do; after 3 is pushed again,
		// returnBack=2 steps back twice to 1.do.
		shadowOf(web).pushEntryToHistory(H + "1.do");
		shadowOf(web).pushEntryToHistory(H + "2.do");
		shadowOf(web).pushEntryToHistory(H + "3.do");
		Web.tap(web, H + "a.do?returnBack=1");
		assertEquals(H + "2.do", web.getUrl());
		shadowOf(web).pushEntryToHistory(H + "3.do");
		Web.tap(web, H + "a.do?returnBack=2");
		assertEquals(H + "1.do", web.getUrl());
	}

	@Test
	public void linksOpenTheirScreens() {
		// With the phone unbound ("0"), ispass opens phone verification instead of loading.
		Web.logIn(main, "0");
		Web.tap(web, H + "a.do?ispass=1");
		assertEquals(VerifyPhoneNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The title comes from menutitle and the URL is passed whole; without menutitle the title
		// is 政策列表.
		Intent policy = Web.open(main, web, H + "getPolicyList.do?menutitle=%E6%94%BF%E7%AD%96&id=1", PolicyListActivity.class);
		assertEquals("政策", policy.getStringExtra("title"));
		assertEquals(H + "getPolicyList.do?menutitle=%E6%94%BF%E7%AD%96&id=1", policy.getStringExtra("url"));
		assertEquals("政策列表", Web.open(main, web, H + "getPolicyList.do?id=1", PolicyListActivity.class).getStringExtra("title"));
		Web.open(main, web, H + "a.do?modifypassword=1", ChangePasswordActivity.class);
		Intent page = Web.open(main, web, H + "a.do?menutitle=%E6%98%8E%E7%BB%86&nextrightbtn=%E4%BF%9D%E5%AD%98", WebviewActivity.class);
		assertEquals("明细", page.getStringExtra("title"));
		// The right-button text is passed still percent-encoded.
		assertEquals("%E4%BF%9D%E5%AD%98", page.getStringExtra("nextrightbtn"));
	}

	@Test
	public void appexitLogsOutBackToTheHomeTab() {
		Web.logIn(main, "1");
		// Switches to the second tab so the test can show that logging out returns to the first.
		main.findViewById(R.id.tab_second).performClick();
		Web.idle();
		// Fragment 1 is the second tab's, as the hidden checks at the end confirm.
		WebView second = (WebView) main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.webview);
		assertTrue(Web.tap(second, H + "a.do?appexit=1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出登录？", Web.text(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.dialog_positive).performClick();
		Web.idle();
		assertFalse(dialog.isShowing());
		assertFalse(Web.prefs(main).getBoolean("is_logined", true));
		// Joined so one assert shows both values are empty strings and not null.
		assertEquals("", Web.prefs(main).getString("login_psw", null) + Web.prefs(main).getString("bind_id", null));
		assertTrue(main.findViewById(R.id.tab_first).isSelected());
		assertFalse(main.findViewById(R.id.tab_second).isSelected());
		assertTrue(main.getSupportFragmentManager().getFragments().get(1).isHidden());
		assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
	}

	@Test
	public void pagesLoadAlertAndReload() {
		View img = main.findViewById(R.id.img);
		// Full progress hides the loading image and calls refreshData with the stored id, which is
		// empty while logged out.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, img.getVisibility());
		assertEquals("javascript:refreshData('')", shadowOf(web).getLastLoadedUrl());
		// Progress below 100 shows the image again.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
		assertEquals(View.VISIBLE, img.getVisibility());
		Web.logIn(main, "1");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:refreshData('620300199001011234')", shadowOf(web).getLastLoadedUrl());

		// show_daldialog and hide_daldialog toggle a progress dialog, an alert_ prefix shows the
		// rest in a dialog, and any other text becomes a toast.
		Web.alert(web, "show_daldialog");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Web.alert(web, "hide_daldialog");
		assertFalse(progress.isShowing());
		Web.alert(web, "alert_已提交");
		assertEquals("已提交", Web.alertText());
		Web.alert(web, "保存成功");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.iv_scan).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A connectivity broadcast reloads the page once.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Web.idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		controller.pause().stop();
		// The stored time is moved 25 hours back, so the next return reloads; the return right
		// after does not reload again.
		Web.prefs(main).edit().putString("time", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L)).commit();
		controller.restart().start().resume();
		assertEquals(2, shadowOf(web).getReloadInvocations());
		controller.pause().stop().restart().start().resume();
		assertEquals(2, shadowOf(web).getReloadInvocations());
	}
}
