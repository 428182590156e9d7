/*
 * Robolectric tests of the QR scanner screen. A code for the site host opens WebviewActivity with
 * login parameters appended; a site code while logged out asks to log in and then scans again;
 * other hosts open in Webview1Activity. open builds the screen and drains the main looper. camera
 * reads the capture fragment's private camera field, which is null while scanning is paused. show
 * draws a real QR code into a preview frame, feeds it through the shadow camera's preview callback
 * and returns any activity started.
 */
package com.fenrorel.jinchanggjj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.MainActivity;
import com.fenrorel.jinchanggjj.activity.ScanActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	/**
	 * The host used in the other test extends this string with ".example", yet it is treated as a
	 * different site.
	 */
	private static final String SITE = "http://www.jczfgjj.com/cmsly/moveApp/";
	private ScanActivity scan;
	private BackendServer server;

	/** MainActivity asks the backend at start. */
	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0);
		server.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private ScanActivity open(Intent intent) {
		scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return scan;
	}

	private Camera camera() throws Exception {
		Fragment capture = scan.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
		// Reflection ties the test to the fragment's field name "camera"; renaming that field
		// breaks this helper.
		Field field = capture.getClass().getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(capture);
	}

	/** Hands the camera a 640x480 NV21 preview frame showing a QR code of text; gives the activity started then. */
	private Intent show(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds 640×480 = 307200 luma bytes followed by 153600 chroma bytes, 460800 in total.
		// Only the luma plane carries the picture.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 0xff luma gives a white background around the code.
		Arrays.fill(nv21, (byte) 0xff);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Dark modules become 0. The offsets 170 = (640−300)/2 and 90 = (480−300)/2 center
				// the 300×300 code in the frame.
				nv21[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		shadowOf(camera()).invokePreviewCallback(nv21);
		// The decode result is posted to the main looper, so it must be drained before reading the
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(scan).getNextStartedActivity();
	}

	@Test
	public void scanIconOpensTheScannerAndASiteCodeOpensItsPageLoggedIn() throws Exception {
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "is_logined", true);
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "login_id", "620300199001011234");
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "login_name", "张三");
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "login_psw", "123456");
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "bind_id", "B0001");
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "login_offLine_time", "-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.iv_scan).performClick();
		// The scan icon's intent is taken from MainActivity and used to build the scanner itself.
		open(shadowOf(main).getNextStartedActivity());
		assertEquals("扫码", ((TextView) scan.findViewById(R.id.title_text)).getText().toString());

		// menutitle decodes to the title 缴存. islogin adds bindId, zjhm is appended, isxingming
		// adds the encoded name and ispswd the password.
		Intent page = show(SITE + "pay.do?menutitle=%E7%BC%B4%E5%AD%98&islogin&isxingming&ispswd");
		assertEquals("com.fenrorel.jinchanggjj.activity.WebviewActivity", page.getComponent().getClassName());
		assertEquals(SITE + "pay.do?menutitle=%E7%BC%B4%E5%AD%98&islogin&isxingming&ispswd&bindId=B0001&zjhm=620300199001011234"
				+ "&xingming=%E5%BC%A0%E4%B8%89&password=123456", page.getStringExtra("url"));
		assertEquals("缴存", page.getStringExtra("title"));
		assertTrue(page.getBooleanExtra("isScan", false));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void loggedOutSiteCodeAsksToLogInAndScansAgain() throws Exception {
		open(null);
		// islogin while logged out starts nothing and shows a login dialog.
		assertNull(show(SITE + "a.do?islogin&iszjhm"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，请登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The camera is released while the dialog is up, and the positive button reopens it.
		assertNull(camera());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(camera());

		Intent other = show("http://www.jczfgjj.com.example/b?menutitle=%E5%85%B6%E4%BB%96");
		assertEquals("com.fenrorel.jinchanggjj.activity.Webview1Activity", other.getComponent().getClassName());
		assertEquals("http://www.jczfgjj.com.example/b?menutitle=%E5%85%B6%E4%BB%96", other.getStringExtra("url"));
		// Unlike the receiver, the scanner takes the title from menutitle even for another site.
		assertEquals("其他", other.getStringExtra("title"));
		assertTrue(scan.isFinishing());

		open(null).findViewById(R.id.back_btn).performClick();
		assertTrue(scan.isFinishing());
	}
}
