/*
 * Robolectric tests that check how far the push SDK's jobs get in this build. init gathers the app
 * details but reports failure with no app key, and the receiver starts nothing. Downloads end with
 * failure code 2, and the location and cell collectors return nothing. Each test drives a public
 * entry point and asserts only observable results such as callbacks, started services, broadcasts
 * and stored fields.
 */
package cn.jpush.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cell.BaseLocationTask;
import cn.jpush.android.cell.CellInfoCollector;
import cn.jpush.android.data.FileMessage;
import cn.jpush.android.service.DownloadCallback;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.DownloadTask;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.util.DownloadDirs;

import com.fenrorel.jinchanggjj.R;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The jobs that end where the SDK's hidden (empty) strings make them end.
@RunWith(RobolectricTestRunner.class)
public class HiddenStringsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void initTakesTheAppAndStopsAtTheAppKey() {
		// init returns false yet still fills the package name, label, versions and icon, so those
		// are checked after it. appKey stays null and no registration id is handed out.
		assertFalse(PushSdk.init(app));
		assertEquals(app.getPackageName() + " 公积金 1.0.0 1", PushSdk.packageName + " " + PushSdk.appLabel
				+ " " + PushSdk.versionName + " " + PushSdk.versionCode);
		assertEquals(R.drawable.launcher, PushSdk.appIcon);
		assertNull(PushSdk.appKey);
		assertEquals("", JPushInterface.getRegistrationID(app));
	}

	@Test
	public void receiverReturnsAtItsInitGate() {
		// An intent with no action, one with a blank action and a boot broadcast; none of them may
		// start a service or send a broadcast.
		for (Intent intent : new Intent[] {new Intent(), new Intent(""), new Intent(Intent.ACTION_BOOT_COMPLETED)}) {
			new PushReceiver().onReceive(app, intent);
		}
		// Advances the main looper one second, so work that onReceive may have posted with a delay
		// would already have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void downloadEndsWithCode2AndLeavesTheQueue() throws Exception {
		// Local HTTP server on a free port that answers any path with the three bytes abc, so the
		// download has a reachable source.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("abc".getBytes());
			exchange.close();
		});
		server.start();
		FileMessage file = new FileMessage();
		file.messageId = "m1";
		file.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.txt";
		file.retriesLeft = 1;
		// Queued first so the test can check afterwards that the task removed it when it ended.
		DownloadService.queue.add(file);
		List<String> ends = new ArrayList<>();
		try {
			// The callback results are checked right after construction with no waiting, so the
			// task is expected to finish inside the constructor.
			new DownloadTask(app, file, new Bundle(), new DownloadCallback() {
				@Override
				public void onFailure(int code) {
					ends.add("code " + code);
				}

				@Override
				public void onSuccess(String path, boolean existed) {
					ends.add(path);
				}
			}, 0);
		} finally {
			// Stops the server even if the task throws.
			server.stop(0);
		}
		// Exactly one end is expected: failure code 2, with no success path reported.
		assertEquals("[code 2]", ends.toString());
		assertFalse(DownloadService.hasQueued());
	}

	@Test
	public void locationTaskAndCellCollectorCollectNothing() {
		// Permissions are granted and Wi-Fi is switched on, so neither a missing permission nor a
		// disabled radio explains the empty results.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Subclass with an empty collect, built with a blank id, wifiOnly false and the last flag
		// true.
		BaseLocationTask task = new BaseLocationTask(app, "", false, true) {
			@Override
			public void collect() {
			}
		};
		task.start();
		assertNull(task.getCellJson());
		assertNull(task.getWifiJson());
		assertEquals("", task.getLocationId());
		// The collector gives no cell info and a signal strength of exactly 1.0.
		assertNull(new CellInfoCollector(app).collectCellInfo());
		assertEquals(1.0F, new CellInfoCollector(app).getSignalStrength(), 0F);
	}

	@Test
	public void wifiOnlyLocationTaskCollectsNothingMore() {
		List<Boolean> collected = new ArrayList<>();
		// Runs one task with wifiOnly false and one with wifiOnly true, both with the last flag
		// false; only the first may reach collect.
		for (boolean wifiOnly : new boolean[] {false, true}) {
			new BaseLocationTask(app, "", wifiOnly, false) {
				@Override
				public void collect() {
					collected.add(wifiOnly);
				}
			}.start();
		}
		assertEquals("[false]", collected.toString());
	}

	// a part already on disk and an answer without a length; a url without a scheme
	@Test
	public void downloadOverAPartOrFromABadUrlEndsWithCode2() throws Exception {
		// Raw socket server with a backlog of one. It accepts one connection, reads the request
		// headers up to the blank line and answers 200 with body abc and no Content-Length.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nabc".getBytes());
			} catch (IOException e) {
				// the download ends without it
			}
		}).start();
		// A two-byte file named like the first message id is written to the download directory, so
		// the first download starts over an existing partial file.
		File part = new File(DownloadDirs.fileDir(app), "part");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), "ab".getBytes());
		List<String> ends = new ArrayList<>();
		try {
			for (String id : new String[] {"part", "bad"}) {
				FileMessage file = new FileMessage();
				file.messageId = id;
				// The second url has no scheme at all.
				file.url = id.equals("part") ? "http://127.0.0.1:" + server.getLocalPort() + "/file.txt" : "file.txt";
				file.retriesLeft = 1;
				new DownloadTask(app, file, new Bundle(), new DownloadCallback() {
					@Override
					public void onFailure(int code) {
						ends.add(id + " " + code);
					}

					@Override
					public void onSuccess(String path, boolean existed) {
						ends.add(path);
					}
				}, 0);
			}
		} finally {
			// Closing the socket also ends the accept thread if the first download never
			// connected.
			server.close();
		}
		// Both downloads must end in order with code 2: the partial one and the one with the bad
		// url.
		assertEquals("[part 2, bad 2]", ends.toString());
	}
}
