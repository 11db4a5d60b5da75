/*
 * Checks the client GraphRecord's text renderings and how it turns cells into graph elements.
 * Every test builds a record from a header list, one row of protobuf values and a one-entry vertex
 * and edge schema through record(). It then compares the string renderings directly, or parses
 * getGraphElement's toString as JSON so that key order and spacing do not matter. The last test
 * checks that unsigned 32- and 64-bit values print as unsigned decimals both as properties and as
 * plain cells.
 */
package com.calvivio.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;

import common.Common;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The renderings Console and RunQuery print and the graph elements built from a row.
 */
class GraphRecordTest {
    /**
     * Two vertex ids of the same label "item", used as the ends of edges and paths.
     */
    private static final Common.VidMsg PEN = Common.VidMsg.newBuilder().setIdInt(7).setLabel("item").build();
    private static final Common.VidMsg INK = Common.VidMsg.newBuilder().setIdInt(8).setLabel("item").build();

    private static Common.ValueMsg str(String s) {
        return Common.ValueMsg.newBuilder().setValueStr(ByteString.copyFromUtf8(s)).build();
    }

    private static Common.ValueMsg i64(long v) {
        return Common.ValueMsg.newBuilder().setValueI64(v).build();
    }

    private static Common.ArrayMsg array(Common.ValueMsg... values) {
        return Common.ArrayMsg.newBuilder().addAllValue(List.of(values)).build();
    }

    /**
     * The vertex schema gives type "item" the single property "name" and the edge schema gives
     * "bundled" the single property "qty"; getGraphElement pairs these names with property values
     * by position.
     */
    private static GraphRecord record(List<String> headers, Common.ValueMsg... values) {
        Common.PropertyMsg name = Common.PropertyMsg.newBuilder().setPropertyName("name").build();
        Common.ValueMsg vertexSchema = Common.ValueMsg.newBuilder().setValueVertexSchema(
                Common.VertexSchemaMsg.newBuilder().setVertexTypeName("item").addProperties(name)).build();
        Common.PropertyMsg qty = Common.PropertyMsg.newBuilder().setPropertyName("qty").build();
        Common.ValueMsg edgeSchema = Common.ValueMsg.newBuilder().setValueEdgeSchema(
                Common.EdgeSchemaMsg.newBuilder().setEdgeTypeName("bundled").addProperties(qty)).build();
        return new GraphRecord(1L, headers, array(values), array(vertexSchema), array(edgeSchema));
    }

    @Test
    void scalarsArePaddedToTheColumnsOfTheHeader() {
        GraphRecord record = record(List.of("id", "a_header_of_twenty_five_c"),
                i64(3), Common.ValueMsg.newBuilder().setValueU32(9).build(),
                Common.ValueMsg.newBuilder().setValueBool(true).build(), Common.ValueMsg.newBuilder().setValueDouble(0.5).build(),
                Common.ValueMsg.newBuilder().setValueArray(array(str("a"), i64(2))).build());
        // Every column but the last is padded to 24 characters, so "id" gets 22 spaces; the last
        // header name is printed as is, even at 25 characters.
        assertEquals("id" + " ".repeat(22) + "a_header_of_twenty_five_c", record.headerToString());
        // All five values are rendered though the header names only two. Each one but the last is
        // padded to 24 characters ("true" plus 20 spaces), and an array prints each item followed
        // by a space, giving "a 2 ".
        assertEquals("3" + " ".repeat(23) + "9" + " ".repeat(23) + "true" + " ".repeat(20) + "0.5" + " ".repeat(21) + "a 2 ",
                record.valueToString());
        // Gives the same cell texts joined with no padding.
        assertEquals("39true0.5a 2 ", record.value2String());
        assertEquals(List.of("3", "9", "true", "0.5", "a 2 "), record.getValueStringList());
    }

