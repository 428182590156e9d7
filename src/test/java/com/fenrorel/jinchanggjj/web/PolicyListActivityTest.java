/*
 * Robolectric tests for the paged policy list screen. The screen is opened with a title and a list
 * URL and fills its rows from the BackendServer. It appends a page when the list is scrolled to
 * the end and its scroll state goes idle, and a pull on the refresh view reloads the first page.
 * rows() is the count the tests poll. Each open call replaces the page and list fields.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.PolicyListActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;
import com.fenrorel.jinchanggjj.view.MyPullUpListView;
import com.fenrorel.jinchanggjj.view.RefreshableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PolicyListActivityTest {
	static final String H = "http://list.example/cmsly/moveApp/";
	BackendServer server;
	PolicyListActivity page;
	MyPullUpListView list;

	@Before
	public void start() throws Exception {
		server = new BackendServer(0);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds a fresh screen each call; the error test relies on this to open two URLs in a row.
	 */
	void open(String url) {
		page = Robolectric.buildActivity(PolicyListActivity.class, new Intent().putExtra("title", "政策法规").putExtra("url", url)).setup().get();
		list = page.findViewById(R.id.list);
	}

	/** The rows the adapter holds, the footer left out. */
	int rows() {
		// Footer views are subtracted so a loading footer is not counted as a row; an empty list
		// gives 0.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	void scrollToEnd() {
		// Drains pending work first, so positions are measured on the current layout.
		Web.idle();
		// getCount includes the footer, so the loop scrolls half a list height at a time until the
		// footer is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// scrollListBy reports no scroll state, so the idle state is sent by hand to let the list
		// run its end-of-list check.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPagesRefreshesAndOpensARow() throws Exception {
		open(H + "getPolicyList.do?menutitle=x");
		assertEquals("政策法规", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		// The first page holds 20 rows.
		Idle.until(() -> rows() == 20);
		Web.idle();
		View row = list.getChildAt(0);
		assertEquals("住房公积金政策解读第1期", text(row, R.id.news_title_text));
		assertEquals("来源市住房公积金管理中心", text(row, R.id.sources_text));
		assertEquals("01-02", text(row, R.id.date_text));
		assertEquals("2019", text(row, R.id.year_text));
		// Child 2 is the third row, hence 第3期 and the id 3 in the detail URL below.
		list.getChildAt(2).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("住房公积金政策解读第3期", detail.getStringExtra("title"));
		assertEquals("http://www.housingfund.example/cmsly/moveApp/policyDetail.do?cotentId=3", detail.getStringExtra("url"));

		scrollToEnd();
		// The second page adds only 3 rows, making 23.
		Idle.until(() -> rows() == 23);
		// A policy is added after a short page; a further scroll to the end must not fetch, so
		// after waiting half a second the count is still 23.
		server.put("policy.41", "新政策|市住房公积金管理中心|20200101093000");
		scrollToEnd();
		Thread.sleep(500);
		Web.idle();
		assertEquals(23, rows());

		// Scrolls back to the top first so the refresh view takes the pull instead of the list.
		while (list.canScrollVertically(-1)) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		RefreshableView refresh = page.findViewById(R.id.refresh_root);
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y value at x 100: down at 10, moves to 60 and 400, and up
		// at 400, a 390-pixel pull downward with one timestamp throughout.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The refresh leaves only the first 20 rows, and a later scroll loads up to 23 again, so
		// the paging state starts over.
		Idle.until(() -> rows() == 20);
		scrollToEnd();
		Idle.until(() -> rows() == 23);

	}

	@Test
	public void refusalAndNetworkErrorAreShown() throws Exception {
		// Used as the list URL, this reply makes the screen show 密码错误 as a toast.
		open(H + "verPassword.do?personId=620300199001011234");
		Idle.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		open("http://list.example/elsewhere/getPolicyList.do");
		// A link on another path shows 获取数据失败 and leaves the list empty.
		Idle.until(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows());
	}
}
