/*
 * Keeps a few flags in a private preferences file and answers package-manager questions about
 * receivers and meta-data. Each call opens the preferences by name, and writes use apply, which
 * returns before the value reaches storage.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// The SDK's settings that PushReceiver reads and keeps, and what it asks the package manager.
public final class SdkSettings {
    private SdkSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.settings", Context.MODE_PRIVATE);
    }

    // whether a receiver takes the action; in this app alone when own
    public static boolean hasReceiver(Context context, String action, boolean own) {
        Intent intent = new Intent(action);
        if (own) {
            // Restricting to this package leaves other apps' receivers for the action out of the
            // count.
            intent.setPackage(context.getPackageName());
        }
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    // whether the installed package names the app key in its meta-data
    public static boolean declaresAppKey(Context context, String packageName, String appKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    // Every meta-data value is compared, under any key; equals matches only a
                    // String value, so a number stored as meta-data never matches, and appKey must
                    // not be null.
                    if (appKey.equals(info.metaData.get(key))) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return false;
    }

    // whether pushes that other apps hand on are shown even without their push flag
    public static boolean ignoreForeground(Context context) {
        // False until something stores the key, and nothing here writes it.
        return prefs(context).getBoolean("ignore_foreground", false);
    }

    // the app takes no custom message: noted for the setup-error report
    public static void noteNoMessageReceiver(Context context) {
        // Only ever set to true here.
        prefs(context).edit().putBoolean("no_message_receiver", true).apply();
    }

    // the network's last state
    public static void setNetworkState(Context context, boolean connected) {
        // Holds only the last state reported, with no history.
        prefs(context).edit().putBoolean("network", connected).apply();
    }
}
