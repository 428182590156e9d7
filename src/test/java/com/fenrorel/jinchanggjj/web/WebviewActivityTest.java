/*
 * Robolectric tests for WebviewActivity, the inner web screen opened with a url extra and an
 * optional title and right-button text. They check the loaded URL and title, account values added
 * to same-host links, and links sent to other screens or to a new WebviewActivity for a result.
 * returnBack unwinds several screens by passing a count down through the backNo extra.
 * checkalertbox links become dialogs whose buttons call page functions, share links go to
 * installed apps, and appexit logs out. open stores the controller, screen and WebView in fields,
 * and each call replaces them.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.ChangePasswordActivity;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.PolicyListActivity;
import com.fenrorel.jinchanggjj.activity.VerifyPhoneNumberActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	static final String H = "http://in.example/cmsly/moveApp/";
	ActivityController<WebviewActivity> controller;
	WebviewActivity page;
	WebView web;

	/**
	 * The returnBack test keeps its own references to earlier screens and WebViews, because later
	 * calls overwrite these fields.
	 */
	WebviewActivity open(Intent intent) {
		controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
		page = controller.get();
		web = page.findViewById(R.id.webview);
		return page;
	}

	static Intent intent(String url) {
		return new Intent().putExtra("url", url);
	}

	@Test
	public void opensThePageWithTitleAndRightButton() {
		open(intent(H + "detail.do?menutitle=%E6%98%8E%E7%BB%86&nextrightbtn=%E4%BF%9D%E5%AD%98")
				.putExtra("title", "明细").putExtra("nextrightbtn", "%E4%BF%9D%E5%AD%98"));
		assertEquals("明细", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		// menutitle is renamed title in the loaded URL and cellphonetype=android is appended.
		assertEquals(H + "detail.do?title=%E6%98%8E%E7%BB%86&nextrightbtn=%E4%BF%9D%E5%AD%98&cellphonetype=android",
				shadowOf(web).getLastLoadedUrl());
		TextView right = page.findViewById(R.id.register_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		// The right button shows the decoded form of the encoded nextrightbtn extra.
		assertEquals("保存", right.getText().toString());
		right.performClick();
		// Clicking the right button calls rightBtnOnClick in the page.
		assertEquals("javascript:rightBtnOnClick()", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, page.findViewById(R.id.img).getVisibility());
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Web.idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Back finishes the screen with RESULT_OK.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void linksKeepAccountDataOnTheSameHost() {
		open(intent(H + "a.do"));
		// While logged out, islogin is handled and goes to the login screen; the second tap is
		// read through Web.open to check that component.
		assertTrue(Web.tap(web, H + "b.do?islogin=1"));
		Web.open(page, web, H + "b.do?islogin=1", LoginActivity.class);
		// Logged in with the phone unbound ("0").
		Web.logIn(page, "0");
		String o = "http://other.example/b.do?x=1";
		// Same-host links get values and other hosts load unchanged. ispswd adds only the
		// password. islogin with iszjhm and isxingming adds bindId, zjhm and the encoded name.
		String[][] cases = {{H + "b.do?x=1&token", H + "b.do?x=1&token=TOK"}, {o + "&token", o + "&token"},
				{H + "b.do?ispswd=1", H + "b.do?ispswd=1&password=123456"}, {o + "&ispswd=1&islogin=1&iszjhm=1&isxingming=1", o + "&ispswd=1&islogin=1&iszjhm=1&isxingming=1"},
				{H + "b.do?islogin=1&iszjhm=1&isxingming=1", H + "b.do?islogin=1&iszjhm=1&isxingming=1&bindId=B0001"
						+ "&zjhm=620300199001011234&xingming=%E5%BC%A0%E4%B8%89"},
				{H + "b.do?long_lat", H + "b.do?longitude=103.18&latitude=38.52"}};
		for (String[] c : cases) {
			assertTrue(Web.tap(web, c[0]));
			assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
		}
		// This link stores 654321 as the new login_psw.
		assertTrue(Web.tap(web, H + "b.do?operate=modefypwd&password=654321"));
		assertEquals("654321", Web.prefs(page).getString("login_psw", null));
		// A tel link starts ACTION_CALL with the dash removed: 0935-8221234 becomes 09358221234.
		Intent call = Web.open(page, web, "tel:0935-8221234", null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:09358221234", call.getDataString());
		Web.open(page, web, H + "b.do?ispass=1", VerifyPhoneNumberActivity.class);
		assertEquals("政策列表", Web.open(page, web, H + "getPolicyList.do?x=1", PolicyListActivity.class).getStringExtra("title"));
		Web.open(page, web, H + "b.do?modifypassword=1", ChangePasswordActivity.class);
		// A menutitle link opens a new WebviewActivity for a result, with request code 49 here.
		Web.tap(web, H + "c.do?menutitle=%E6%98%8E%E7%BB%86&nextrightbtn=%E4%BF%9D%E5%AD%98");
		ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(49, next.requestCode);
		assertEquals("明细", next.intent.getStringExtra("title"));
		assertEquals("%E4%BF%9D%E5%AD%98", next.intent.getStringExtra("nextrightbtn"));
	}

	@Test
	public void returnBackUnwindsThatManyScreens() {
		Web.logIn(RuntimeEnvironment.getApplication(), "1");
		// eachRefresh and isrefreshdata make the next screen open with request code 50 and
		// refresh=true.
		WebviewActivity first = open(intent(H + "a.do?eachRefresh=1&isrefreshdata=1"));
		Web.tap(web, H + "b.do?menutitle=B");
		ShadowActivity.IntentForResult toSecond = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(50, toSecond.requestCode);
		assertTrue(toSecond.intent.getBooleanExtra("refresh", false));
		WebView firstWeb = web;

		WebviewActivity second = open(toSecond.intent);
		// returnBack=3 finishes the second screen with backNo 3.
		Web.tap(web, H + "c.do?returnBack=3");
		assertTrue(second.isFinishing());
		assertEquals(3, shadowOf(second).getResultIntent().getIntExtra("backNo", 0));
		// The first screen gets that result, reloads once and calls refreshData with the stored
		// id. It then finishes with backNo 2, one less, so the count drops by one at each screen.
		shadowOf(first).receiveResult(toSecond.intent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
		assertEquals(1, shadowOf(firstWeb).getReloadInvocations());
		assertEquals("javascript:refreshData('620300199001011234')", shadowOf(firstWeb).getLastLoadedUrl());
		assertTrue(first.isFinishing());
		assertEquals(2, shadowOf(first).getResultIntent().getIntExtra("backNo", 0));

		WebviewActivity third = open(intent(H + "a.do"));
		// returnBack=1 finishes with RESULT_OK and no result intent.
		Web.tap(web, H + "c.do?returnBack=1");
		assertTrue(third.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		assertNull(shadowOf(third).getResultIntent());
		WebviewActivity fourth = open(intent(H + "a.do"));
		// A backNo of 1 stops the chain, so this screen stays open.
		shadowOf(fourth).callOnActivityResult(49, Activity.RESULT_OK, new Intent().putExtra("backNo", 1));
		assertFalse(fourth.isFinishing());

		Web.alert(web, "alert_已提交");
		assertEquals("已提交", Web.alertText());
		Web.alert(web, "保存成功");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The returnBack_2_ prefix shows the rest in a dialog; its positive button finishes the
		// screen with backNo 2.
		Web.alert(web, "returnBack_2_已办结");
		assertEquals("已办结", Web.alertText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Web.idle();
		assertTrue(fourth.isFinishing());
		assertEquals(2, shadowOf(fourth).getResultIntent().getIntExtra("backNo", 0));
	}

	@Test
	public void checkalertboxButtonsCallTheNamedFunctions() {
		open(intent(H + "a.do"));
		String box = H + "b.do?checkalertbox=%E7%A1%AE%E8%AE%A4%E6%8F%90%E4%BA%A4%EF%BC%9F&leftbtn=%E6%8F%90%E4%BA%A4"
				+ "&rightbtn=%E5%8F%96%E6%B6%88&leftonclick=doSubmit&rightonclick=doCancel";
		// -1 is BUTTON_POSITIVE, labelled by leftbtn, and -2 is BUTTON_NEGATIVE, labelled by
		// rightbtn; each loads javascript: with the named function.
		String[][] buttons = {{"-1", "提交", "javascript:doSubmit()"}, {"-2", "取消", "javascript:doCancel()"}};
		for (String[] b : buttons) {
			assertTrue(Web.tap(web, box));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("确认提交？", Web.alertText());
			assertEquals(b[1], dialog.getButton(Integer.parseInt(b[0])).getText().toString());
			dialog.getButton(Integer.parseInt(b[0])).performClick();
			Web.idle();
			assertEquals(b[2], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void shareLinksGoToTheInstalledApps() throws Exception {
		open(intent(H + "a.do"));
		// With no apps installed, share_1 is handled but starts nothing.
		assertTrue(Web.tap(web, H + "b.do?share_1"));
		assertNull(shadowOf(page).getNextStartedActivity());
		Web.tap(web, H + "b.do?share_3");
		assertEquals(page.getString(R.string.weibosdk_demo_not_support_api_hint), ShadowToast.getTextOfLatestToast());
		for (int i = 4; i <= 5; i++) {
			// Clearing the toasts lets each round see only its own message.
			ShadowToast.reset();
			Web.tap(web, H + "b.do?share_" + i);
			assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		}
		// Package for share_1 to share_5 in order; two packages serve two shares each.
		String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mobileqq"};
		// Installing indexes 0, 2 and 3 covers all five shares.
		for (String app : new String[] {apps[0], apps[2], apps[3]}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(page.getPackageManager()).installPackage(info);
		}
		// Weibo also needs an activity that answers ACTION_SEND for text/plain before it receives
		// the share.
		ComponentName weibo = new ComponentName(apps[2], apps[2] + ".Share");
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(weibo);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(weibo, send);
		for (int i = 1; i <= 5; i++) {
			assertTrue(Web.tap(web, H + "b.do?share_" + i));
			Intent shared = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, shared.getAction());
			assertEquals(apps[i - 1], shared.getPackage());
			assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("住房公积金 圆您住房梦"));
			// Shares 1 and 2 carry scene 0 and 1.
			if (i <= 2) {
				assertEquals(i - 1, shared.getIntExtra("scene", -1));
			}
		}
		// A new intent carrying the user-cancel code shows 分享已取消.
		controller.newIntent(new Intent().putExtra("wxErrCode", BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appexitAsksThenLogsOut() {
		Web.logIn(RuntimeEnvironment.getApplication(), "1");
		open(intent(H + "a.do"));
		assertTrue(Web.tap(web, H + "b.do?appexit=1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The negative button only closes the dialog and keeps the login.
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(Web.prefs(page).getBoolean("is_logined", false));
		Web.tap(web, H + "b.do?appexit=1");
		// The positive button clears the login and sets the password and bind id to empty strings.
		// It then finishes the screen and sends the quit_app broadcast as the first broadcast.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertFalse(Web.prefs(page).getBoolean("is_logined", true));
		assertEquals("", Web.prefs(page).getString("login_psw", null) + Web.prefs(page).getString("bind_id", null));
		assertTrue(page.isFinishing());
		assertEquals("com.fenrorel.jggjj.quit_app", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
