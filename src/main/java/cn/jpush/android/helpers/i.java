package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.service.PushService;
import cn.jpush.core.protocol.packet.OutboundPacket;

import org.json.JSONException;
import org.json.JSONObject;

// The SDK's status reports to the push server; dropped while it is not logged in.
public final class i {
    private i() {
    }

    // a message's state: 1000 received, 1002 its package installed, 1015 its file opened, 1100 a wrong app key
    public static void a(String messageId, int code, Context context) {
        try {
            a(context, new JSONObject().put("msg_id", messageId).put("code", code));
        } catch (JSONException e) {
            // a string and a number
        }
    }

    public static void a(Context context, JSONObject report) {
        PushService.send(new OutboundPacket(OutboundPacket.REPORT, report));
    }
}
