// Part of the stand-in for the graph database server, which can't be had here (see StandInServer):
// the replies it sends in the server's gRPC protocol.
package com.welrezo.calvivio.standin;

import com.google.protobuf.ByteString;
import com.welrezo.calvivio.standin.Graphs.EdgeType;
import com.welrezo.calvivio.standin.Graphs.Graph;
import com.welrezo.calvivio.standin.Graphs.Schema;
import com.welrezo.calvivio.standin.Graphs.VertexType;
import com.welrezo.calvivio.standin.Values.Cell;
import com.welrezo.calvivio.standin.Values.EdgeRef;
import com.welrezo.calvivio.standin.Values.VertexRef;

import common.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;

import query.Query;

/**
 * Builds Query replies. Rows with vertices or edges travel as msgpack data whose first batch ends
 * with the schema row; all other rows travel as a common.DataSetMsg result.
 */
final class Replies {
    static final int ERROR = 0;
    static final int RUNNING = 2;
    static final int FINISHED = 3;

    private Replies() {
    }

    static Query.ClientResponse error(int code, String message) {
        Common.ValueMsg text = Common.ValueMsg.newBuilder()
                .setValueStr(ByteString.copyFromUtf8(String.format("Code: %d, Message: %s", code, message))).build();
        Common.DataSetMsg result = Common.DataSetMsg.newBuilder()
                .addHeader("error")
                .addRow(Common.ArrayMsg.newBuilder().addValue(text))
                .build();
        return Query.ClientResponse.newBuilder().setStateValue(ERROR).setResult(result).build();
    }

    /** One batch of a result: rows from..to, with the schema row when it is the first msgpack batch. */
    static Query.ClientResponse batch(long stmtId, Statements.Result result, int from, int to) throws IOException {
        List<List<Cell>> rows = result.rows.subList(from, to);
        Query.ClientResponse.Builder reply = Query.ClientResponse.newBuilder()
                .setStmtId(stmtId)
                .setStateValue(to == result.rows.size() ? FINISHED : RUNNING);
        if (result.hasGraphElements()) {
            reply.setData(ByteString.copyFrom(pack(result.header, rows, from == 0 ? result.graph : null)));
        } else {
            Common.DataSetMsg.Builder dataSet = Common.DataSetMsg.newBuilder().addAllHeader(result.header);
            for (List<Cell> row : rows) {
                Common.ArrayMsg.Builder values = Common.ArrayMsg.newBuilder();
                row.forEach(cell -> values.addValue(valueMsg(cell)));
                dataSet.addRow(values);
            }
            reply.setResult(dataSet);
        }
        return reply.build();
    }

    static Common.ValueMsg valueMsg(Cell cell) {
        Common.ValueMsg.Builder msg = Common.ValueMsg.newBuilder();
        if (cell.tag == null) {
            return msg.build();
        }
        switch (cell.tag) {
            case "Boolean":
                return msg.setValueBool((Boolean) cell.value).build();
            case "Int32":
                return msg.setValueI32(((Number) cell.value).intValue()).build();
            case "Int64":
                return msg.setValueI64(((Number) cell.value).longValue()).build();
            case "UInt32":
                return msg.setValueU32(((Number) cell.value).intValue()).build();
            case "UInt64":
                return msg.setValueU64(((Number) cell.value).longValue()).build();
            case "Float":
                return msg.setValueFloat(((Number) cell.value).floatValue()).build();
            case "Double":
                return msg.setValueDouble(((Number) cell.value).doubleValue()).build();
            case "String":
                return msg.setValueStr(ByteString.copyFromUtf8((String) cell.value)).build();
            case "Vector":
                Common.ArrayMsg.Builder array = Common.ArrayMsg.newBuilder();
                ((List<?>) cell.value).forEach(item -> array.addValue(valueMsg((Cell) item)));
                return msg.setValueArray(array).build();
            case "Schema":
                return (Common.ValueMsg) cell.value;
            default:
                throw new IllegalStateException(cell.tag + " cannot travel in a DataSetMsg");
        }
    }

    /**
     * The third element of an edge key. The driver reads it as a combined_ts (type id from bit 47,
     * timestamp in the low 47 bits, sign at bit 63) and the older client as a packed rank (type id
     * from bit 48, rank in the low 48 bits, sign at bit 63). Edge type ids are odd and every edge
     * type is listed in the schema row under id and 2 * id, so the driver finds 2 * id and the
     * client id, both with the same label; the timestamp must stay below 2^47 (epoch ms does).
     */
    static long edgeKey(int typeId, long ts) {
        long key = ((long) typeId << 48) | Math.abs(ts);
        return ts < 0 ? key | Long.MIN_VALUE : key;
    }

