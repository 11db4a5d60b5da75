/*
 * Builds msgpack batches by hand and decodes them with DataSet.read_from_buf into protobuf
 * DataSetMsg rows. A batch is an array of the header names and the rows. Each row is an array of
 * cells followed by the integer 1, and a cell is either a one-entry map from a type tag to its
 * content or a plain msgpack value. The first batch, flagged true, carries a schema row that maps
 * type ids to labels and is dropped from the result, or an error text that is thrown. Later
 * batches, flagged false, keep every row.
 */
package com.calvivio.client.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newBinary;
import static org.msgpack.value.ValueFactory.newBoolean;
import static org.msgpack.value.ValueFactory.newFloat;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newMap;
import static org.msgpack.value.ValueFactory.newNil;
import static org.msgpack.value.ValueFactory.newString;

import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;

import common.Common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;

/**
 * Decoding of msgpack batches by the older client, as GrpcQueryClient feeds them.
 */
class DataSetTest {
    private static final long ITEM = 1;
    private static final long BUNDLED = 2;
    /**
     * Vertex ids carry their type id from bit 55 up. PEN is 1 << 55 plus 7 = 36028797018963975,
     * and it decodes to label item once the schema row names type 1.
     */
    private static final long PEN = (ITEM << 55) | 7;
    private static final long INK = (ITEM << 55) | 8;

    /**
     * Keeps the type names learned from a first batch for the batches after it. JUnit makes a new
     * test instance per test, so no test sees another's types.
     */
    private final DataSet dataSet = new DataSet(new VertexEdgeTypeMapper());

    private static Value tag(String tag, Value value) {
        return newMap(newString(tag), value);
    }

    private static Value vector(Value... items) {
        return tag("Vector", newArray(items));
    }

    private static Value row(Value... cells) {
        return newArray(newArray(cells), newInteger(1));
    }

    /** Type ids, labels, an ignored cell, property names and the vertex mask. */
    private static Value schemaRow() {
        return row(
                vector(tag("UInt32", newInteger(ITEM)), tag("UInt32", newInteger(BUNDLED))),
                vector(tag("String", newString("item")), tag("String", newString("bundled"))),
                newNil(),
                vector(vector(tag("String", newString("name"))), vector(tag("String", newString("qty")))),
                vector(tag("Boolean", newBoolean(true)), tag("Boolean", newBoolean(false))));
    }

    private static byte[] batch(List<String> header, Value... rows) throws Exception {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        // The header strings and the rows go into one two-element array, packed as a single
        // msgpack value.
        packer.packValue(newArray(newArray(header.stream().map(h -> (Value) newString(h)).toList()), newArray(rows)));
        return packer.toByteArray();
    }

    /** sign << 63 | type id << 48 | |rank| */
    private static Value edgeKey(long src, long dst, long typeId, long rank) {
        // Worked case: type 2 and rank -5 give (2 << 48) | 5 = 562949953421317, and then the sign
        // bit is set because the rank is negative. Rank 0 leaves just 2 << 48.
        long packed = (typeId << 48) | Math.abs(rank);
        return newArray(newInteger(src), newInteger(dst), newInteger(rank < 0 ? packed | Long.MIN_VALUE : packed));
    }

    @Test
    void firstBatchNamesTypesFromItsSchemaRowAndDropsIt() throws Exception {
        Value edge = newArray(edgeKey(PEN, INK, BUNDLED, -5), newArray(tag("Int32", newInteger(4))));
        // A path is its start vertex id plus a list of steps, each an edge key and the vertex id
        // it reaches. This one has a single step from pen to ink.
        Value path = newArray(newInteger(PEN), newArray(newArray(edgeKey(PEN, INK, BUNDLED, 0), newInteger(INK))));
        Common.DataSetMsg result = dataSet.read_from_buf(batch(List.of("a", "e", "p", "k"),
                row(tag("Vertex", newArray(newInteger(PEN), newArray(tag("String", newString("pen"))))),
                        tag("Edge", edge), tag("Path", path), tag("VertexKey", newInteger(INK))),
                schemaRow()), true);

        assertEquals(List.of("a", "e", "p", "k"), result.getHeaderList());
        // The schema row came last in this first batch and was removed, which is why one row
        // remains.
        assertEquals(1, result.getRowCount());
        Common.ArrayMsg values = result.getRow(0);
        assertEquals("item", values.getValue(0).getValueVertex().getVid().getLabel());
        assertEquals("pen", values.getValue(0).getValueVertex().getProperties(0).getValueStr().toStringUtf8());
        Common.EidMsg eid = values.getValue(1).getValueEdge().getEid();
        assertEquals("bundled", eid.getLabel());
        // The rank's sign survives the packing: -5 went in with bit 63 set and comes back as -5,
        // labelled bundled from type id 2.
        assertEquals(-5, eid.getRank());
        assertEquals(INK, eid.getDstVid().getIdInt());
        assertEquals(4, values.getValue(1).getValueEdge().getProperties(0).getValueI32());
        assertEquals(1, values.getValue(2).getValuePath().getSubPathsCount());
        assertEquals("item", values.getValue(2).getValuePath().getSubPaths(0).getDstVid().getLabel());
        assertEquals("item", values.getValue(3).getValueVid().getLabel());
    }

