/*
 * Checks that ValueConverter.getDriverValueFromGrpcValue turns each kind of Common.ValueMsg into a
 * driver Value of the matching type: scalars, null, vertices, edges, ids, arrays and schema
 * messages. Each case builds a message with the protobuf builder and passes it through the convert
 * helpers along with a VertexEdgeTypeMapper. Vertex and edge property names come from the names
 * registered in that mapper. They are paired in order with the message's property values, so only
 * the graph-element test registers types first; the others use an empty mapper.
 */
package com.welrezo.calvivio.driver.internal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.exception.value.ValueException;
import com.welrezo.calvivio.driver.internal.ResourceType;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.NullValue;
import com.welrezo.calvivio.driver.types.TypeSystem;
import com.google.protobuf.ByteString;

import common.Common;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValueConverterTest {
    /**
     * The default type system; the i32 result is checked against its INTEGER type.
     */
    private static final TypeSystem TYPES = TypeSystem.getDefault();

    /**
     * Builds the message first, because the converter takes a finished ValueMsg rather than a
     * builder.
     */
    private static Value convert(Common.ValueMsg.Builder msg, VertexEdgeTypeMapper mapper) {
        return ValueConverter.getDriverValueFromGrpcValue(msg.build(), mapper);
    }

    private static Value convert(Common.ValueMsg.Builder msg) {
        // A new mapper has no vertex or edge types registered, which is enough for scalars and
        // schema messages, whose conversion reads no property names here.
        return convert(msg, new VertexEdgeTypeMapper());
    }

    @Test
    void scalarsKeepTheirKindAndText() {
        // An i32 value becomes INTEGER and reads only as an int: asLong throws ValueException
        // rather than widening it.
        Value i32 = convert(Common.ValueMsg.newBuilder().setValueI32(-7));
        assertTrue(i32.hasType(TYPES.INTEGER()));
        assertEquals("INTEGER", i32.type().name());
        assertEquals(-7, i32.asInteger());
        assertThrows(ValueException.class, i32::asLong);

        // 1L << 40 is 1099511627776, past the int range, so this shows the i64 field keeps its
        // full width.
        assertEquals(1L << 40, convert(Common.ValueMsg.newBuilder().setValueI64(1L << 40)).asLong());
        assertEquals(7, convert(Common.ValueMsg.newBuilder().setValueU32(7)).asUnsignedInteger());
        // asUnsignedLong returns decimal text rather than a long, since a u64 can exceed
        // Long.MAX_VALUE.
        assertEquals("9", convert(Common.ValueMsg.newBuilder().setValueU64(9)).asUnsignedLong());
        // Unsigned values arrive in signed Java ints and longs and keep their unsigned magnitude.
        assertEquals(3_000_000_000L, convert(Common.ValueMsg.newBuilder().setValueU32((int) 3_000_000_000L)).asUnsignedInteger());
        // -1 in a Java long has all 64 bits set, so its unsigned reading is 2^64 - 1, which is
        // 18446744073709551615.
        assertEquals("18446744073709551615", convert(Common.ValueMsg.newBuilder().setValueU64(-1)).asUnsignedLong());
        assertTrue(convert(Common.ValueMsg.newBuilder().setValueBool(true)).asBoolean());
        assertEquals(0.5f, convert(Common.ValueMsg.newBuilder().setValueFloat(0.5f)).asFloat());
        assertEquals(2.5, convert(Common.ValueMsg.newBuilder().setValueDouble(2.5)).asDouble());
        // Strings travel as UTF-8 bytes; the non-ASCII letters show they are decoded as UTF-8 and
        // not byte by byte.
        assertEquals("grüße", convert(Common.ValueMsg.newBuilder().setValueStr(ByteString.copyFromUtf8("grüße"))).asString());

        // A message with no value field set converts to the shared NullValue.NULL, checked by
        // identity, not by equality.
        Value none = convert(Common.ValueMsg.newBuilder());
        assertSame(NullValue.NULL, none);
        assertTrue(none.hasNullValue());
        // asList on a null value gives back the default passed in, here an empty list.
        assertEquals(List.of(), none.asList(List.of()));

        // Every scalar has a text form, which exports write; null writes an empty cell.
        assertEquals("-7", i32.asString());
        assertEquals("", none.asString());
        assertEquals("true", convert(Common.ValueMsg.newBuilder().setValueBool(true)).asString());
    }

    @Test
    void graphElementsTakePropertyNamesFromTheMapper() {
        VertexEdgeTypeMapper mapper = new VertexEdgeTypeMapper();
        mapper.setVertexEdgeIdCanBeSame(false);
        // Person gets one property name and knows gets two, in the order their values will arrive;
        // both types use id 1, registered under different ResourceTypes.
        mapper.put(ResourceType.VERTEX, 1, "Person", List.of("name"));
        mapper.put(ResourceType.EDGE, 1, "knows", List.of("since", "weight"));
        Common.VidMsg alice = Common.VidMsg.newBuilder().setIdInt(11).setLabel("Person").build();
        Common.VidMsg bob = Common.VidMsg.newBuilder().setIdInt(12).setLabel("Person").build();
        // The edge id carries source, destination, label and ts; these are read back later through
        // asEdge and asEid.
        Common.EidMsg eid = Common.EidMsg.newBuilder().setSrcVid(alice).setDstVid(bob).setLabel("knows").setTs(5).build();

        // The single value Alice pairs with the single registered name, so get("name") finds it.
        Value vertex = convert(Common.ValueMsg.newBuilder().setValueVertex(Common.VertexMsg.newBuilder().setVid(alice)
                .addProperties(Common.ValueMsg.newBuilder().setValueStr(ByteString.copyFromUtf8("Alice")))), mapper);
        assertEquals("Alice", vertex.asVertex().get("name").asString());

        Value edge = convert(Common.ValueMsg.newBuilder().setValueEdge(Common.EdgeMsg.newBuilder().setEid(eid)
                .addProperties(Common.ValueMsg.newBuilder().setValueI64(2020))
                .addProperties(Common.ValueMsg.newBuilder().setValueDouble(0.5))), mapper);
        assertTrue(edge.hasEdge());
        // keys() lists the edge's property names in the order they were registered.
        assertEquals(List.of("since", "weight"), edge.keys());
        assertEquals(0.5, edge.get("weight").asDouble());
        // 12 is bob's idInt, reached through the edge's eid and its destination vid.
        assertEquals(12L, edge.asEdge().getEid().getDstVid().getIdInt());

        // A property count that differs from the names gives nulls, as for vertices.
        Value bare = convert(Common.ValueMsg.newBuilder().setValueEdge(Common.EdgeMsg.newBuilder().setEid(eid)), mapper);
        assertTrue(bare.get("since").hasNull());

        // An array may mix element kinds; here an eid and a vid each convert to their own value
        // type.
        Value array = convert(Common.ValueMsg.newBuilder().setValueArray(Common.ArrayMsg.newBuilder()
                .addValue(Common.ValueMsg.newBuilder().setValueEid(eid))
                .addValue(Common.ValueMsg.newBuilder().setValueVid(bob))), mapper);
        assertEquals(2, array.size());
        assertEquals("knows", array.get(0).asEid().getLabel());
        assertEquals(5, array.get(0).asEid().getTs());
        assertTrue(array.get(1).hasVid());
        assertFalse(array.asArray().isEmpty());
    }

    @Test
    void schemaMessagesBecomeSchemaValues() {
        // The graph schema fields map one for one onto the value read through asGraphSchema.
        Value graph = convert(Common.ValueMsg.newBuilder().setValueGraphSchema(Common.GraphSchemaMsg.newBuilder()
                .setGraphName("g").setPartitionNumber(3).setCharsetName("utf8")));
        assertEquals("g", graph.asGraphSchema().getGraphName());
        assertEquals(3, graph.asGraphSchema().getPartitionNumber());

        // An edge schema carries nested property, vertex type pair and index messages, each kept
        // as a list in the converted value.
        EdgeSchemaValue edgeSchema = convert(Common.ValueMsg.newBuilder().setValueEdgeSchema(Common.EdgeSchemaMsg.newBuilder()
                .setEdgeTypeName("knows").setRankable(true)
                .addProperties(Common.PropertyMsg.newBuilder().setPropertyName("since").setPropertyType("INT64"))
                .addVertexTypePair(Common.VertexTypePairMsg.newBuilder().setFromName("Person").setToName("Person"))
                .addIndexes(Common.IndexSchemaMsg.newBuilder().setIndexName("i")
                        .addProperties(Common.IndexPropertyMsg.newBuilder().setPropertyName("since")))))
                .asEdgeSchema();
        assertEquals("knows", edgeSchema.getEdgeTypeName());
        assertTrue(edgeSchema.isRankable());
        assertEquals("since", edgeSchema.getProperties().get(0).getPropertyName());
        // getFromName returns an Optional, hence the get().
        assertEquals("Person", edgeSchema.getVertexTypePair().get(0).getFromName().get());
        // asString renders the nested index with the key index_name; the whole string is the
        // failure message.
        assertTrue(edgeSchema.asString().contains("\"index_name\":\"i\""), edgeSchema.asString());

        Value index = convert(Common.ValueMsg.newBuilder().setValueIndexSchema(Common.IndexSchemaMsg.newBuilder().setIndexName("i")));
        assertTrue(index.hasIndexSchema());
        // type().name() gives the upper-case type name, as with INTEGER for the i32 value.
        assertEquals("INDEX_SCHEMA", index.type().name());
    }
}
