/*
 * Sends one report packet with the app's identity, any pending setup error and, on request, the
 * stored activity times, taking both out of PushConfig as it goes.
 */
package cn.jpush.android.helpers;

import android.content.Context;

import cn.jpush.android.PushConfig;
import cn.jpush.android.service.PushService;
import cn.jpush.core.protocol.packet.OutboundPacket;

import org.json.JSONException;
import org.json.JSONObject;

// Reports the app's setup error and, with withStats, the activity times to the server.
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void report(Context context, boolean withStats, String appKey, String deviceId, String channel) {
        // Returns before taking anything when there is no connection, so the pending error and
        // times are kept for the next report.
        if (!PushService.isConnected()) {
            return;
        }
        try {
            JSONObject body = new JSONObject().put("app_key", appKey).put("device_id", deviceId)
                    .put("channel", channel).put("package", context.getPackageName());
            // Taking the error clears it, so the same error is never put in two reports.
            int error = PushConfig.takeReportedError();
            if (error != 0) {
                body.put("error", error);
            }
            if (withStats) {
                // The times are cleared as they are read, so each one goes into only one report.
                body.put("stats", PushConfig.takeStats());
            }
            PushService.send(new OutboundPacket(OutboundPacket.REPORT, body));
        } catch (JSONException e) {
            // the values are plain strings and numbers
        }
    }
}
