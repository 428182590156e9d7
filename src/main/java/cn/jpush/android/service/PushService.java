/*
 * Runs as a sticky Android service that owns one connection worker at a time and one sender
 * thread; the static running reference lets send() and isConnected() reach the live instance.
 * Start commands and connection events become messages on the main-thread handler.
 * restartConnection stops the old worker, waits up to 2 s, then starts a new one unless
 * networkState is false. onDisconnected schedules message 1011 after 30 s while this instance is
 * still the running one.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import cn.jpush.android.PushConfig;
import cn.jpush.android.helpers.AppHelper;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ResponseHelper;
import cn.jpush.android.util.DebugLog;
import cn.jpush.core.protocol.packet.OutboundPacket;

// Keeps the connection to the push server: a ConnectionWorker thread reads, a SenderThread writes,
// ServiceHandler takes their events on the main thread.
public class PushService extends Service {
    private static final String TAG = "PushService";
    private static final long WAKE_THRESHOLD = 3600;
    private static final long RETRY_DELAY = 30000;
    private static final long HEARTBEAT_TIMEOUT = 10000;

    public static String appKey;
    public static String deviceId;
    public static String channel;
    /**
     * Volatile, so static callers on other threads see the instance once onCreate publishes it and
     * stop seeing it once onDestroy clears it.
     */
    private static volatile PushService running;

    SenderThread senderThread;
    boolean networkState = true;
    private ServiceHandler handler;
    private ConnectionWorker worker;
    private Thread workerThread;
    /**
     * Written by onLoggedIn and onDisconnected, and read from other threads through send() and
     * isConnected().
     */
    private volatile boolean connected;

    public static boolean isConnected() {
        // Read once into a local, so a concurrent onDestroy can't null it between the check and
        // the field read.
        PushService service = running;
        return service != null && service.connected;
    }

    // hands a packet to the sender of the running, logged-in service; false when there is none
    public static boolean send(OutboundPacket packet) {
        PushService service = running;
        if (service == null || !service.connected) {
            return false;
        }
        // The packet goes to the main-thread handler as message 7501, not straight to the sender;
        // before login or after destroy it is refused with false.
        Message.obtain(service.handler, 7501, packet).sendToTarget();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.initialize(this);
        appKey = PushConfig.getAppKey();
        channel = PushConfig.getChannel();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        handler = new ServiceHandler(this);
        senderThread = new SenderThread();
        senderThread.start();
        // Published only after handler and senderThread are built, because send() uses the handler
        // as soon as running is set.
        running = this;
        handler.post(new ServiceWakeTask(this, WAKE_THRESHOLD));
        restartConnection(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent, which takes the 1006
        // branch.
        if (intent != null && intent.hasExtra(ServiceInterface.EXTRA_NETWORK)) {
            networkState = intent.getBooleanExtra(ServiceInterface.EXTRA_NETWORK, true);
            handler.sendEmptyMessage(1007);
        } else {
            handler.sendEmptyMessage(1006);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        // Cleared before onDisconnected(0) runs below, so no 30 s reconnect is scheduled for an
        // instance that is going away.
        running = null;
        handler.removeCallbacksAndMessages(null);
        stopConnection();
        senderThread.quit();
        onDisconnected(0);
        super.onDestroy();
    }

    // a new connection; with restart even when one is running
    void restartConnection(boolean restart) {
        // A live, unstopped worker is kept unless restart is true.
        if (workerThread != null && workerThread.isAlive() && !worker.isStopped()) {
            if (!restart) {
                return;
            }
            stopConnection();
        }
        // With no network, a forced restart still stops the old worker but starts no new one.
        if (!networkState) {
            return;
        }
        worker = new ConnectionWorker(getApplicationContext(), handler, false);
        workerThread = new Thread(worker, "PushConnection");
        workerThread.start();
    }

    // the worker shares the connection id: the old one ends before a new one begins
    private void stopConnection() {
        if (worker == null) {
            return;
        }
        worker.stop();
        try {
            workerThread.join(2000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, and the caller carries on.
            Thread.currentThread().interrupt();
        }
    }

    // forgets the login: the next connection registers anew
    void resetConnection() {
        // Sets the registered flag to 0 with an empty string, keeps the registration id, and the
        // forced restart then drops the current connection.
        PushConfig.setRegistered(0, "", PushConfig.getRegistrationId());
        restartConnection(true);
    }

    void onNetworkChanged(boolean available) {
        DebugLog.debug(TAG, "network " + available);
        if (available) {
            // Only starts a worker if none is running; a live connection is kept.
            restartConnection(false);
        } else {
            stopConnection();
        }
    }

    // a running connection is asked for a heartbeat, restarted when none comes back
    void checkConnection() {
        // A dead or stopped worker is replaced. A live, logged-in one gets message 1004 scheduled
        // 10 s out and a heartbeat sent. A live worker that is not yet logged in is left alone.
        if (workerThread == null || !workerThread.isAlive() || worker.isStopped()) {
            restartConnection(false);
        } else if (connected) {
            handler.sendEmptyMessageDelayed(1004, HEARTBEAT_TIMEOUT);
            senderThread.send(new OutboundPacket(OutboundPacket.HEARTBEAT, null), 0);
        }
    }

    void onLoggedIn(long connectionId) {
        // Set before the broadcast and message 1002, so send() accepts packets from this point on.
        connected = true;
        ConnectingHelper.sendConnectionChanged(getApplicationContext(), ConnectionState.CONNECTED);
        handler.sendEmptyMessage(1002);
    }

    void onDisconnected(long connectionId) {
        // Pending responses are failed on every call, but DISCONNECTED is broadcast only on a
        // change from connected, so repeated calls send it once.
        ResponseHelper.failPending();
        if (connected) {
            connected = false;
            ConnectingHelper.sendConnectionChanged(getApplicationContext(), ConnectionState.DISCONNECTED);
        }
        if (running == this) {
            handler.sendEmptyMessageDelayed(1011, RETRY_DELAY);
        }
    }

    void onTokenInvalid(long connectionId) {
        resetConnection();
    }

    void onLoginFailed(long connectionId, int code) {
        DebugLog.warn(TAG, "login refused");
        // Same registration reset as resetConnection, but the connection is not restarted here.
        PushConfig.setRegistered(0, "", PushConfig.getRegistrationId());
    }
}
