/*
 * Holds one context in a static field, and getContext returns null until setContext has run.
 */
package cn.jpush.android.util;

import android.content.Context;

// the application context the SDK works in
public final class CommonUtil {
    private static Context context;

    private CommonUtil() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
