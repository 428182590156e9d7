/*
 * Set-up and delivery for the host app. initialize must run first: it stores the application
 * context for CommonUtil and, on Android 8 and later, creates the channel that NotificationHelper
 * posts to there. label names the channel, and broadcast sends the SDK's intents so that only the
 * app's own receivers get them.
 */
package cn.jpush.android.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.PushSdk;
import cn.jpush.android.util.CommonUtil;

// The app the SDK lives in: its context, its notification channel, its broadcasts.
public final class AppHelper {
    public static final String CHANNEL = "push";

    private AppHelper() {
    }

    public static void initialize(Context context) {
        // The application context is kept rather than the caller's, so no activity stays
        // referenced.
        context = context.getApplicationContext();
        CommonUtil.setContext(context);
        // Notification channels exist only from API 26; earlier systems post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, label(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static String label(Context context) {
        // A label set on PushSdk wins over the label from the manifest.
        return PushSdk.appLabel != null ? PushSdk.appLabel
                : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    // to the app's own receivers only: its package as category, its JPUSH_MESSAGE permission
    public static void broadcast(Context context, Intent intent) {
        String pkg = context.getPackageName();
        // The receiver must declare the package as a category and hold the permission, so another
        // app can't receive these broadcasts without that permission.
        context.sendBroadcast(intent.addCategory(pkg), pkg + ".permission.JPUSH_MESSAGE");
    }
}
