/*
 * Feeds hand-built batches to ResultSet.addData and reads them back as GraphRecords. A msgpack
 * batch is one array of header names and rows. Each row pairs a cell array with the integer 1, and
 * each cell is a one-key map from a type tag to its value. The last row of the first batch is the
 * schema row: it maps type ids to labels and property names and is consumed, not returned. After
 * the last addData, markCompleted or markError ends the stream, and list, single, next and hasNext
 * then drain the queued records or surface the error.
 */
package com.welrezo.calvivio.driver.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeNotFoundErrorException;
import com.welrezo.calvivio.driver.internal.value.EdgeValue;
import com.welrezo.calvivio.driver.internal.value.PathValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mil.nga.sf.Point;
import mil.nga.sf.wkb.GeometryWriter;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float2Vector;
import org.apache.arrow.vector.LargeVarBinaryVector;
import org.apache.arrow.vector.UInt1Vector;
import org.apache.arrow.vector.UInt2Vector;
import org.apache.arrow.vector.UInt4Vector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowFileWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;

import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newBinary;
import static org.msgpack.value.ValueFactory.newBoolean;
import static org.msgpack.value.ValueFactory.newFloat;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newMap;
import static org.msgpack.value.ValueFactory.newNil;
import static org.msgpack.value.ValueFactory.newString;

/**
 * Feeds batches to ResultSet.addData the way GrpcQueryClient does: msgpack for a reply whose meta
 * is empty, and an Arrow IPC file with the column type names as meta otherwise.
 */
class ResultSetTest {
    private static final long PERSON = 1;
    private static final long KNOWS = 2;
    /**
     * The decoder finds a vertex's label from the type id held above bit 55: ALICE = (1 << 55) | 7
     * = 36028797018963975, which the schema row maps to "Person".
     */
    private static final long ALICE = (PERSON << 55) | 7;
    private static final long BOB = (PERSON << 55) | 8;
    /**
     * One single-thread executor per test instance, given to every ResultSet here and stopped
     * after each test so no read work is left running.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void shutdown() {
        executor.shutdownNow();
    }

    private static Value tag(String tag, Value value) {
        // Every typed cell takes the form of this one-entry map {tag: value}.
        return newMap(newString(tag), value);
    }

    private static Value vector(Value... items) {
        return tag("Vector", newArray(items));
    }

    private static Value row(Value... cells) {
        // The cell array is followed by the integer 1, as every row here is encoded.
        return newArray(newArray(cells), newInteger(1));
    }

    /** Type ids, labels, an ignored cell and the property names of each type. */
    private static Value schemaRow() {
        // Index i of each vector belongs to the same type: id 1 is "Person" with properties name
        // and age, and id 2 is "knows" with since.
        return row(
                vector(tag("UInt32", newInteger(PERSON)), tag("UInt32", newInteger(KNOWS))),
                vector(tag("String", newString("Person")), tag("String", newString("knows"))),
                newNil(),
                vector(vector(tag("String", newString("name")), tag("String", newString("age"))),
                        vector(tag("String", newString("since")))));
    }

    private static byte[] batch(List<String> header, Value... rows) throws Exception {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        // Packs one array of [header names, rows]; callers put schemaRow last when a batch must
        // carry it.
        packer.packValue(newArray(newArray(header.stream().map(h -> (Value) newString(h)).toList()), newArray(rows)));
        return packer.toByteArray();
    }

