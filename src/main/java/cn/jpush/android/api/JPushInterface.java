/*
 * Thin entry points the app calls, each handing on to the SDK class that does the work: PushSdk
 * for start-up and debug mode, PushConfig for stored values, PushService and ResponseHelper for
 * alias and tag requests, and PushApi for activity times. The ACTION_ and EXTRA_ constants name
 * the broadcasts the SDK sends to the app and the keys of their extras. Getters and setters of
 * stored values set CommonUtil's context first, since PushConfig needs it.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.PushConfig;
import cn.jpush.android.PushSdk;
import cn.jpush.android.helpers.ResponseHelper;
import cn.jpush.android.service.PushService;
import cn.jpush.android.util.CommonUtil;
import cn.jpush.core.protocol.packet.OutboundPacket;
import cn.jpush.core.protocol.payload.PayloadDispatcher;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The push SDK's API for the app, and the broadcasts it sends to the app.
public final class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private JPushInterface() {
    }

    public static void init(Context context) {
        PushSdk.init(context);
    }

    public static void setDebugMode(boolean debug) {
        PushSdk.debug = debug;
    }

    // "" until the server registered this app
    public static String getRegistrationID(Context context) {
        // The application context is stored rather than the caller's, so a passed activity is not
        // held.
        CommonUtil.setContext(context.getApplicationContext());
        return PushConfig.getRegistrationId();
    }

    // at most number of the SDK's notifications stay shown
    public static void setLatestNotificationNumber(Context context, int number) {
        CommonUtil.setContext(context.getApplicationContext());
        PushConfig.setNotificationLimit(number);
    }

    // null leaves the alias or the tags as they are; "" or an empty set clears them
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // putOpt leaves a key out when its value is null, which is how null leaves the alias
            // or tags alone.
            body.putOpt("alias", alias).putOpt("tags", tags == null ? null : new JSONArray(tags));
        } catch (JSONException e) {
            // strings only
        }
        OutboundPacket packet = new OutboundPacket(OutboundPacket.TAG_ALIAS, body);
        // The request is registered before sending, so a reply that comes back at once still finds
        // its callback.
        ResponseHelper.expect(packet.rid, alias, tags, callback);
        if (!PushService.send(packet)) {
            // When the packet can't be sent, the callback gets ResponseHelper.NOT_CONNECTED at
            // once, on this thread.
            ResponseHelper.fail(packet.rid);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        // Also tells PayloadDispatcher to forget the id, besides removing the notification from
        // the screen.
        PayloadDispatcher.forget(notificationId);
    }

    public static void onResume(Context context) {
        // When PushApi.enabled is set, the lifecycle callbacks already record each resume, so this
        // call does nothing and the time isn't counted twice.
        if (!PushApi.enabled) {
            PushApi.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (!PushApi.enabled) {
            PushApi.onPause(context);
        }
    }
}
