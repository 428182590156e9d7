/*
 * Reaches PushService through explicit startService intents. A bare intent pokes it, a boolean
 * network extra reports connectivity, and pokeLater delays a poke through the main looper.
 * startPackageService starts another app's push service as found by SettingsUtil.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.PushSdk;
import cn.jpush.android.util.SettingsUtil;

// Starts and pokes PushService from outside it.
public final class ServiceInterface {
    /**
     * Key of the boolean extra: true from networkUp, false from networkDown.
     */
    static final String EXTRA_NETWORK = "network";

    private ServiceInterface() {
    }

    private static void start(Context context, Intent intent) {
        // setClass makes every intent explicit for PushService in this app, whatever the caller
        // built.
        context.startService(intent.setClass(context, PushService.class));
    }

    // pokes the service: it checks its connection
    public static void poke(Context context) {
        start(context, new Intent());
    }

    // pokes the service after delay milliseconds
    public static void pokeLater(final Context context, int delay) {
        // The main looper runs the poke even when the caller's thread has no looper, and the
        // context is held until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                poke(context);
            }
        }, delay);
    }

    // a package came: its push service, when it declares one, is started
    public static void startPackageService(Context context, String packageName) {
        for (ComponentName service : SettingsUtil.getPushServices(context)) {
            // getPushServices leaves out this app, so passing its own package name starts nothing.
            if (service.getPackageName().equals(packageName)) {
                context.startService(new Intent().setComponent(service).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
            }
        }
    }

    // whether push is stopped
    public static boolean isPushStopped(Context context) {
        return !PushSdk.pushEnabled;
    }

    // the network came up
    public static void networkUp(Context context) {
        start(context, new Intent().putExtra(EXTRA_NETWORK, true));
    }

    // the network went down
    public static void networkDown(Context context) {
        start(context, new Intent().putExtra(EXTRA_NETWORK, false));
    }
}
