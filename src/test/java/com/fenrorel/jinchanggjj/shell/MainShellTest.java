/*
 * Robolectric tests of MainActivity, the tabbed home screen, with a BackendServer started and
 * stopped around each test. start builds the activity and drains the main looper so startup work
 * and fragment transactions finish; click does the same after every tap. screen() renders the
 * added tab pages in fragment-manager order, with the visible page in brackets, followed by the
 * selected tab index, so one string captures both the page stack and the tab bar. Other tests
 * cover the back key (a security manager catches System.exit), the connectivity broadcast that
 * repeats the login, and location fixes feeding a WebView URL rule.
 */
package com.fenrorel.jinchanggjj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.MainActivity;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
	/**
	 * Same application context the screen writes its preferences to, so tests can seed and read
	 * them directly.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = new BackendServer(0);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
	}

	private static void idle() {
		// Runs every task due on the paused main looper now; delayed tasks stay queued until the
		// clock moves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** The titles of the tab pages added, the shown one in brackets, then the selected tab. */
	private String screen() {
		StringBuilder out = new StringBuilder();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Every page fragment must have a title_text view, or this throws.
			CharSequence title = ((TextView) f.getView().findViewById(R.id.title_text)).getText();
			out.append(f.isHidden() ? " " + title : " [" + title + "]");
		}
		int[] tabs = {R.id.tab_first, R.id.tab_second, R.id.tab_third, R.id.tab_fourth};
		for (int i = 0; i < tabs.length; i++) {
			out.append(main.findViewById(tabs[i]).isSelected() ? " | tab " + i : "");
		}
		// trim removes the space in front of the first page.
		return out.toString().trim();
	}

	@Test
	public void tabsAddTheirPageOnceThenShowItAndTheQuitBroadcastBringsBackHome() {
		start();
		assertEquals("[公积金] | tab 0", screen());
		click(R.id.tab_second);
		click(R.id.tab_third);
		click(R.id.tab_second);
		// Tapping the second tab again shows its existing page instead of adding another, so three
		// pages remain in the order they were first added.
		assertEquals("公积金 [互动交流] 业务办理 | tab 1", screen());

		main.sendBroadcast(new Intent("com.fenrorel.jggjj.quit_app"));
		idle();
		// The quit broadcast switches back to the home tab but keeps the pages already added.
		assertEquals("[公积金] 互动交流 业务办理 | tab 0", screen());

		click(R.id.tab_fourth);
		// The fourth tab needs a login: it starts LoginActivity for a result and leaves home
		// showing until the result arrives.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("[公积金] 互动交流 业务办理 | tab 0", screen());
		// RESULT_OK makes the screen add the fourth page and select tab 3.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		idle();
		assertEquals("公积金 互动交流 业务办理 [我的] | tab 3", screen());
	}

	@Test
	public void recreatedScreenStartsAgainAtHomeWithoutDuplicatePages() {
		start();
		click(R.id.tab_second);
		// After recreation only the home page is present, so pages from the earlier instance are
		// neither restored nor added twice.
		main = controller.recreate().get();
		idle();
		assertEquals("[公积金] | tab 0", screen());
	}

	@Test
	@SuppressWarnings("removal")
	public void backOnceWarnsAndTwiceWithinTwoSecondsFinishes() throws Exception {
		start();
		SecurityManager before = System.getSecurityManager();
		// A security manager whose checkExit throws turns System.exit into a catchable exception
		// carrying the status; checkPermission is emptied so nothing else is blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Sleeping 2.1 s puts the next press outside the two-second window, so it warns again
			// instead of exiting.
			Thread.sleep(2100);
			back();
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			// The third press comes inside the window and calls System.exit(0); fail runs only if
			// no exit happened.
			back();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The screen finishes before exiting, and the exiting press shows no third toast.
		assertTrue(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void connectivityBroadcastLogsTheSavedAccountInAgain() throws Exception {
		PreferencesUtils.putSharePre(app, "is_logined", true);
		PreferencesUtils.putSharePre(app, "login_id", "620300199001011234");
		PreferencesUtils.putSharePre(app, "login_psw", "123456");
		// Seeded with "-1" so that "3600" at the end can only come from the repeated login.
		PreferencesUtils.putSharePre(app, "login_offLine_time", "-1");
		start();
		Idle.until(() -> PreferencesUtils.getSharePreStr(app, "login_name").equals("张三"));
		// Clearing the name lets the next wait prove that the broadcast logged in again, not the
		// startup login.
		PreferencesUtils.putSharePre(app, "login_name", "");

		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Idle.until(() -> PreferencesUtils.getSharePreStr(app, "login_name").equals("张三"));
		assertEquals("3600", PreferencesUtils.getSharePreStr(app, "login_offLine_time"));
	}

	@Test
	public void locationFixesAreStoredForTheLongLatRuleUntilDestroy() {
		start();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(102.19, 38.52));
		idle();
		assertEquals("102.19", PreferencesUtils.getSharePreStr(app, "longitude"));
		assertEquals("38.52", PreferencesUtils.getSharePreStr(app, "latitude"));

		WebView web = main.findViewById(R.id.webview);
		// A URL containing long_lat gets that marker replaced with the stored longitude and
		// latitude parameters.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.housingfund.example/near.do?long_lat");
		assertEquals("http://www.housingfund.example/near.do?longitude=102.19&latitude=38.52", shadowOf(web).getLastLoadedUrl());

		controller.pause().stop().destroy();
		// Moving the clock on keeps the second fix from being dropped for coming too soon, so an
		// unchanged longitude means updates stopped at destroy.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		shadowOf(lm).simulateLocation(fix(103.0, 39.0));
		idle();
		assertEquals("102.19", PreferencesUtils.getSharePreStr(app, "longitude"));
	}

	private static Location fix(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // else Robolectric throttles every fix after the first
		return fix;
	}
}