    /** Two rows of the given columns, where only row 0 has been set, so row 1 is null. */
    private ResultSet arrowBatch(List<String> types, FieldVector... columns) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (VectorSchemaRoot root = new VectorSchemaRoot(List.of(columns));
             ArrowFileWriter writer = new ArrowFileWriter(root, null, Channels.newChannel(out))) {
            // Two rows while only index 0 was set, so index 1 has its validity bit clear and reads
            // as null.
            root.setRowCount(2);
            writer.start();
            writer.writeBatch();
            writer.end();
        }
        MessageBufferPacker meta = MessagePack.newDefaultBufferPacker();
        meta.packValue(newArray(types.stream().map(t -> (Value) newString(t)).toList()));
        ResultSet result = new ResultSet(executor, 1000);
        // Non-empty meta with the packed type names sends addData down the Arrow path.
        result.addData(out.toByteArray(), ByteString.copyFrom(meta.toByteArray()), ByteString.EMPTY);
        // Ends the stream so list() returns instead of waiting for more batches.
        result.markCompleted();
        return result;
    }

    private static Value edgeKey(long src, long dst, long typeId, long ts) {
        // The third field packs type id and timestamp: KNOWS = 2 and ts 1000 give 2 * 2^47 + 1000
        // = 281474976711656, which decodes back to "knows" and ts 1000.
        return newArray(newInteger(src), newInteger(dst), newInteger((typeId << 47) | ts));
    }

    @Test
    void decodesTaggedCellsUsingTheSchemaRowOfTheFirstBatch() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        List<String> header = List.of("n", "e", "p", "id", "flag", "score", "tags");
        // A path is [source id, [[edge key, destination id], ...]], here one hop from ALICE to
        // BOB.
        Value path = newArray(newInteger(ALICE), newArray(newArray(edgeKey(ALICE, BOB, KNOWS, 1000), newInteger(BOB))));
        result.addData(batch(header,
                row(tag("Vertex", newArray(newInteger(ALICE), newArray(tag("String", newString("Alice")), tag("Int32", newInteger(30))))),
                        tag("Edge", newArray(edgeKey(ALICE, BOB, KNOWS, 1000), newArray(tag("Int64", newInteger(2020))))),
                        tag("Path", path),
                        tag("Int64", newInteger(42)),
                        tag("Boolean", newBoolean(true)),
                        tag("Double", newFloat(1.5)),
                        vector(tag("String", newString("a")), tag("String", newString("b")))),
                schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        // The second batch has no schema row and reuses the first batch's. Its first cell is nil,
        // not a tagged map.
        result.addData(batch(header, row(newNil(), tag("Int64", newInteger(43)))), ByteString.EMPTY, ByteString.EMPTY);
        result.markCompleted();

        assertEquals(header, result.keys());
        List<GraphRecord> records = result.list();
        assertEquals(2, records.size());
        GraphRecord first = records.get(0);

        VertexValue vertex = first.get(0).asVertex();
        assertEquals("Person", vertex.getVid().getLabel());
        assertEquals(ALICE, vertex.getVid().getIdInt());
        // Property names come from the schema by position: "Alice" is name and 30 is age.
        assertEquals("Alice", vertex.get("name").asString());
        assertEquals(30, vertex.get("age").asInteger());

        EdgeValue edge = first.get(1).asEdge();
        assertEquals("knows", edge.getEid().getLabel());
        assertEquals(1000, edge.getEid().getTs());
        assertEquals(2020, edge.get("since").asLong());

        PathValue p = first.get(2).asPath();
        assertEquals("Person", p.getSrcVid().getLabel());
        assertEquals(BOB, p.getSubPaths().get(0).getDstVid().getIdInt());

        // index("id") finds the column by header name, here index 3.
        assertEquals(42, first.get(first.index("id")).asLong());
        assertTrue(first.get(4).asBoolean());
        assertEquals(1.5, first.get(5).asDouble());
        assertEquals(List.of("a", "b"), first.get(6).asList());
        // A vector cell reads as a list, and asString gives the list as JSON text.
        assertEquals("[\"a\",\"b\"]", first.get(6).asString());

        // Untagged cells decode to null values; the schema row is not a record.
        assertTrue(records.get(1).get(0).hasNull());
        assertEquals(43, records.get(1).get(1).asLong());
    }

    @Test
    void errorInPlaceOfTheSchemaRowBecomesTheTypedException() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        byte[] error = batch(List.of("error"), row(tag("String", newString("Code: 6004, Message: vertex type v not found"))));
        // An error row where the schema row is expected makes addData itself throw the decoded
        // exception.
        VertexTypeNotFoundErrorException e = assertThrows(VertexTypeNotFoundErrorException.class,
                () -> result.addData(error, ByteString.EMPTY, ByteString.EMPTY));
        assertEquals("6004", e.code());
        assertEquals("vertex type v not found", e.getMessage());
    }

    @Test
    void readersGetQueuedRecordsThenTheEndOrTheError() throws Exception {
        ResultSet ended = new ResultSet(executor, 1000);
        ended.addData(batch(List.of("id"), row(tag("Int64", newInteger(1))), schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        ended.markCompleted();
        // single() returns the only record, and nothing is left after it.
        assertEquals(1, ended.single().get(0).asLong());
        assertFalse(ended.hasNext());

        ResultSet failed = new ResultSet(executor, 1000);
        failed.addData(batch(List.of("id"), row(tag("Int64", newInteger(1))), schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        // Records queued before markError are still delivered before the error is raised.
        failed.markError(new IllegalStateException("lost"));
        assertEquals(1, failed.next().get(0).asLong());
        // The error surfaces on hasNext inside a CompletionException, with the original exception
        // as its cause.
        CompletionException e = assertThrows(CompletionException.class, failed::hasNext);
        assertInstanceOf(IllegalStateException.class, e.getCause());
    }

    @Test
    void theSameVertexReadTwiceIsOneSetElementAndUnsignedCellsKeepTheirValue() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        result.addData(batch(List.of("n", "id"),
                row(tag("Vertex", newArray(newInteger(ALICE), newArray(tag("String", newString("Alice")), tag("UInt32", newInteger(3_000_000_000L))))),
                        tag("UInt64", newInteger(new BigInteger("18446744073709551615")))),
                row(tag("Vertex", newArray(newInteger(ALICE), newArray(tag("String", newString("Alice")), tag("Int32", newInteger(31))))),
                        tag("UInt64", newInteger(1))),
                schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        result.markCompleted();
        List<GraphRecord> records = result.list();
        VertexValue first = records.get(0).get(0).asVertex();
        assertEquals(3_000_000_000L, first.get("age").asUnsignedInteger());
        assertEquals("18446744073709551615", records.get(0).get(1).asUnsignedLong());
        // Both vertices share ALICE's id but differ in age (3,000,000,000 and 31), yet the set
        // keeps one, so equality follows the id.
        assertEquals(1, new HashSet<>(List.of(first, records.get(1).get(0).asVertex())).size());
        // A vertex never equals a scalar cell.
        assertFalse(first.equals(records.get(0).get(1)));
    }

    @Test
    void plainBinaryItemsOfAnArrayReadAsText() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        result.addData(batch(List.of("tags"),
                row(tag("ArrayString", newArray(newBinary("a".getBytes(StandardCharsets.UTF_8)), newString("b")))),
                schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        result.markCompleted();
        assertEquals(List.of("a", "b"), result.single().get(0).asList());
    }

    @Test
    void unsignedAndHalfFloatArrowColumnsKeepTheirNumbers() throws Exception {
        try (BufferAllocator allocator = new RootAllocator()) {
            UInt1Vector u8AsLong = new UInt1Vector("a", allocator);
            // 200 is above the signed byte maximum of 127; a signed read would give -56.
            u8AsLong.setSafe(0, 200);
            UInt1Vector u8AsInt = new UInt1Vector("b", allocator);
            u8AsInt.setSafe(0, 200);
            UInt2Vector u16AsLong = new UInt2Vector("c", allocator);
            u16AsLong.setSafe(0, 65);
            UInt2Vector u16AsInt = new UInt2Vector("d", allocator);
            u16AsInt.setSafe(0, 65);
            UInt4Vector u32AsLong = new UInt4Vector("e", allocator);
            // The cast stores -1294967296, the same 32 bits as 3,000,000,000; the INT64 read must
            // restore the unsigned value.
            u32AsLong.setSafe(0, (int) 3_000_000_000L);
            Float2Vector halfAsFloat = new Float2Vector("f", allocator);
            // 1.5 and -2.25 are exact in half precision, so the equality checks below hold.
            halfAsFloat.setSafeWithPossibleTruncate(0, 1.5f);
            Float2Vector halfAsDouble = new Float2Vector("g", allocator);
            halfAsDouble.setSafeWithPossibleTruncate(0, -2.25f);
            BigIntVector u64 = new BigIntVector("h", allocator);
            // -1 in a signed 64-bit column declared UINT64 reads as 18446744073709551615.
            u64.setSafe(0, -1L);
            // The type-name list, not the Arrow vector type, decides how each column is read:
            // unsigned 8- and 16-bit columns read as INT64 or INT32, and half floats read as FLOAT
            // or DOUBLE.
            GraphRecord row = arrowBatch(List.of("INT64", "INT32", "INT64", "INT32", "INT64", "FLOAT", "DOUBLE", "UINT64"),
                    u8AsLong, u8AsInt, u16AsLong, u16AsInt, u32AsLong, halfAsFloat, halfAsDouble, u64).list().get(0);
            assertEquals(200, row.get(0).asLong());
            assertEquals(200, row.get(1).asInteger());
            assertEquals(65, row.get(2).asLong());
            assertEquals(65, row.get(3).asInteger());
            assertEquals(3_000_000_000L, row.get(4).asLong());
            assertEquals(1.5f, row.get(5).asFloat());
            assertEquals(-2.25, row.get(6).asDouble());
            assertEquals("18446744073709551615", row.get(7).asUnsignedLong());
        }
    }

    @Test
    void nullRowsOfArrowDateTimeBlobAndGeometryColumnsStayNull() throws Exception {
        try (BufferAllocator allocator = new RootAllocator()) {
            BigIntVector date = new BigIntVector("date", allocator);
            date.setSafe(0, 86_400_000_000L);
            BigIntVector time = new BigIntVector("time", allocator);
            time.setSafe(0, 3_600_000_000L);
            LargeVarBinaryVector blob = new LargeVarBinaryVector("blob", allocator);
            blob.setSafe(0, "abc".getBytes());
            LargeVarBinaryVector geometry = new LargeVarBinaryVector("geometry", allocator);
            // The point (1, 2) is stored as WKB and read back as GeoJSON text.
            geometry.setSafe(0, GeometryWriter.writeGeometry(new Point(1.0, 2.0)));
            List<GraphRecord> records = arrowBatch(List.of("DATE", "TIME", "BLOB", "GEOMETRY"), date, time, blob, geometry).list();
            assertEquals("abc", records.get(0).get(2).asString());
            assertEquals("{\"type\":\"Point\",\"coordinates\":[1.0,2.0]}", records.get(0).get(3).asString());
            // Row 1 of every column was never set, so each cell must be null; the column key names
            // the failing column.
            for (int i = 0; i < 4; i++) {
                assertTrue(records.get(1).get(i).hasNull(), records.get(1).keys().get(i));
            }
        }
    }
}
