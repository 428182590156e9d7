/*
 * Exposes command 100's body as a Payload only when the body has a msg_id, and each call wraps the
 * same body object anew.
 */
package cn.jpush.core.protocol.packet;

import cn.jpush.core.protocol.payload.Payload;

import org.json.JSONObject;

// command 100: a push for this app
public class PayloadPacket extends InboundPacket {
    PayloadPacket(int command, long rid, int errorCode, String errorStatus, JSONObject body) {
        super(command, rid, errorCode, errorStatus, body);
    }

    public Payload getPayload() {
        return body.has("msg_id") ? new Payload(body) : null;
    }
}