    @Test
    void laterBatchesKeepEveryRow() throws Exception {
        // A first batch holding only the schema row teaches the types; the result of this call is
        // not needed.
        dataSet.read_from_buf(batch(List.of("k"), schemaRow()), true);
        Common.DataSetMsg result = dataSet.read_from_buf(batch(List.of("k"),
                row(tag("VertexKey", newInteger(PEN))), row(tag("VertexKey", newInteger(INK)))), false);
        assertEquals(2, result.getRowCount());
        assertEquals("item", result.getRow(1).getValue(0).getValueVid().getLabel());
    }

    @Test
    void cellsDecodeByTheirTag() throws Exception {
        // Sixteen bytes, expected below as lowercase hex in 8-4-4-4-12 groups.
        byte[] uuid = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, (byte) 0xff};
        Common.ArrayMsg values = dataSet.read_from_buf(batch(List.of("c"), row(
                tag("Int32", newInteger(-3)), tag("Byte", newInteger(7)), tag("Int64", newInteger(1L << 40)),
                tag("UInt32", newInteger(9)), tag("UInt64", newInteger(11)), tag("Double", newFloat(0.1)),
                tag("Float", newFloat(2.5)), tag("Text", newString("t")), tag("BigDecimal", newString("1.50")),
                tag("Timestamp", newInteger(3723004L)), tag("Date", newInteger(86400000L)),
                tag("Time", newInteger(3723000L)), tag("DateTime", newInteger(0)), tag("Uuid", newBinary(uuid)),
                tag("ArrayInt64", newArray(tag("Int64", newInteger(1)), tag("Int64", newInteger(2)))),
                newInteger(5), newFloat(1.5), newBoolean(true), newString("plain"))), false).getRow(0);

        assertEquals(-3, values.getValue(0).getValueI32());
        // Byte widens into the 32-bit slot, and Float later lands in the double slot.
        assertEquals(7, values.getValue(1).getValueI32());
        assertEquals(1L << 40, values.getValue(2).getValueI64());
        assertEquals(9, values.getValue(3).getValueU32());
        assertEquals(11, values.getValue(4).getValueU64());
        assertEquals(0.1, values.getValue(5).getValueDouble());
        assertEquals(2.5, values.getValue(6).getValueDouble());
        assertEquals("t", values.getValue(7).getValueStr().toStringUtf8());
        assertEquals("1.50", values.getValue(8).getValueStr().toStringUtf8());
        // Time tags carry epoch milliseconds, and the expected text matches UTC. 3723004 ms is 1 h
        // 2 min 3.004 s, 86400000 ms is one day and gives 1970-01-02, and 0 is the epoch itself.
        assertEquals("1970-01-01 01:02:03.004", values.getValue(9).getValueStr().toStringUtf8());
        assertEquals("1970-01-02", values.getValue(10).getValueStr().toStringUtf8());
        assertEquals("01:02:03", values.getValue(11).getValueStr().toStringUtf8());
        assertEquals("1970-01-01 00:00:00", values.getValue(12).getValueStr().toStringUtf8());
        assertEquals("00010203-0405-0607-0809-0a0b0c0d0eff", values.getValue(13).getValueStr().toStringUtf8());
        assertEquals(2, values.getValue(14).getValueArray().getValue(1).getValueI64());
        // Untagged values map by their msgpack kind: integer to i64, float to double, and boolean
        // and string as they are.
        assertEquals(5, values.getValue(15).getValueI64());
        assertEquals(1.5, values.getValue(16).getValueDouble());
        assertEquals(true, values.getValue(17).getValueBool());
        assertEquals("plain", values.getValue(18).getValueStr().toStringUtf8());
    }

    @Test
    void unsignedAndBinaryCellsKeepTheirBits() throws Exception {
        Common.ArrayMsg values = dataSet.read_from_buf(batch(List.of("c"), row(
                tag("UInt32", newInteger(4294967295L)), tag("UInt64", newInteger(new BigInteger("18446744073709551615"))),
                newBinary("pen".getBytes(StandardCharsets.UTF_8)))), false).getRow(0);

        // Protobuf holds the all-ones 32-bit and 64-bit values in signed Java fields as -1, so the
        // unsigned helpers read the same bits back as 4294967295 and 18446744073709551615.
        assertEquals(4294967295L, Integer.toUnsignedLong(values.getValue(0).getValueU32()));
        assertEquals("18446744073709551615", Long.toUnsignedString(values.getValue(1).getValueU64()));
        // An untagged binary cell lands in the string slot and reads back as UTF-8.
        assertEquals("pen", values.getValue(2).getValueStr().toStringUtf8());
    }

    @Test
    void anErrorInTheSchemaSlotIsThrownWithTheServerText() throws Exception {
        byte[] reply = batch(List.of("error"), row(tag("String", newString("Code: 6004, Message: no type v"))));
        // A first batch whose only row holds server text under header error is thrown as
        // CalvivioException with that exact message, instead of being read as a schema row.
        CalvivioException error = assertThrows(CalvivioException.class, () -> dataSet.read_from_buf(reply, true));
        assertEquals("Code: 6004, Message: no type v", error.getMessage());
    }
}
