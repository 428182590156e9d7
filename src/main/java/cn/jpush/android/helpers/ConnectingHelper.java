/*
 * Runs each step of getting online over one connection id: sendSis asks where the server is,
 * openConnection connects to it, and register or login sends one request and waits for its reply
 * through request. register stores the uid, password and registration id in PushConfig and
 * broadcasts the id to the app; login reads them back from PushConfig. sendConnectionChanged and
 * sendConnectionToHandler tell the app and the service handler what happened.
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.service.ConnectionWorker;
import cn.jpush.android.service.PushProtocol;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.SisInfo;
import cn.jpush.android.util.DebugLog;
import cn.jpush.core.protocol.packet.InboundPacket;
import cn.jpush.core.protocol.packet.OutboundPacket;
import cn.jpush.core.protocol.packet.PacketParser;

import org.json.JSONException;
import org.json.JSONObject;

// Opens the connection and registers and logs in over it, the steps ConnectionWorker runs.
public final class ConnectingHelper {
    private static final String TAG = "ConnectingHelper";
    // ServiceHandler reads the id under a hidden key: it does not count on it
    private static final String KEY_CONNECTION = "connection";
    /**
     * Passed to RecvPush as its wait limit for each reply.
     */
    private static final int REPLY_TIMEOUT = 30;

    private ConnectingHelper() {
    }

    public static void sendConnectionToHandler(Message msg, long connectionId) {
        // The connection id goes in the message's data, so a handler can tell which connection the
        // message belongs to.
        Bundle data = new Bundle();
        data.putLong(KEY_CONNECTION, connectionId);
        msg.setData(data);
        msg.sendToTarget();
    }

    public static void sendConnectionChanged(Context context, ConnectionState state) {
        Intent intent = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE);
        // The extra is true only for CONNECTED; every other state is reported as false.
        AppHelper.broadcast(context, intent.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE,
                state == ConnectionState.CONNECTED));
    }

    // asks where the push server is; null without an answer
    public static SisInfo sendSis(Context context) {
        return SisInfo.parse(PushProtocol.GetSis());
    }

    public static boolean openConnection(ConnectionWorker worker, Context context, long connectionId, SisInfo sisInfo) {
        // Without a new answer it falls back to the last server found; with neither it fails.
        SisInfo server = sisInfo != null ? sisInfo : SisInfo.last;
        // A worker already stopped doesn't open a new connection.
        if (server == null || worker.isStopped()) {
            return false;
        }
        int result = PushProtocol.Connect(connectionId, server.host, server.port);
        DebugLog.debug(TAG, "connect " + server.host + ":" + server.port + " -> " + result);
        // Only a result of 0 counts as connected.
        return result == 0;
    }

    public static boolean register(Context context, long connectionId, boolean shouldRegister) {
        InboundPacket reply;
        try {
            reply = request(connectionId, new OutboundPacket(OutboundPacket.REGISTER, new JSONObject()
                    .put("app_key", PushService.appKey).put("package", context.getPackageName())
                    .put("device_id", PushService.deviceId).put("channel", PushService.channel)));
        } catch (JSONException e) {
            return false;
        }
        // No reply, or one for another request, fails the step without storing a code.
        if (reply == null) {
            return false;
        }
        if (reply.errorCode != 0) {
            DebugLog.warn(TAG, "register refused: " + reply.errorCode + " " + reply.errorStatus);
            // The refusal code is stored so it can be read later through getLastRegisterCode.
            PushConfig.setLastRegisterCode(reply.errorCode);
            return false;
        }
        JSONObject body = reply.getBody();
        String registrationId = body.optString("registration_id");
        // Missing fields read as 0 or "", so a reply without a uid leaves the device counted as
        // not registered.
        PushConfig.setRegistered(body.optLong("uid"), body.optString("password"), registrationId);
        AppHelper.broadcast(context, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, registrationId));
        return true;
    }

    // 0 logged in, > 0 the server's refusal, < 0 no answer
    public static int login(Context context, long connectionId) {
        try {
            InboundPacket reply = request(connectionId, new OutboundPacket(OutboundPacket.LOGIN, new JSONObject()
                    .put("uid", PushConfig.getUid()).put("password", PushConfig.getPassword())));
            // -1 stands for no reply; otherwise the server's code is passed through unchanged, 0
            // meaning logged in.
            return reply == null ? -1 : reply.errorCode;
        } catch (JSONException e) {
            return -1;
        }
    }

    private static InboundPacket request(long connectionId, OutboundPacket packet) {
        byte[] data = packet.toBytes();
        // A negative SendData result means the request was not sent, so no reply is awaited.
        if (PushProtocol.SendData(connectionId, data, data.length) < 0) {
            return null;
        }
        byte[] buffer = new byte[8192];
        // Replies longer than 8192 bytes don't fit the buffer; 0 or less means nothing came before
        // the timeout.
        int length = PushProtocol.RecvPush(connectionId, buffer, REPLY_TIMEOUT);
        if (length <= 0) {
            return null;
        }
        // Only the received bytes are copied, so the parser never sees the rest of the buffer.
        byte[] frame = new byte[length];
        System.arraycopy(buffer, 0, frame, 0, length);
        InboundPacket reply = PacketParser.parse(frame);
        // A frame is accepted only when both its command and its rid match the request; anything
        // else is dropped and treated as no reply.
        return reply != null && reply.getCommand() == packet.command && reply.rid == packet.rid ? reply : null;
    }
}