    private static byte[] pack(List<String> header, List<List<Cell>> rows, Graph schemaOf) throws IOException {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packArrayHeader(2);
        packer.packArrayHeader(header.size());
        for (String name : header) {
            packer.packString(name);
        }
        packer.packArrayHeader(rows.size() + (schemaOf == null ? 0 : 1));
        for (List<Cell> row : rows) {
            packer.packArrayHeader(2);
            packer.packArrayHeader(row.size());
            for (Cell cell : row) {
                pack(packer, cell);
            }
            packer.packInt(1);
        }
        if (schemaOf != null) {
            packSchemaRow(packer, schemaOf);
        }
        return packer.toByteArray();
    }

    /** [[type ids, labels, unused, property names per type, vertex mask], count]. */
    private static void packSchemaRow(MessagePacker packer, Graph graph) throws IOException {
        List<Schema> types = new ArrayList<>(graph.vertexTypes.values());
        List<Integer> ids = new ArrayList<>();
        graph.vertexTypes.values().forEach(type -> ids.add(type.id));
        for (EdgeType type : graph.edgeTypes.values()) {
            types.add(type);
            ids.add(type.id);
        }
        for (EdgeType type : graph.edgeTypes.values()) {
            types.add(type);
            ids.add(2 * type.id);
        }
        packer.packArrayHeader(2);
        packer.packArrayHeader(5);
        packVector(packer, types.size());
        for (int id : ids) {
            packer.packMapHeader(1).packString("UInt32").packInt(id);
        }
        packVector(packer, types.size());
        for (Schema type : types) {
            packer.packMapHeader(1).packString("String").packString(type.name);
        }
        packVector(packer, 0);
        packVector(packer, types.size());
        for (Schema type : types) {
            packVector(packer, type.properties.size());
            for (String name : type.propertyNames()) {
                packer.packMapHeader(1).packString("String").packString(name);
            }
        }
        packVector(packer, types.size());
        for (Schema type : types) {
            packer.packMapHeader(1).packString("Boolean").packBoolean(type instanceof VertexType);
        }
        packer.packInt(types.size());
    }

    private static void packVector(MessagePacker packer, int size) throws IOException {
        packer.packMapHeader(1).packString("Vector").packArrayHeader(size);
    }

    /** A tagged cell {tag: value}; NULL is an empty map, which both decoders read as no value. */
    private static void pack(MessagePacker packer, Cell cell) throws IOException {
        if (cell.tag == null) {
            packer.packMapHeader(0);
            return;
        }
        packer.packMapHeader(1).packString(cell.tag);
        switch (cell.tag) {
            case "Boolean":
                packer.packBoolean((Boolean) cell.value);
                break;
            case "Int32":
            case "Int64":
            case "UInt32":
            case "UInt64":
                packer.packLong(((Number) cell.value).longValue());
                break;
            case "Float":
                packer.packFloat(((Number) cell.value).floatValue());
                break;
            case "Double":
                packer.packDouble(((Number) cell.value).doubleValue());
                break;
            case "String":
                packer.packString((String) cell.value);
                break;
            case "Vector":
                List<?> items = (List<?>) cell.value;
                packer.packArrayHeader(items.size());
                for (Object item : items) {
                    pack(packer, (Cell) item);
                }
                break;
            case "Vertex":
                VertexRef vertex = (VertexRef) cell.value;
                packer.packArrayHeader(2).packLong(vertex.vertex().vid);
                packProperties(packer, vertex.type(), vertex.vertex().values);
                break;
            case "Edge":
                EdgeRef edge = (EdgeRef) cell.value;
                packer.packArrayHeader(2).packArrayHeader(3)
                        .packLong(edge.srcVid())
                        .packLong(edge.dstVid())
                        .packLong(edgeKey(edge.type().id, edge.edge().key.ts()));
                packProperties(packer, edge.type(), edge.edge().values);
                break;
            default:
                throw new IllegalStateException(cell.tag + " cannot travel as msgpack");
        }
    }

    private static void packProperties(MessagePacker packer, Schema type, Object[] values) throws IOException {
        packer.packArrayHeader(values.length);
        for (int i = 0; i < values.length; i++) {
            pack(packer, Cell.property(type.properties.get(i).type, values[i]));
        }
    }
}
