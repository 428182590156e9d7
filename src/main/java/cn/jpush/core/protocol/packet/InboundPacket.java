/*
 * Holds one decoded server frame. The constructor is package-private, so PacketParser in this
 * package builds them and picks the subclass by command.
 */
package cn.jpush.core.protocol.packet;

import org.json.JSONObject;

// A frame from the push server: command, request id, the server's code and status, and a JSON body.
public class InboundPacket {
    /**
     * Command numbers read from the frame's first short; HEARTBEAT_REPLY shares the number 3 with
     * OutboundPacket.HEARTBEAT.
     */
    public static final int HEARTBEAT_REPLY = 3;
    public static final int STATUS = 19;
    public static final int TAG_ALIAS_REPLY = 25;
    public static final int PUSH = 100;

    private final int command;
    public final long rid;
    public final int errorCode;
    public final String errorStatus;
    /**
     * Protected so StatusPacket and PayloadPacket can read fields from it; PacketParser never
     * passes null here.
     */
    protected final JSONObject body;

    InboundPacket(int command, long rid, int errorCode, String errorStatus, JSONObject body) {
        this.command = command;
        this.rid = rid;
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
        this.body = body;
    }

    public int getCommand() {
        return command;
    }

    public JSONObject getBody() {
        return body;
    }

    @Override
    public String toString() {
        // A one-line form for logs, such as "[19 rid=5 code=0 ] {...}" when the status is empty.
        return "[" + command + " rid=" + rid + " code=" + errorCode + " " + errorStatus + "] " + body;
    }
}
