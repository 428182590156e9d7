/*
 * Reads the state from the body's "code" field, which is separate from the header's errorCode;
 * optInt gives 0 when the field is missing or not numeric.
 */
package cn.jpush.core.protocol.packet;

import org.json.JSONObject;

// command 19: the server tells the connection's state (2: the login is no longer valid)
public class StatusPacket extends InboundPacket {
    StatusPacket(int command, long rid, int errorCode, String errorStatus, JSONObject body) {
        super(command, rid, errorCode, errorStatus, body);
    }

    public int getCode() {
        return body.optInt("code");
    }
}
