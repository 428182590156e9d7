/*
 * Turns a push frame into what the app sees, after dropping repeats that MessageFilter reports. A
 * push with an alert becomes a system notification plus a RECEIVED broadcast; one without becomes
 * a custom-message broadcast. Posted ids are kept in a shared deque, guarded by its own lock, so
 * only the newest PushConfig.getNotificationLimit() stay on screen; forget drops an id the app
 * cleared.
 */
package cn.jpush.core.protocol.payload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cn.jpush.android.PushConfig;
import cn.jpush.android.PushSdk;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helpers.AppHelper;
import cn.jpush.android.helpers.MessageFilter;
import cn.jpush.android.util.StringUtils;
import cn.jpush.core.protocol.packet.InboundPacket;
import cn.jpush.core.protocol.packet.PayloadPacket;

import java.util.ArrayDeque;

import org.json.JSONObject;

// Hands a push to the app: a notification plus ACTION_NOTIFICATION_RECEIVED, or ACTION_MESSAGE_RECEIVED.
public final class PayloadDispatcher {
    // the SDK's notifications still shown, oldest first
    private static final ArrayDeque<Integer> shown = new ArrayDeque<Integer>();

    private PayloadDispatcher() {
    }

    public static void dispatch(Context context, Handler handler, InboundPacket msg, byte[] raw) {
        // The cast requires a PayloadPacket, that is a command-100 frame; a body without msg_id
        // gives no payload and nothing happens.
        Payload payload = ((PayloadPacket) msg).getPayload();
        if (payload == null || MessageFilter.isRepeated(payload.getContent())) {
            return;
        }
        JSONObject content = payload.getContent();
        JSONObject extras = content.optJSONObject("extras");
        String alert = content.optString("alert");
        // A blank or missing alert selects the custom-message path, since optString gives "" when
        // the key is absent.
        Intent intent = new Intent(StringUtils.isEmpty(alert)
                ? JPushInterface.ACTION_MESSAGE_RECEIVED : JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras == null ? "" : extras.toString());
        if (StringUtils.isEmpty(alert)) {
            intent.putExtra(JPushInterface.EXTRA_MESSAGE, content.optString("message"));
        } else {
            // The id comes from msg_id, so the same message id always reuses its notification slot
            // and PendingIntent request code.
            int id = content.optString("msg_id").hashCode();
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
            intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
            // The app label is used only when "title" is absent, so an empty title string stays
            // empty.
            notify(context, id, content.optString("title", AppHelper.label(context)), alert, intent);
        }
        AppHelper.broadcast(context, intent);
    }

    // a notification the app cleared no longer counts toward the limit
    public static void forget(int id) {
        synchronized (shown) {
            shown.remove(id);
        }
    }

    private static void notify(Context context, int id, String title, String alert, Intent received) {
        // The intent is copied first, so changing the action does not reach the broadcast sent
        // afterwards; the package and category keep the opened event inside this app.
        Intent opened = new Intent(received).setAction(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(context.getPackageName()).setPackage(context.getPackageName());
        // Request code id gives each message its own PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes the extras when the same id returns.
        PendingIntent open = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, AppHelper.CHANNEL) : new Notification.Builder(context);
        int icon = PushSdk.appIcon != 0 ? PushSdk.appIcon : context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(alert).setContentIntent(open).setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (shown) {
            manager.notify(id, builder.build());
            // Removing and then adding moves a repeated id to the newest end, so the deque never
            // holds duplicates.
            shown.remove(id);
            shown.add(id);
            // Example: with a limit of 5, a sixth id cancels the oldest; a limit of 0 cancels even
            // the notification just posted.
            while (shown.size() > PushConfig.getNotificationLimit()) {
                manager.cancel(shown.poll());
            }
        }
    }
}
