/*
 * Builds request frames. Each new packet takes the next request id, and encode writes the shared
 * layout with DataOutputStream, which PacketParser reads back in the same order.
 */
package cn.jpush.core.protocol.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

// A frame to the push server. Layout of every frame, both ways:
// short command, long request id, short code, UTF status, UTF JSON body.
public class OutboundPacket {
    public static final int REGISTER = 1;
    public static final int LOGIN = 2;
    public static final int HEARTBEAT = 3;
    public static final int ACK = 4;
    public static final int TAG_ALIAS = 10;
    public static final int REPORT = 14;

    /**
     * Shared by all threads; incrementAndGet makes the first id 1 and never hands out the same id
     * twice within a process.
     */
    private static final AtomicLong NEXT_RID = new AtomicLong();

    public final int command;
    public final long rid;
    private final JSONObject body;

    public OutboundPacket(int command, JSONObject body) {
        this.command = command;
        this.rid = NEXT_RID.incrementAndGet();
        this.body = body;
    }

    public byte[] toBytes() {
        // Requests always carry code 0 and an empty status.
        return encode(command, rid, 0, "", body);
    }

    public static byte[] encode(int command, long rid, int code, String status, JSONObject body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(command);
            out.writeLong(rid);
            out.writeShort(code);
            // writeUTF adds a two-byte length, so an empty status and the body "{}" make an
            // 18-byte frame: 2 + 8 + 2 + 2 + 0 + 2 + 2.
            out.writeUTF(status == null ? "" : status);
            out.writeUTF(body == null ? "{}" : body.toString());
        } catch (IOException e) {
            // A string over 65535 encoded bytes makes writeUTF throw, and it surfaces here as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
