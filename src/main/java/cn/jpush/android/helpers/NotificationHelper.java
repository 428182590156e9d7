/*
 * Turns a handed-on message into a PushMessage and posts it as an auto-cancelling notification
 * that opens the app when tapped. parse decides whether there is anything to show; show builds the
 * notification with the app's icon and, on Android 8 and later, AppHelper's channel.
 */
package cn.jpush.android.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.PushSdk;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

// The notifications of the pushes that other apps hand on to this one (PushReceiver).
public final class NotificationHelper {
    private NotificationHelper() {
    }

    // the message (JSON: msg_id, title, alert) as a record; null when it has no text
    public static PushMessage parse(Context context, String message, String extra, String appName, String sender) {
        try {
            JSONObject json = new JSONObject(message);
            PushMessage record = new PushMessage();
            record.messageId = json.optString("msg_id");
            // A message without a title is shown under the app's name.
            record.title = json.optString("title", appName);
            record.content = json.optString("alert");
            // A message without alert text is dropped, so nothing empty is ever shown.
            return StringUtils.isEmpty(record.content) ? null : record;
        } catch (JSONException e) {
            return null;
        }
    }

    // shows it; a tap opens the app
    public static void show(Context context, PushMessage record) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The id comes from the message id, so a message posted again replaces its own
        // notification; a null id hashes as "null".
        int id = String.valueOf(record.messageId).hashCode();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, AppHelper.CHANNEL) : new Notification.Builder(context);
        // A PushSdk icon wins over the app's icon, and with neither the system chat icon is used.
        int icon = PushSdk.appIcon != 0 ? PushSdk.appIcon : context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(record.title).setContentText(record.content).setAutoCancel(true);
        // Apps with no launch intent still get the notification, but tapping it opens nothing.
        if (open != null) {
            // The notification id doubles as the request code, so each notification keeps its own
            // pending intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
