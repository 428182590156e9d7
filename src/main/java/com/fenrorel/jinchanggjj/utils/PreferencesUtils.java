/*
 * Keeps typed values in one private SharedPreferences file and reads typed fields from a
 * JSONObject, returning "", 0, 0L or false whenever a value is absent, null or cannot be read. The
 * shared-preference getters and putters all open the file named by FILE, so they share one key
 * space. The login and push getters are thin wrappers over getSharePreStr and getSharePreLong with
 * fixed keys. Each wrapper catches any read exception and returns the empty default. The remaining
 * helpers convert between dp and px using screen density and show a centered toast.
 */
package com.fenrorel.jinchanggjj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtils {

    /**
     * Every getter and putter opens the file by this name in MODE_PRIVATE, so a key written by one
     * putter is read back by the getter of the same type.
     */
    public static final String FILE = "gjj";

    public static String getSharePreStr(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // An absent key gives "" rather than null, so callers cannot tell a missing key from a
        // stored empty string; a key holding another type makes SharedPreferences throw
        // ClassCastException.
        return sp.getString(key, "");
    }

    public static int getSharePreInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static boolean getSharePreBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static long getSharePreLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return sp.getLong(key, 0L);
    }

    public static void putSharePre(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // commit writes synchronously before returning, so a getter called right afterwards sees
        // the new value.
        sp.edit().putString(key, value).commit();
    }

    public static void putSharePre(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    /**
     * The value is a boxed Boolean, so passing null throws NullPointerException when putBoolean
     * unboxes it.
     */
    public static void putSharePre(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static void putSharePre(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    public static void showMsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, 300);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static String getString(JSONObject jsStart, String key) {
        String back = "";
        try {
            // isNull is true both for a missing key and for a JSON null, and both give "";
            // org.json's getString turns numbers and booleans into their text.
            if (!jsStart.isNull(key)) {
                back = jsStart.getString(key);
            }
        } catch (JSONException e) {
        }
        return back;
    }

    public static int getInt(JSONObject jsStart, String key) {
        int back = 0;
        try {
            // getInt also accepts numeric strings and truncates decimals, so "12" gives 12 and 3.9
            // gives 3; non-numeric text throws JSONException, which yields 0.
            if (!jsStart.isNull(key)) {
                back = jsStart.getInt(key);
            }
        } catch (JSONException e) {
        }
        return back;
    }

    public static long getLong(JSONObject jsStart, String key) {
        long back = 0L;
        try {
            if (!jsStart.isNull(key)) {
                back = jsStart.getLong(key);
            }
        } catch (JSONException e) {
        }
        return back;
    }

    public static boolean getBoolean(JSONObject jsStart, String key) {
        boolean back = false;
        try {
            if (!jsStart.isNull(key)) {
                // Only true, false or the strings "true" and "false" are read; any other value
                // throws, and the catch leaves false.
                back = jsStart.getBoolean(key);
            }
        } catch (JSONException e) {
        }
        return back;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, which becomes 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取极光推送的身份id
     */
    public static String getToken(Context c) {
        String token = "";
        try {
            // If reading the stored token throws, the method returns "" at once without asking
            // JPush.
            token = PreferencesUtils.getSharePreStr(c, "jpush_token");
        } catch (Exception e) {
            return token;
        }
        try {
            if (token.length() == 0) {
                // The JPush registration ID is not written back, so every call made while no token
                // is stored asks JPush again.
                token = JPushInterface.getRegistrationID(c);
            }
        } catch (Exception e) {
        }
        return token;
    }

    /**
     * 获取帐号信息
     */
    public static String getAccountId(Context c) {
        String accountId = "";
        try {
            accountId = PreferencesUtils.getSharePreStr(c, "login_id");
        } catch (Exception e) {
        }
        return accountId;
    }

    /**
     * 获取下线时间
     */
    public static String getOffTime(Context c) {
        String offTime = "";
        try {
            offTime = PreferencesUtils.getSharePreStr(c, "login_offLine_time");
        } catch (Exception e) {
        }
        return offTime;
    }

    /**
     * 获取绑定设备id
     */
    public static String getBindId(Context c) {
        String bindId = "";
        try {
            bindId = PreferencesUtils.getSharePreStr(c, "bind_id");
        } catch (Exception e) {

        }
        return bindId;
    }

    /**
     * 获取帐号密码信息
     */
    public static String getAccountPsw(Context c) {
        String accountPsw = "";
        try {
            accountPsw = PreferencesUtils.getSharePreStr(c, "login_psw");
        } catch (Exception e) {
        }
        return accountPsw;
    }

    /**
     * 获取登录时间
     */
    public static long getLoginTime(Context c) {
        long time = 0L;
        try {
            // A login_time entry stored as another type makes getLong throw ClassCastException,
            // which is caught, leaving 0.
            time = PreferencesUtils.getSharePreLong(c, "login_time");
        } catch (Exception e) {
        }
        return time;
    }
}