    @Test
    void verticesEdgesAndPathsRenderAsBlocks() {
        Common.EidMsg eid = Common.EidMsg.newBuilder().setSrcVid(PEN).setDstVid(INK).setLabel("bundled").build();
        Common.ValueMsg vertex = Common.ValueMsg.newBuilder().setValueVertex(
                Common.VertexMsg.newBuilder().setVid(PEN).addProperties(str("pen"))).build();
        Common.ValueMsg path = Common.ValueMsg.newBuilder().setValuePath(Common.PathMsg.newBuilder().setSrcVid(PEN)
                .addSubPaths(Common.SubPathMsg.newBuilder().setEid(eid).setDstVid(INK))).build();
        // Vertex and path cells render as multi-line blocks that start with a newline and end with
        // "} " and a newline, showing ids in protobuf text form.
        String text = record(List.of("n", "p"), vertex, path).valueToString();
        // A path prints its source vertex, then for each sub path "-->", the edge id, "-->" and
        // the destination vertex, so one hop PEN to INK yields two vertices and one edge.
        assertEquals("\nVertex {\n  VidMsg                  {id_int: 7 label: \"item\" }\n"
                + "  Vertex Properties       {      pen  }\n} \n"
                + "\nPath {\n    vertex id_int: 7 label: \"item\" \n    -->\n"
                + "    edge   src_vid {   id_int: 7   label: \"item\" } dst_vid {   id_int: 8   label: \"item\" } label: \"bundled\" \n"
                + "    -->\n    vertex id_int: 8 label: \"item\" \n} \n", text);
    }

    @Test
    void graphElementsTakePropertyNamesFromTheSchemas() {
        Common.ValueMsg vertex = Common.ValueMsg.newBuilder().setValueVertex(
                Common.VertexMsg.newBuilder().setVid(PEN).addProperties(str("pen"))).build();
        Common.EidMsg eid = Common.EidMsg.newBuilder().setSrcVid(PEN).setDstVid(INK).setLabel("bundled").setRank(-2).build();
        Common.ValueMsg edge = Common.ValueMsg.newBuilder().setValueEdge(
                Common.EdgeMsg.newBuilder().setEid(eid).addProperties(i64(4))).build();
        GraphRecord record = record(List.of("n", "e", "k", "x"), vertex, edge,
                Common.ValueMsg.newBuilder().setValueVid(INK).build(), i64(1));

        JSONObject n = JSON.parseObject(record.getGraphElement(0).toString());
        // The label "item" selects the vertex schema, whose first property "name" is paired with
        // the first value "pen".
        assertEquals(JSON.parseObject("{\"id_int\":7,\"label\":\"item\",\"properties\":[{\"property_name\":\"name\",\"value\":\"pen\"}]}"), n);
        JSONObject e = JSON.parseObject(record.getGraphElement(1).toString());
        // The edge JSON has no src or dst ids. The i64 value 4 appears as the string "4", and the
        // rank -2 is kept signed.
        assertEquals(JSON.parseObject("{\"label\":\"bundled\",\"rank\":-2,\"properties\":[{\"property_name\":\"qty\",\"value\":\"4\"}]}"), e);
        // A bare vid cell becomes a vertex element with an empty property list.
        assertEquals(JSON.parseObject("{\"id_int\":8,\"label\":\"item\",\"properties\":[]}"),
                JSON.parseObject(record.getGraphElement(2).toString()));
        // A scalar cell is not a graph element, so getGraphElement gives null.
        assertNull(record.getGraphElement(3));
    }

    @Test
    void unsignedPropertiesPrintUnsigned() {
        Common.ValueMsg vertex = Common.ValueMsg.newBuilder().setValueVertex(Common.VertexMsg.newBuilder().setVid(PEN)
                .addProperties(Common.ValueMsg.newBuilder().setValueU64(-1L))).build();
        Common.EidMsg eid = Common.EidMsg.newBuilder().setSrcVid(PEN).setDstVid(INK).setLabel("bundled").build();
        Common.ValueMsg edge = Common.ValueMsg.newBuilder().setValueEdge(Common.EdgeMsg.newBuilder().setEid(eid)
                .addProperties(Common.ValueMsg.newBuilder().setValueU32(-1))).build();
        GraphRecord record = record(List.of("n", "e"), vertex, edge);

        // U64 -1 holds all 64 bits set, read unsigned as 2^64 - 1 = 18446744073709551615; U32 -1
        // likewise reads as 2^32 - 1 = 4294967295.
        assertEquals("18446744073709551615", JSON.parseObject(record.getGraphElement(0).toString())
                .getJSONArray("properties").getJSONObject(0).getString("value"));
        assertEquals("4294967295", JSON.parseObject(record.getGraphElement(1).toString())
                .getJSONArray("properties").getJSONObject(0).getString("value"));
        // The same unsigned reading applies to scalar cells in getValueStringList, kept in cell
        // order.
        assertEquals(List.of("4294967295", "18446744073709551615"), record(List.of("q", "b"),
                Common.ValueMsg.newBuilder().setValueU32(-1).build(), Common.ValueMsg.newBuilder().setValueU64(-1L).build())
                .getValueStringList());
    }
}
