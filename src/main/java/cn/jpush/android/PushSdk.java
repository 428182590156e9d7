/*
 * Sets up the push SDK once per process: init checks the native library version, fills the public
 * static fields with the package name, label, icon, version and manifest metadata, optionally
 * turns on PushApi, and finally binds PushService. The static block fills stringTable, which
 * supplies the log tags, log messages, metadata keys and system property names used below. A
 * started flag, read and written only inside the synchronized init, makes later calls return true
 * at once. It is set only after one complete pass through the checks, so each early false return
 * leaves it clear and the whole sequence can be retried.
 */
package cn.jpush.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.PushApi;
import cn.jpush.android.helpers.AppHelper;
import cn.jpush.android.service.PushProtocol;
import cn.jpush.android.service.PushService;
import cn.jpush.android.util.CommonUtil;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SettingsUtil;
import cn.jpush.android.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PushSdk {
    /**
     * Set by loadMetaData from the manifest meta-data; only a 24-character value is kept,
     * lower-cased with the default locale.
     */
    public static String appKey;
    /**
     * Icon resource id of the application; 0 means no icon was declared, which init logs but
     * accepts.
     */
    public static int appIcon;
    public static String appLabel;
    /**
     * Cut to at most 30 characters by init.
     */
    public static String versionName;
    public static int versionCode;
    public static String packageName;
    public static Context appContext;
    public static long startTime;
    /**
     * Replaced in init by the value PushConfig holds.
     */
    public static String registrationId = "";
    public static boolean debug;
    public static boolean strict;
    public static boolean pushEnabled = true;
    public static boolean supported;
    public static boolean enabled;
    public static PushListener listener;
    /**
     * Becomes true only near the end of a successful init, after all checks and before the service
     * bind.
     */
    private static AtomicBoolean started;
    /**
     * One connection object, created in the static block and passed to every bindService call.
     */
    private static ServiceConnection serviceConnection;

    /**
     * 24 entries, filled in order by the static block; the indexes used in this class run from 0
     * to 23.
     */
    private static final String[] stringTable;

    // decodes the obfuscated string table
    static {
        // Fills the 24 slots one at a time. state names the slot about to be written: it starts at
        // -1, which the default branch maps to slot 0, and each case then moves to the next slot.
        // Case 22 stores slot 23 and leaves decodeLoop.
        String[] array = new String[24];
        String tmp = "";
        int state = -1;
        int index = 0;
        decodeLoop:
        while (true) {
            char[] arr_char = tmp.toCharArray();
            int arr_size = arr_char.length;
            int start;
            int decodeNext;
            if (arr_size == 1) {
                start = 0;
                decodeNext = 1;
            } else {
                start = 0;
                decodeNext = 0;
            }
            while (true) {
                if (decodeNext != 0) {
                    int keyIndex = start;
                    while (true) {
                        char ch = arr_char[start];
                        int key;
                        // The key value depends only on the character position modulo 5, so
                        // positions 0, 5, 10 and so on share one value.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 28;
                                break;
                            case 1:
                                key = 124;
                                break;
                            case 2:
                                key = 25;
                                break;
                            case 3:
                                key = 45;
                                break;
                            default:
                                key = 63;
                                break;
                        }
                        arr_char[start] = (char) (ch ^ key);
                        keyIndex++;
                        if (arr_size != 0) {
                            break;
                        }
                        start = arr_size;
                    }
                    // The scan resumes at the character after the one just changed. Each pass of
                    // the inner loop changes exactly one character.
                    start = keyIndex;
                    decodeNext = 0;
                    continue;
                }
                // Once start has passed the last character the string is complete: it is interned,
                // stored in the current slot, and the state advances. Otherwise the next pass
                // changes arr_char[start].
                if (arr_size <= start) {
                    String obj = new String(arr_char).intern();
                    switch (state) {
                        case 0: {
                            array[index] = obj;
                            index = 2;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 1: {
                            array[index] = obj;
                            index = 3;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 2: {
                            array[index] = obj;
                            index = 4;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 3: {
                            array[index] = obj;
                            tmp = "";
                            state = 4;
                            index = 5;
                            break;
                        }
                        case 4: {
                            array[index] = obj;
                            index = 6;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 5: {
                            array[index] = obj;
                            index = 7;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 6: {
                            array[index] = obj;
                            index = 8;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 7: {
                            array[index] = obj;
                            index = 9;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 8: {
                            array[index] = obj;
                            index = 10;
                            tmp = "";
                            state = index - 1;
                            break;
                        }
                        case 9: {
                            array[index] = obj;
                            tmp = "";
                            state = 10;
                            index = 11;
                            break;
                        }
                        case 10: {
                            array[index] = obj;
                            tmp = "";
                            state = 11;
                            index = 12;
                            break;
                        }
                        case 11: {
                            array[index] = obj;
                            tmp = "";
                            state = 12;
                            index = 13;
                            break;
                        }
                        case 12: {
                            array[index] = obj;
                            tmp = "";
                            state = 13;
                            index = 14;
                            break;
                        }
                        case 13: {
                            array[index] = obj;
                            tmp = "";
                            state = 14;
                            index = 15;
                            break;
                        }
                        case 14: {
                            array[index] = obj;
                            tmp = "";
                            state = 15;
                            index = 16;
                            break;
                        }
                        case 15: {
                            array[index] = obj;
                            tmp = "";
                            state = 16;
                            index = 17;
                            break;
                        }
                        case 16: {
                            array[index] = obj;
                            tmp = "";
                            state = 17;
                            index = 18;
                            break;
                        }
                        case 17: {
                            array[index] = obj;
                            tmp = "";
                            state = 18;
                            index = 19;
                            break;
                        }
                        case 18: {
                            array[index] = obj;
                            tmp = "";
                            state = 19;
                            index = 20;
                            break;
                        }
                        case 19: {
                            array[index] = obj;
                            tmp = "";
                            state = 20;
                            index = 21;
                            break;
                        }
                        case 20: {
                            array[index] = obj;
                            tmp = "";
                            state = 21;
                            index = 22;
                            break;
                        }
                        case 21: {
                            array[index] = obj;
                            index = 23;
                            tmp = "";
                            state = 22;
                            break;
                        }
                        case 22: {
                            array[index] = obj;
                            break decodeLoop;
                        }
                        default: {
                            array[index] = obj;
                            tmp = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                    }
                    // Leaves the inner loop so that the outer loop starts over with the next
                    // string.
                    break;
                }
                decodeNext = 1;
            }
        }
        stringTable = array;
        // Created only after the table is complete; init depends on both the flag and the
        // connection.
        started = new AtomicBoolean(false);
        serviceConnection = new PushServiceConnection();
    }

    /**
     * Asks the native PushProtocol library for its version and accepts 200 or higher, so 199 fails
     * and 210 passes. An UnsatisfiedLinkError, raised when the native method cannot be linked, is
     * logged and counts as a failure.
     */
    private static boolean checkNativeVersion() {
        boolean success = false;
        try {
            int version = PushProtocol.GetSdkVersion();
            new StringBuilder(stringTable[23]).append(version);
            DebugLog.trace();
            if (version >= 200) {
                success = true;
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error(stringTable[0], stringTable[22]);
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns whether the SDK is usable. The steps run in a fixed order: context helpers, native
     * check, identity fields, application info, package version, manifest meta-data, optional
     * PushApi, property settings for API 8, then the started flag and the service bind. The
     * CommonUtil and AppHelper calls come before the first check, so they run again on every retry
     * after a false return.
     */
    public static synchronized boolean init(Context context) {
        // Fast path for every call after a successful one. Because the method is synchronized, a
        // second thread calling at the same time waits and then returns here.
        if (started.get()) {
            return true;
        }
        DebugLog.traceStart();
        CommonUtil.setContext(context.getApplicationContext());
        AppHelper.initialize(context);
        // Without a native library of version 200 or higher, none of the fields below are set.
        if (!checkNativeVersion()) {
            DebugLog.error(stringTable[0], stringTable[19]);
            return false;
        }
        PushSdk.packageName = context.getPackageName();
        PushSdk.appContext = context.getApplicationContext();
        PushSdk.startTime = PushConfig.getStartTime();
        PushSdk.registrationId = PushConfig.getRegistrationId();

        // Flags 0 fetch only the basic ApplicationInfo, which is enough for the icon and label. An
        // unknown package ends init with false.
        ApplicationInfo appInfo = PushSdk.getAppInfo(context);
        if (appInfo == null) {
            DebugLog.error(stringTable[0], stringTable[17]);
            return false;
        }
        PushSdk.appIcon = appInfo.icon;
        if (PushSdk.appIcon == 0) {
            DebugLog.error(stringTable[0], stringTable[20]);
        }
        PushSdk.appLabel = context.getPackageManager().getApplicationLabel(appInfo).toString();

        try {
            // A failed version lookup is logged at info level and does not stop init. versionCode
            // and versionName then keep their earlier values.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            PushSdk.versionCode = packageInfo.versionCode;
            PushSdk.versionName = packageInfo.versionName;
            // Keeps at most 30 characters, so a 42-character name becomes its first 30.
            if (PushSdk.versionName.length() > 30) {
                PushSdk.versionName = PushSdk.versionName.substring(0, 30);
            }
        } catch (Exception e) {
            DebugLog.info(stringTable[0], stringTable[13]);
        }

        // A missing meta-data bundle, a missing key or a key of the wrong length stops init here,
        // before the flag is set.
        if (!PushSdk.loadMetaData(context)) {
            return false;
        }
        // PushApi is set up only on API 14 or later and only when the caller passed the
        // Application object itself. The stored setting decides whether it is enabled.
        if (Build.VERSION.SDK_INT >= 14
                && context instanceof Application) {
            PushApi.enabled = SettingsUtil.isEnabled(context);
            if (PushApi.enabled) {
                PushApi.init((Application) context.getApplicationContext());
            }
        }
        // Only on API level 8 exactly are two JVM system properties, named in stringTable, set
        // before the service starts.
        if (Build.VERSION.SDK_INT == 8) {
            System.setProperty(stringTable[21], stringTable[16]);
            System.setProperty(stringTable[14], stringTable[18]);
        }
        // The flag is set before the bind, so a bind that throws SecurityException still makes
        // init return true and blocks later retries.
        started.set(true);

        context = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, PushService.class);
        try {
            // Flag 1 is Context.BIND_AUTO_CREATE, so the bind also creates PushService if it is
            // not running. The shared connection object receives the callbacks.
            context.bindService(intent, serviceConnection, 1);
            DebugLog.trace();
        } catch (SecurityException e2) {
            DebugLog.warn(stringTable[12], stringTable[15]);
        }
        return true;
    }

    /**
     * Reads the app key and the optional channel from the application's manifest meta-data and
     * stores them in PushSdk and PushConfig. Flag 128 is PackageManager.GET_META_DATA; without it
     * metaData would be null. Returns false when the package, its bundle or a valid key is
     * missing.
     */
    private static boolean loadMetaData(Context context) {
        String normalizedChannel;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (appInfo == null) {
                DebugLog.info(stringTable[0], stringTable[8]);
                return false;
            }
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                DebugLog.info(stringTable[0], stringTable[5]);
                return false;
            }

            PushSdk.appKey = metaData.getString(stringTable[7]);
            // An absent or empty key is only logged. A key of any length other than 24 is logged
            // and also passed to PushConfig.reportError with code 1008.
            if (StringUtils.isEmpty(PushSdk.appKey)) {
                DebugLog.error(stringTable[0], stringTable[2]);
                return false;
            } else if (PushSdk.appKey.length() != 24) {
                DebugLog.error(stringTable[0], stringTable[4] + PushSdk.appKey + stringTable[6]);
                PushConfig.reportError(context, 1008);
                return false;
            } else {
                // Lower-cased with the default locale before it is logged and saved, so a key
                // written in upper case in the manifest is stored in the same form as its
                // lower-case spelling.
                PushSdk.appKey = PushSdk.appKey.toLowerCase(Locale.getDefault());
                DebugLog.info(stringTable[0], stringTable[10] + PushSdk.appKey);
                PushConfig.setAppKey(PushSdk.appKey);

                // The channel is optional. When StringUtils.normalize gives an empty result, it is
                // only logged, and PushConfig.setChannel is not called.
                normalizedChannel = StringUtils.normalize(metaData.getString(stringTable[3]));
                if (StringUtils.isEmpty(normalizedChannel)) {
                    DebugLog.info(stringTable[0], stringTable[11]);
                } else {
                    DebugLog.info(stringTable[0], stringTable[9] + normalizedChannel);
                    PushConfig.setChannel(normalizedChannel);
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error(stringTable[0], stringTable[1], e);
            return false;
        }
    }

    /**
     * Returns the basic ApplicationInfo for this package, or null after logging when the package
     * manager does not know it. init treats null as fatal.
     */
    private static ApplicationInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.info(stringTable[0], stringTable[1], e);
            return null;
        }
    }
}
