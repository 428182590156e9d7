/*
 * Keeps the SDK's login, registration, settings and pending reports in one private preferences
 * file. It reads the file fresh on each call and writes with apply, so a write is seen by later
 * reads at once but reaches disk later. Most methods reach the file through CommonUtil's context,
 * so that context must be set before they run; reportError and addStat take a context instead.
 * Errors and activity times wait here until a take method returns them and clears them.
 */
package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The SDK's state, kept in the app's SharedPreferences so that it outlives the process.
public final class PushConfig {
    private static final String PREFS = "cn.jpush.android.config";

    private PushConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Depends on CommonUtil's context being set; every method below without a context argument
     * comes through here.
     */
    private static SharedPreferences prefs() {
        return prefs(CommonUtil.getContext());
    }

    // seconds; the first start is kept
    public static long getStartTime() {
        // A stored 0 means no start time yet: the current second is written once, so later calls
        // return the first call's value, not their own time.
        long time = prefs().getLong("start_time", 0);
        if (time == 0) {
            time = System.currentTimeMillis() / 1000;
            prefs().edit().putLong("start_time", time).apply();
        }
        return time;
    }

    public static String getRegistrationId() {
        return prefs().getString("registration_id", "");
    }

    public static boolean isRegistered() {
        // The default uid, 0, counts as not registered.
        return getUid() != 0;
    }

    public static long getUid() {
        return prefs().getLong("uid", 0);
    }

    public static String getPassword() {
        return prefs().getString("password", "");
    }

    // uid 0 forgets the login: the next connection registers
    public static void setRegistered(long uid, String password, String registrationId) {
        // Writing register_code 0 marks that the last register did not fail, and
        // PushSdk.registrationId is updated so the in-memory copy matches the stored one.
        prefs().edit().putLong("uid", uid).putString("password", password)
                .putString("registration_id", registrationId).putInt("register_code", 0).apply();
        PushSdk.registrationId = registrationId;
    }

    public static int getLastRegisterCode() {
        return prefs().getInt("register_code", 0);
    }

    public static void setLastRegisterCode(int code) {
        prefs().edit().putInt("register_code", code).apply();
    }

    public static String getAppKey() {
        return prefs().getString("app_key", null);
    }

    public static void setAppKey(String appKey) {
        prefs().edit().putString("app_key", appKey).apply();
    }

    public static String getChannel() {
        return prefs().getString("channel", null);
    }

    public static void setChannel(String channel) {
        prefs().edit().putString("channel", channel).apply();
    }

    public static long getLastWakeTime() {
        return prefs().getLong("last_wake_time", -1L);
    }

    public static void setLastWakeTime(long time) {
        prefs().edit().putLong("last_wake_time", time).apply();
    }

    public static int getNotificationLimit() {
        return prefs().getInt("notification_limit", Integer.MAX_VALUE);
    }

    public static void setNotificationLimit(int limit) {
        prefs().edit().putInt("notification_limit", limit).apply();
    }

    // an error the SDK found in the app's setup, kept until ReportHelper sends it
    public static void reportError(Context context, int code) {
        // Only one error is kept: a second call replaces the first code.
        prefs(context).edit().putInt("error_code", code).apply();
    }

    public static int takeReportedError() {
        // Returns 0 when nothing is pending; the key is removed either way, so each error is
        // returned once.
        int code = prefs().getInt("error_code", 0);
        prefs().edit().remove("error_code").apply();
        return code;
    }

    // activity times, kept until ReportHelper sends them
    public static synchronized void addStat(Context context, String page, long seconds) {
        try {
            // Reads, appends to and rewrites the whole array; the class lock keeps two callers
            // from each appending to the same old copy, which would lose one entry.
            JSONArray stats = new JSONArray(prefs(context).getString("stats", "[]"));
            stats.put(new JSONObject().put("page", page).put("seconds", seconds));
            prefs(context).edit().putString("stats", stats.toString()).apply();
        } catch (JSONException e) {
            // A stored value that can't be parsed is dropped together with the new entry, so the
            // next call starts from an empty array.
            prefs(context).edit().remove("stats").apply();
        }
    }

    public static synchronized JSONArray takeStats() {
        JSONArray stats;
        try {
            // An unreadable stored value gives an empty array, and it is still cleared below.
            stats = new JSONArray(prefs().getString("stats", "[]"));
        } catch (JSONException e) {
            stats = new JSONArray();
        }
        prefs().edit().remove("stats").apply();
        return stats;
    }
}
