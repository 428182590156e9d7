/*
 * Robolectric tests of the settings screen: the about-us page, SMS and social shares, password
 * change, logout, and toasts for WeChat and Weibo answers. open installs the given packages in the
 * shadow package manager before building the screen. When any package is given, it also registers
 * a Weibo activity that accepts ACTION_SEND text/plain; without one the Weibo row is disabled.
 * click taps a view, drains the looper and returns the next started intent or null. share flattens
 * a send intent to "action package text" on one line, adding the scene extra when there is one.
 */
package com.fenrorel.jinchanggjj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.SettingActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private static final String TEXT = "要分享的内容";
	private ActivityController<SettingActivity> controller;
	private SettingActivity settings;

	private void open(String... installed) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String pkg : installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			pm.installPackage(info);
		}
		// The Weibo share target is registered whenever any package is installed, even if Weibo is
		// not among them.
		if (installed.length > 0) {
			ComponentName weiboShare = new ComponentName("com.sina.weibo", "com.sina.weibo.ShareActivity");
			pm.addActivityIfNotPresent(weiboShare);
			IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
			send.addDataType("text/plain");
			pm.addIntentFilterForActivity(weiboShare, send);
		}
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		settings = controller.get();
	}

	private Intent click(int id) {
		settings.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	private static String share(Intent send) {
		return send.getAction() + " " + send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' ')
				+ (send.hasExtra("scene") ? " scene " + send.getIntExtra("scene", -1) : "");
	}

	@Test
	public void aboutUsSmsAndSharesGoToTheirApps() throws Exception {
		open("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
		Intent about = click(R.id.about_us_layout);
		assertEquals("com.fenrorel.jinchanggjj.activity.WebviewActivity", about.getComponent().getClassName());
		// About us opens WebviewActivity with a fixed title and a URL carrying
		// cellphonetype=android.
		assertEquals("关于我们 http://www.gjj-portal.example/cmsly/moveApp/aboutUs.do?cellphonetype=android",
				about.getStringExtra("title") + " " + about.getStringExtra("url"));
		Intent sms = click(R.id.duanxin_layout);
		// The SMS intent uses the mms-sms type and passes the text as sms_body.
		assertEquals("vnd.android-dir/mms-sms " + TEXT, sms.getType() + " " + sms.getStringExtra("sms_body"));

		// Both QQ rows send the same intent: the text followed by a link.
		String qq = Intent.ACTION_SEND + " com.tencent.mobileqq " + TEXT + " http://www.qq.com/news/1.html";
		// The WeChat friend and moments rows both target com.tencent.mm and differ only in scene,
		// 0 and 1.
		assertEquals(Intent.ACTION_SEND + " com.tencent.mm " + TEXT + " scene 0", share(click(R.id.weixin_layout)));
		assertEquals(Intent.ACTION_SEND + " com.tencent.mm " + TEXT + " scene 1", share(click(R.id.pengyouquan_layout)));
		assertEquals(qq, share(click(R.id.qq_layout)));
		assertEquals(qq, share(click(R.id.qqkj_layout)));
		assertEquals(Intent.ACTION_SEND + " com.sina.weibo " + TEXT, share(click(R.id.weibo_layout)));
		// Successful shares show no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void sharesWithoutTheAppsSayWhy() throws Exception {
		open();
		// Without WeChat, taps start nothing and show no toast; the two toasts counted below come
		// from the QQ rows.
		assertNull(click(R.id.weixin_layout));
		assertNull(click(R.id.pengyouquan_layout));
		assertNull(click(R.id.qq_layout));
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		assertNull(click(R.id.qqkj_layout));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(settings.findViewById(R.id.weibo_layout).isEnabled());
		// performClick runs the listener even on a disabled view, so the handler itself shows the
		// unsupported-API hint.
		assertNull(click(R.id.weibo_layout));
		assertEquals(settings.getString(R.string.weibosdk_demo_not_support_api_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPasswordClosesSettingsAndQuitLogsOut() throws Exception {
		open();
		settings.findViewById(R.id.change_psw_layout).performClick();
		ShadowActivity.IntentForResult change = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.fenrorel.jinchanggjj.activity.ChangePasswordActivity", change.intent.getComponent().getClassName());
		// Even RESULT_CANCELED from the password screen closes settings.
		shadowOf(settings).receiveResult(change.intent, Activity.RESULT_CANCELED, null);
		assertTrue(settings.isFinishing());

		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "is_logined", true);
		open();
		// The quit button clears is_logined and closes the screen.
		click(R.id.quit_btn);
		assertFalse(PreferencesUtils.getSharePreBoolean(settings, "is_logined"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void weChatAndWeiboAnswersAreToasted() throws Exception {
		open("com.sina.weibo");
		// Codes outside the three known ones, such as -5, fall to the unknown-error message.
		int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -5};
		String[] weChat = {"分享成功", "分享已取消", "分享被拒绝", "未知错误"};
		for (int i = 0; i < codes.length; i++) {
			// Each answer arrives through onNewIntent: WeChat's in wxErrCode, Weibo's in errCode
			// and errMsg.
			controller.newIntent(new Intent().putExtra("wxErrCode", codes[i]));
			assertEquals(weChat[i], ShadowToast.getTextOfLatestToast());
		}
		String[] weibo = {"分享成功", "分享已取消", "分享失败Error Message: 网络错误"};
		for (int i = 0; i < weibo.length; i++) {
			// Weibo codes 0, 1 and 2 map to success, cancel and failure; only failure appends
			// errMsg after "Error Message: ".
			controller.newIntent(new Intent().putExtra("errCode", i).putExtra("errMsg", "网络错误"));
			assertEquals(weibo[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
