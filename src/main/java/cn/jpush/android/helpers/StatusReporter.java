/*
 * Wraps status reports in JSON and passes them to PushService.send as REPORT packets. The false
 * that send returns is ignored, so a report made while the service is down or logged out is lost
 * rather than queued.
 */
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.service.PushService;
import cn.jpush.core.protocol.packet.OutboundPacket;

import org.json.JSONException;
import org.json.JSONObject;

// The SDK's status reports to the push server; dropped while it is not logged in.
public final class StatusReporter {
    private StatusReporter() {
    }

    // a message's state: 1000 received, 1002 its package installed, 1015 its file opened, 1100 a wrong app key
    public static void report(String messageId, int code, Context context) {
        try {
            // The body has exactly two keys: msg_id as a string and code as an int.
            report(context, new JSONObject().put("msg_id", messageId).put("code", code));
        } catch (JSONException e) {
            // a string and a number
        }
    }

    public static void report(Context context, JSONObject report) {
        PushService.send(new OutboundPacket(OutboundPacket.REPORT, report));
    }
}
