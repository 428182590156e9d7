/*
 * Round-trips PushRecord, StatRecord and LongListPayload through their bytes and back via the
 * builders' a method, and checks that ids sent as one packed field parse to the same record as the
 * plain encoding. withPacked builds that packed input by appending to a record's own bytes, so the
 * parser meets the scalar fields first and the list last.
 */
package cn.jpush.proto.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordsTest {
	private static final List<Long> IDS = Arrays.asList(1L, -2L, 1L << 40);

	// the given bytes, then the ids as one packed field
	private static CodedInputStream withPacked(byte[] head, int field) throws Exception {
		// The length prefix must equal the summed varint sizes: for 1, -2 and 1 << 40 that is 1 +
		// 10 + 6 = 17 bytes, because a negative int64 always takes ten bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(head);
		CodedOutputStream out = CodedOutputStream.newInstance(bytes);
		int size = 0;
		for (long id : IDS) {
			size += CodedOutputStream.computeInt64SizeNoTag(id);
		}
		// Wire type 2 marks a length-delimited field, which is how a packed repeated field is
		// carried.
		out.writeTag(field, 2);
		out.writeUInt32NoTag(size);
		for (long id : IDS) {
			out.writeInt64NoTag(id);
		}
		// CodedOutputStream buffers its writes, so without flush the packed bytes would be missing
		// from the array read next.
		out.flush();
		return CodedInputStream.newInstance(bytes.toByteArray());
	}

	@Test
	public void recordsParseBackEqualFromPlainAndPackedEncoding() throws Exception {
		PushRecord push = PushRecord.newBuilder().setTimestamp(1700000000L).setCode(7).addAllIds(IDS).build();
		byte[] pushBytes = push.toByteArray();
		PushRecord pushBack = ((PushRecordBuilder) PushRecord.newBuilder().a(CodedInputStream.newInstance(pushBytes), ExtensionRegistryLite.getEmptyRegistry())).build();
		assertEquals(1700000000L + " 7 " + IDS, pushBack.getTimestamp() + " " + pushBack.getCode() + " " + pushBack.ids);
		assertArrayEquals(pushBytes, pushBack.toByteArray());
		byte[] pushHead = PushRecord.newBuilder().setTimestamp(1700000000L).setCode(7).build().toByteArray();
		assertArrayEquals(pushBytes, ((PushRecordBuilder) PushRecord.newBuilder().a(withPacked(pushHead, 3), ExtensionRegistryLite.getEmptyRegistry()))
				.build().toByteArray());

		StatRecord stat = StatRecord.newBuilder().setTimestamp(5L).setCode(-1).addAllIds(IDS).build();
		byte[] statBytes = stat.toByteArray();
		StatRecord statBack = ((StatRecordBuilder) StatRecord.newBuilder().a(CodedInputStream.newInstance(statBytes), ExtensionRegistryLite.getEmptyRegistry())).build();
		assertEquals(5L + " -1 " + IDS, statBack.getTimestamp() + " " + statBack.getCode() + " " + statBack.ids);
		byte[] statHead = StatRecord.newBuilder().setTimestamp(5L).setCode(-1).build().toByteArray();
		assertArrayEquals(statBytes, ((StatRecordBuilder) StatRecord.newBuilder().a(withPacked(statHead, 3), ExtensionRegistryLite.getEmptyRegistry()))
				.build().toByteArray());

		byte[] listBytes = LongListPayload.newBuilder().addAllValues(IDS).build().toByteArray();
		assertEquals(IDS, ((LongListBuilder) LongListPayload.newBuilder().a(CodedInputStream.newInstance(listBytes), ExtensionRegistryLite.getEmptyRegistry())).build().values);
		assertEquals(IDS, ((LongListBuilder) LongListPayload.newBuilder().a(withPacked(new byte[0], 1), ExtensionRegistryLite.getEmptyRegistry()))
				.build().values);
	}
}
