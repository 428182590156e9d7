/*
 * Checks that PacketParser.parse turns a status frame and a push frame whose body is a JSON object
 * into typed packets, and gives null rather than throwing for empty, cut-short or badly bodied
 * input.
 */
package cn.jpush.core.protocol.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class PacketParserTest {
	/**
	 * Builds a push frame by hand: a 2-byte type, an 8-byte long, a 2-byte short, then two strings
	 * each written by writeUTF with a 2-byte length ahead of its bytes; only the body string
	 * varies.
	 */
	private static byte[] frame(String body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(InboundPacket.PUSH);
		out.writeLong(1);
		out.writeShort(0);
		out.writeUTF("");
		out.writeUTF(body);
		return bytes.toByteArray();
	}

	@Test
	public void refusesBytesThatAreNoFrame() throws Exception {
		byte[] status = OutboundPacket.encode(InboundPacket.STATUS, 9, 0, "", new JSONObject().put("code", 2));
		assertEquals(2, ((StatusPacket) PacketParser.parse(status)).getCode());
		assertEquals("m1", ((PayloadPacket) PacketParser.parse(frame("{\"msg_id\":\"m1\"}"))).getPayload()
				.getContent().getString("msg_id"));

		assertNull(PacketParser.parse(new byte[0]));
		assertNull(PacketParser.parse(Arrays.copyOf(status, 11)));
		assertNull(PacketParser.parse(Arrays.copyOf(status, status.length - 1)));
		assertNull(PacketParser.parse(frame("not json")));
		assertNull(PacketParser.parse(frame("[1]")));
		assertNull(PacketParser.parse(frame("")));
	}
}
