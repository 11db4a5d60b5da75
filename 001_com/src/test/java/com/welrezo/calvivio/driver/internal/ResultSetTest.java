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

import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;

import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newBoolean;
import static org.msgpack.value.ValueFactory.newFloat;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newMap;
import static org.msgpack.value.ValueFactory.newNil;
import static org.msgpack.value.ValueFactory.newString;

/**
 * Feeds msgpack batches to ResultSet.addData the way GrpcQueryClient does for a reply whose meta
 * is empty.
 */
class ResultSetTest {
    private static final long PERSON = 1;
    private static final long KNOWS = 2;
    private static final long ALICE = (PERSON << 55) | 7;
    private static final long BOB = (PERSON << 55) | 8;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void shutdown() {
        executor.shutdownNow();
    }

    private static Value tag(String tag, Value value) {
        return newMap(newString(tag), value);
    }

    private static Value vector(Value... items) {
        return tag("Vector", newArray(items));
    }

    private static Value row(Value... cells) {
        return newArray(newArray(cells), newInteger(1));
    }

    /** Type ids, labels, an ignored cell and the property names of each type. */
    private static Value schemaRow() {
        return row(
                vector(tag("UInt32", newInteger(PERSON)), tag("UInt32", newInteger(KNOWS))),
                vector(tag("String", newString("Person")), tag("String", newString("knows"))),
                newNil(),
                vector(vector(tag("String", newString("name")), tag("String", newString("age"))),
                        vector(tag("String", newString("since")))));
    }

    private static byte[] batch(List<String> header, Value... rows) throws Exception {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packValue(newArray(newArray(header.stream().map(h -> (Value) newString(h)).toList()), newArray(rows)));
        return packer.toByteArray();
    }

    private static Value edgeKey(long src, long dst, long typeId, long ts) {
        return newArray(newInteger(src), newInteger(dst), newInteger((typeId << 47) | ts));
    }

    @Test
    void decodesTaggedCellsUsingTheSchemaRowOfTheFirstBatch() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        List<String> header = List.of("n", "e", "p", "id", "flag", "score", "tags");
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
        result.addData(batch(header, row(newNil(), tag("Int64", newInteger(43)))), ByteString.EMPTY, ByteString.EMPTY);
        result.markCompleted();

        assertEquals(header, result.keys());
        List<GraphRecord> records = result.list();
        assertEquals(2, records.size());
        GraphRecord first = records.get(0);

        VertexValue vertex = first.get(0).asVertex();
        assertEquals("Person", vertex.getVid().getLabel());
        assertEquals(ALICE, vertex.getVid().getIdInt());
        assertEquals("Alice", vertex.get("name").asString());
        assertEquals(30, vertex.get("age").asInteger());

        EdgeValue edge = first.get(1).asEdge();
        assertEquals("knows", edge.getEid().getLabel());
        assertEquals(1000, edge.getEid().getTs());
        assertEquals(2020, edge.get("since").asLong());

        PathValue p = first.get(2).asPath();
        assertEquals("Person", p.getSrcVid().getLabel());
        assertEquals(BOB, p.getSubPaths().get(0).getDstVid().getIdInt());

        assertEquals(42, first.get(first.index("id")).asLong());
        assertTrue(first.get(4).asBoolean());
        assertEquals(1.5, first.get(5).asDouble());
        assertEquals(List.of("a", "b"), first.get(6).asList());
        assertEquals("[\"a\",\"b\"]", first.get(6).asString());

        // Untagged cells decode to null values; the schema row is not a record.
        assertTrue(records.get(1).get(0).hasNull());
        assertEquals(43, records.get(1).get(1).asLong());
    }

    @Test
    void errorInPlaceOfTheSchemaRowBecomesTheTypedException() throws Exception {
        ResultSet result = new ResultSet(executor, 1000);
        byte[] error = batch(List.of("error"), row(tag("String", newString("Code: 6004, Message: vertex type v not found"))));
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
        assertEquals(1, ended.single().get(0).asLong());
        assertFalse(ended.hasNext());

        ResultSet failed = new ResultSet(executor, 1000);
        failed.addData(batch(List.of("id"), row(tag("Int64", newInteger(1))), schemaRow()), ByteString.EMPTY, ByteString.EMPTY);
        failed.markError(new IllegalStateException("lost"));
        assertEquals(1, failed.next().get(0).asLong());
        CompletionException e = assertThrows(CompletionException.class, failed::hasNext);
        assertInstanceOf(IllegalStateException.class, e.getCause());
    }
}
