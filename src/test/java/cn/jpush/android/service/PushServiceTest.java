/*
 * Robolectric tests that run PushService against a protocol fed with queued frames. setUp
 * registers a receiver for the registration, connection, notification and message broadcasts.
 * connect starts the service and waits until it reports connected, and events turns the received
 * broadcasts into a compact string. Tests push messages, toggle the network, send a status frame,
 * set aliases, limit notifications, wake other packages' services and restart the service. They
 * then compare the event sequence, callbacks, logs and notification manager state.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenrorel.jinchanggjj.Idle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Broadcasts in arrival order; events and the index-based checks read it.
	 */
	private final List<Intent> received = new ArrayList<>();
	/**
	 * Held so tearDown can destroy the service and its threads between tests; null when no test
	 * started one or a test already destroyed it.
	 */
	private ServiceController<PushService> service;

	@Before
	public void setUp() {
		JPushInterface.getRegistrationID(app);
		// Gives the service an app key before any test starts it.
		PushConfig.setAppKey("0123456789abcdef01234567");
		IntentFilter filter = new IntentFilter(JPushInterface.ACTION_REGISTRATION_ID);
		filter.addAction(JPushInterface.ACTION_CONNECTION_CHANGE);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Adds the package name as a category, so broadcasts tagged with it still match the
		// filter.
		filter.addCategory(app.getPackageName());
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	private void connect() throws Exception {
		// Start id 1 here; network delivers its later commands to the same service with start id
		// 2.
		service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// Waits on the service's own connected flag rather than on a broadcast.
		Idle.until(PushService::isConnected);
	}

	// the intent ServiceInterface starts the service with, handed on as the host does
	private void network(boolean up) {
		if (up) {
			ServiceInterface.networkUp(app);
		} else {
			ServiceInterface.networkDown(app);
		}
		// Robolectric only records the started-service intent, so it is passed to the running
		// controller by hand.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// Runs main-looper tasks due within 300 ms, so the resulting connection change can be
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private String events() {
		StringBuilder out = new StringBuilder();
		for (Intent intent : received) {
			String action = intent.getAction();
			// Keeps the text after the last dot of the action, plus the connection flag when
			// present, for example CONNECTIONtrue.
			out.append(action.substring(action.lastIndexOf('.') + 1));
			if (intent.hasExtra(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				out.append(intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
			}
			out.append(' ');
		}
		return out.toString().trim();
	}

	private static boolean pushThreadsAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The two worker threads a running push connection uses; tests wait for both to die
			// after destroy.
			if (thread.isAlive() && thread.getName().matches("PushConnection|PushSender")) {
				return true;
			}
		}
		return false;
	}

	private static void push(String id, String key, String text) throws Exception {
		// Queues a push that carries msg_id and one text field; tests pass alert for a
		// notification or message for a custom message.
		PushProtocol.queuePush(new JSONObject().put("msg_id", id).put(key, text));
	}

	@Test
	public void registersLogsInAndHandsPushesToTheApp() throws Exception {
		connect();
		String registrationId = JPushInterface.getRegistrationID(app);
		assertFalse(registrationId.isEmpty());
		// n1 is queued twice, first with extras and then plain. Only one notification event is
		// expected, and it carries the extras, so the second copy with the same msg_id produces
		// nothing.
		PushProtocol.queuePush(new JSONObject().put("msg_id", "n1").put("alert", "hi")
				.put("extras", new JSONObject().put("type", "1")));
		push("n1", "alert", "hi");
		push("c1", "message", "custom");
		Idle.until(() -> events().endsWith("MESSAGE_RECEIVED"));

		assertEquals("REGISTRATION CONNECTIONtrue NOTIFICATION_RECEIVED MESSAGE_RECEIVED", events());
		assertEquals(registrationId, received.get(0).getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		Intent notified = received.get(2);
		// The broadcast's notification id is the key for finding the shown notification in the
		// manager.
		int id = notified.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
		assertEquals("hi", notified.getStringExtra(JPushInterface.EXTRA_ALERT));
		assertEquals("{\"type\":\"1\"}", notified.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertEquals("hi", shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("custom", received.get(3).getStringExtra(JPushInterface.EXTRA_MESSAGE));
		StringBuilder log = new StringBuilder();
		// Log lines under the JPush tag must show the connection change, the notification id and
		// the message action reaching the app's receiver.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			log.append(item.msg).append('\n');
		}
		String myReceiver = log.toString();
		assertTrue(myReceiver, myReceiver.contains("connected state change to true") && myReceiver.contains("通知的ID: " + id)
				&& myReceiver.contains("onReceive - " + JPushInterface.ACTION_MESSAGE_RECEIVED));
	}

	@Test
	public void networkAndStatusCodesRestartTheConnectionAndStopEndsIt() throws Exception {
		connect();
		network(false);
		Idle.until(() -> !PushService.isConnected());
		network(true);
		Idle.until(PushService::isConnected);
		// After the network goes down and up, a frame 19 carrying code 2 must drop the connection
		// and lead to a new registration and reconnection. That makes seven broadcasts before
		// destroy.
		PushProtocol.queueFrame(19, new JSONObject().put("code", 2));
		Idle.until(() -> received.size() == 7);
		service.destroy();
		service = null;
		// destroy must end both push threads; its disconnect is the final CONNECTIONfalse event.
		Idle.until(() -> !pushThreadsAlive());

		assertEquals("REGISTRATION CONNECTIONtrue CONNECTIONfalse CONNECTIONtrue "
				+ "CONNECTIONfalse REGISTRATION CONNECTIONtrue CONNECTIONfalse", events());
	}

	@Test
	public void aliasReachesTheServerOrFailsWithoutTheService() throws Exception {
		List<String> answers = new ArrayList<>();
		// The call made before connect gets -1 through the callback; the same call after
		// connecting gets 0, with the alias and tags echoed back.
		TagAliasCallback callback = (code, alias, tags) -> answers.add(code + " " + alias + " " + tags);
		JPushInterface.setAliasAndTags(app, "a1", Collections.singleton("t1"), callback);
		connect();
		JPushInterface.setAliasAndTags(app, "a1", Collections.singleton("t1"), callback);
		Idle.until(() -> answers.size() == 2);

		assertEquals("[-1 a1 [t1], 0 a1 [t1]]", answers.toString());
	}

	@Test
	public void keepsTheLatestNotificationsAndClearsOne() throws Exception {
		connect();
		// With a limit of 2, pushing L1 to L3 leaves only L2 and L3. Five broadcasts are expected:
		// registration, connection and three notifications.
		JPushInterface.setLatestNotificationNumber(app, 2);
		for (String id : new String[] {"L1", "L2", "L3"}) {
			push(id, "alert", "text " + id);
		}
		Idle.until(() -> received.size() == 5);
		// Notification ids are the msg_id hash codes, which these lookups rely on.
		assertNull(shadowOf(notifications).getNotification("L1".hashCode()));
		assertEquals(2, shadowOf(notifications).size());

		JPushInterface.clearNotificationById(app, "L3".hashCode());
		assertEquals(1, shadowOf(notifications).size());
		assertNotNull(shadowOf(notifications).getNotification("L2".hashCode()));

		// the cleared one no longer counts toward the limit
		push("L4", "alert", "text L4");
		Idle.until(() -> received.size() == 6);
		// L2 survives alongside L4, so the limit of 2 counted only those two.
		assertEquals(2, shadowOf(notifications).size());
		assertNotNull(shadowOf(notifications).getNotification("L2".hashCode()));
	}

	@Test
	public void wakesOtherAppsPushServicesOnceWithinItsThreshold() {
		// Installs a package that declares a service with PushService's class name.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		ServiceInfo declared = new ServiceInfo();
		declared.name = PushService.class.getName();
		declared.packageName = other.packageName;
		other.services = new ServiceInfo[] {declared};
		shadowOf(app.getPackageManager()).installPackage(other);
		// Only create runs here, with no start command and no connection.
		service = Robolectric.buildService(PushService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one start is expected, aimed at the other package's service.
		assertEquals(new ComponentName(other.packageName, declared.name),
				shadowOf(app).getNextStartedService().getComponent());
		assertNull(shadowOf(app).getNextStartedService());

		service.destroy();
		service = Robolectric.buildService(PushService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		// A second create straight after a restart starts no service, since it falls within the
		// wake threshold.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void keptLoginSurvivesARestartAndARefusedOneRegistersAnew() throws Exception {
		connect();
		String registrationId = JPushInterface.getRegistrationID(app);
		long uid = PushConfig.getUid();
		service.destroy();
		connect();
		// A plain restart keeps the same uid, so the stored login is reused without registering
		// again.
		assertEquals(uid, PushConfig.getUid());
		service.destroy();
		// Overwrites the stored login with a stale value; the service must clear the registration,
		// then reconnect after the looper advances 31 seconds.
		PushConfig.setRegistered(uid, "stale", registrationId);
		service = Robolectric.buildService(PushService.class).create();
		Idle.until(() -> !PushConfig.isRegistered());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Idle.until(PushService::isConnected);

		// The refused login registers anew but gets the same id back. REGISTRATION appears only at
		// the first start and after the refusal, not after the plain restart.
		assertEquals(registrationId, JPushInterface.getRegistrationID(app));
		assertEquals("REGISTRATION CONNECTIONtrue CONNECTIONfalse CONNECTIONtrue CONNECTIONfalse "
				+ "REGISTRATION CONNECTIONtrue", events());
	}
}
