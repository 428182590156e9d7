/*
 * Turns 14-digit timestamp strings into shorter date text, checks connectivity, and checks whether
 * any task's base activity belongs to this app. It also reads the app's version name and compares
 * dotted version strings. Each date formatter returns its input unchanged when it cannot be
 * parsed. compareVersion takes its decisions from the private compareParts, which compares
 * versions segment by segment.
 */
package com.fenrorel.jinchanggjj.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
    //获取月日
    public static String getMMDD(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            // parse reads from the start of the string and ignores trailing text, and the default
            // lenient format rolls out-of-range fields over instead of failing; a null or
            // unparsable string lands in the catch, and the input is returned.
            Date date = format.parse(str);
            if (date != null) {
                SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
                return format2.format(date);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return str;
    }

    //截取年份
    public static String getYYYY(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = format.parse(str);

            if (date != null) {
                // The input is parsed to a full Date and formatted again, not cut, so a
                // rolled-over lenient date can yield a different year than the first four
                // characters.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy");

                return format2.format(date);
            }
        } catch (Exception e) {
        }
        return str;
    }


    //得到xxxx-xx-xx
    //string
    public static String getYYYYMMDD(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = format.parse(str);

            if (date != null) {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

                return format2.format(date);
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 是否连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and
        // isConnectedOrConnecting is also true while a link is still being set up, so that case
        // counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isRunning(Context mContext) {
        boolean isAppRunning = false;
        String packageName = mContext.getPackageName();
        //info.baseActivity表系统后台有此进程在运行
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : list) {
            // Only each task's base activity is checked, its package compared ignoring case, and
            // the loop stops at the first match.
            if (info.baseActivity.getPackageName().equalsIgnoreCase(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /*
     * 获取版本号
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flag 0 requests the package's basic info only; a lookup failure is logged and the
            // empty initial value is returned.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Versions are compared part by part as numbers, a missing part counting as 0, so "1.1" is
     * above "1.0.9" and "1.10" above "1.9".
     * Returns 2 when lowestVersion is above version, 1 when only newestVersion is above it, and
     * otherwise -1. An empty version or newestVersion returns -1 before any parsing. lowestVersion
     * must contain only digits and dots, or parseInt throws.
     */
    public static int compareVersion(String newestVersion, String lowestVersion, String version) {
        if (StringUtil.isEmpty(version)) {
            return -1;
        } else {
            if (StringUtil.isEmpty(newestVersion))
                return -1;
            // lowestVersion is checked first, so a forced update wins when both apply: with newest
            // "2.0", lowest "1.5" and version "1.2" the result is 2, while version "1.8" gives 1.
            if (compareParts(lowestVersion, version) > 0) {
                return 2;// 有新版本需要提升
            } else {
                if (compareParts(newestVersion, version) > 0)
                    return 1;// 有新版本可以提升
                else
                    return -1;//版本一致不用升级
            }
        }
    }

    // 逐段按数字比较版本号，缺少的段按0算
    private static int compareParts(String a, String b) {
        // split takes a regex, so the dot is escaped, and trailing empty strings are dropped. An
        // empty string splits to one empty part that makes parseInt throw, as does any part that
        // is not a number. Tracing "1.10" against "1.9": the first parts are both 1, then 10 is
        // greater than 9, so the result is 1.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y)
                return x > y ? 1 : -1;
        }
        return 0;
    }
}
