/*
 * Answers questions about the environment from system services: granted permissions, whether this
 * process is the app's main one, Wi-Fi scan availability, the active network's name, and the other
 * installed apps that declare this SDK's PushService. activeNetwork turns a missing permission or
 * service into null, so getNetworkInfo answers "" rather than failing.
 */
package cn.jpush.android.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;

import cn.jpush.android.service.PushService;

import java.util.ArrayList;
import java.util.List;

public final class SettingsUtil {
    /**
     * Names looked up by index 0 to 20; networkTypeName maps any other number, such as -1 or 21,
     * to "UNKNOWN".
     */
    private static final String[] NETWORK_TYPES = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A",
            "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA",
            "IWLAN", "LTE_CA", "NR"};

    private SettingsUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context or a blank permission is answered false without asking the system.
        return context != null && !StringUtils.isEmpty(permission)
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // activity statistics run in the app's main process only
    public static boolean isEnabled(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can give null; n is then 0 and the answer false.
        for (int i = 0, n = processes == null ? 0 : processes.size(); i < n; i++) {
            if (processes.get(i).pid == Process.myPid()) {
                // The main process is named after the package, so a process such as "pkg:remote"
                // answers false.
                return context.getPackageName().equals(processes.get(i).processName);
            }
        }
        return false;
    }

    public static boolean isScanAllowed(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The version check comes first, so isScanAlwaysAvailable, present from API 18, is never
        // called on older systems.
        return Build.VERSION.SDK_INT >= 18 && wifi != null && wifi.isScanAlwaysAvailable();
    }

    public static String networkTypeName(int type) {
        return type >= 0 && type < NETWORK_TYPES.length ? NETWORK_TYPES[type] : NETWORK_TYPES[0];
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // "WIFI" or "MOBILE,LTE"; "" without a network
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        String sub = info.getSubtypeName();
        // Example: type "MOBILE" with subtype "LTE" gives "MOBILE,LTE", and a blank subtype leaves
        // just the type name.
        return StringUtils.isEmpty(sub) ? info.getTypeName() : info.getTypeName() + "," + sub;
    }

    // the push services that other installed apps declare
    public static List<ComponentName> getPushServices(Context context) {
        List<ComponentName> services = new ArrayList<ComponentName>();
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
            // This app's own package is skipped, and so is any package whose manifest lists no
            // services.
            if (pkg.services == null || pkg.packageName.equals(context.getPackageName())) {
                continue;
            }
            for (ServiceInfo service : pkg.services) {
                // Matching is by fully qualified class name, so only services declared with this
                // same PushService class count.
                if (PushService.class.getName().equals(service.name)) {
                    services.add(new ComponentName(pkg.packageName, service.name));
                }
            }
        }
        return services;
    }
}
