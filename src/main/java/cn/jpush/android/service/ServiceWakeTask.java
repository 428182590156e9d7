/*
 * Starts each push service that SettingsUtil lists for the service's context. It does so at most
 * once per threshold window, using the last wake time stored in PushConfig. The PushService passed
 * in supplies both the context and startService.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.PushConfig;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SettingsUtil;

import java.util.List;

final class ServiceWakeTask implements Runnable {
	
	/**
	 * Minimum gap in seconds, compared against the difference of second-resolution timestamps.
	 */
	final long threshold;
	final PushService service;

	ServiceWakeTask(PushService service, long threshold) {
		this.service = service;
		this.threshold = threshold;
	}

	@Override
	public final void run() {
		/**
		 * Wake other JPush services all at once
		 */
		try {
			final long now = System.currentTimeMillis() / 1000;
			final long lastWakeTime = PushConfig.getLastWakeTime();

			new StringBuilder(STR3)
					.append(now)
					.append(STR1)
					.append(lastWakeTime);
			DebugLog.debug();
			// -1 means no earlier wake. abs also suppresses the wake when the stored time is ahead
			// of the clock. For example, with threshold 600, now 1000 and last 700, the gap is 300
			// ≤ 600, so nothing is started.
			if (-1L != lastWakeTime && Math.abs(now - lastWakeTime) <= threshold) {
				new StringBuilder(STR2)
						.append(now - lastWakeTime);
				DebugLog.verbose();
				return;
			}

			final List<ComponentName> services = SettingsUtil.getPushServices(
					service.getApplicationContext());

			// Saved before any service is started, so a null or empty list, or a SecurityException
			// mid-loop, still counts as a wake for the threshold.
			PushConfig.setLastWakeTime(now);
			// A null list is treated as empty.
			for (int i = 0, k = null == services ? 0 : services.size(); i < k; i++) {
				final Intent tmpIntent = new Intent();
				tmpIntent.setComponent(services.get(i));

				// 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, available from API 12
				if (Build.VERSION.SDK_INT >= 12) {
					tmpIntent.setFlags(32);
				}

				service.startService(tmpIntent);
			}
		} catch (SecurityException e) {
			// A SecurityException from startService ends the loop, so later services in the list
			// are not started.
			DebugLog.warn(STR4, STR0);
			e.printStackTrace();
		}
	}

	// strings are stored XOR-encoded
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final static String STR0 = decode("");
	private final static String STR1 = decode("");
	private final static String STR2 = decode("");
	private final static String STR3 = decode("");
	private final static String STR4 = decode("");
}
