/*
 * The state is one open page and its resume time, shared by the lifecycle callbacks and the manual
 * calls and guarded by the class lock.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.PushConfig;

// Activity statistics: how long each screen stayed in front. With enabled the SDK follows the
// activities itself; else the app reports them through JPushInterface.onResume/onPause.
public final class PushApi {
    public static boolean enabled;
    private static String page;
    private static long resumedAt;

    private PushApi() {
    }

    public static void init(Application application) {
        // Only resume and pause are forwarded; the other lifecycle events are ignored.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                onResume(activity);
            }

            public void onActivityPaused(Activity activity) {
                onPause(activity);
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    static synchronized void onResume(Context context) {
        // A new resume replaces any page not yet paused, whose time is then never recorded.
        page = context.getClass().getName();
        resumedAt = System.currentTimeMillis();
    }

    static synchronized void onPause(Context context) {
        // A pause counts only for the page last resumed, and page is cleared so a second pause
        // doesn't record it again; resumed at 10000 ms and paused at 15500 ms gives 5 seconds,
        // since the division drops the remainder.
        if (context.getClass().getName().equals(page)) {
            PushConfig.addStat(context, page, (System.currentTimeMillis() - resumedAt) / 1000);
            page = null;
        }
    }
}
