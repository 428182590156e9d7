/*
 * Launches the app under Robolectric with a BackendServer running and renders the first screen as
 * text. run owns the server's lifetime, launch drives MainActivity through its lifecycle and reads
 * the views, and label finds a tab's caption. AppStartTest compares this text exactly, so its
 * layout is shared with that test.
 */
package com.fenrorel.jinchanggjj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Starts the app as its host does: Robolectric creates MyApplication and launches the manifest's
 * launcher activity, with the backend stand-in answering; then prints what the first screen shows.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println(run());
	}

	/** Launches the app with the backend stand-in answering; gives what the first screen shows. */
	static String run() throws Exception {
		BackendServer server = new BackendServer(0);
		server.start();
		try {
			return launch();
		} finally {
			server.stop();
		}
	}

	/** Launches MainActivity; gives its title, the four tabs with the selected one marked, and the URL the home page asked for. */
	private static String launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		// Runs the work that create and start posted, so the web view has asked for its page
		// before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = controller.get();
		// Read before resume, so the URL is the last one asked for while the activity was created
		// and started.
		String homePage = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		controller.postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder("title: ")
				.append(((TextView) main.findViewById(R.id.title_text)).getText()).append("\ntabs:");
		for (int id : new int[] {R.id.tab_first, R.id.tab_second, R.id.tab_third, R.id.tab_fourth}) {
			View tab = main.findViewById(id);
			out.append(tab.isSelected() ? " [" : " ").append(label(tab)).append(tab.isSelected() ? "]" : "");
		}
		return out.append("\nhome page: ").append(homePage).toString();
	}

	private static CharSequence label(View view) {
		// Depth-first: a TextView gives its text, a group gives the first non-empty text among its
		// children in order, and anything else, or a group with none, gives "".
		if (view instanceof TextView) {
			return ((TextView) view).getText();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CharSequence text = label(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0) {
				return text;
			}
		}
		return "";
	}
}
