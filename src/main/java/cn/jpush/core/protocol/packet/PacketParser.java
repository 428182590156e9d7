/*
 * Decodes a frame in the order OutboundPacket.encode writes it. It wraps the frame as StatusPacket
 * for command 19, PayloadPacket for 100, or a plain InboundPacket for anything else.
 */
package cn.jpush.core.protocol.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PacketParser {
    private PacketParser() {
    }

    // null when the bytes are no frame
    public static InboundPacket parse(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Shorts are read signed, so a command written as 40000 comes back as -25536 and
            // matches no case.
            int command = in.readShort();
            long rid = in.readLong();
            int code = in.readShort();
            String status = in.readUTF();
            JSONObject body = new JSONObject(in.readUTF());
            switch (command) {
                case InboundPacket.STATUS:
                    return new StatusPacket(command, rid, code, status, body);
                case InboundPacket.PUSH:
                    return new PayloadPacket(command, rid, code, status, body);
                default:
                    return new InboundPacket(command, rid, code, status, body);
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
