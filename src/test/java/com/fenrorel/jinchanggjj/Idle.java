/*
 * Polls a condition between main-looper runs and fails the test after ten seconds.
 */
package com.fenrorel.jinchanggjj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the paused main looper until a condition holds: Volley and the push worker answer on their own threads. */
public final class Idle {

	private Idle() {
	}

	public static void until(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The check follows a run, so a condition already true costs one idle pass; the 10 ms
			// sleep gives other threads time to post.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
