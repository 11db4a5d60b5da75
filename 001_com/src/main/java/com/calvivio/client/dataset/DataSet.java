/*
 * Decodes one MessagePack-encoded batch of query results into the protobuf DataSetMsg: a header of
 * column names plus rows of typed values, each with an integer count. The vertex/edge type mapper
 * is state that persists across batches. On the first batch, the trailing schema row registers
 * every type id with its label, and optionally its property names, in that mapper. Later, get_vid
 * and get_eid read type ids out of packed 64-bit ids and look their labels up in it. get_value is
 * the recursive dispatcher that the row loop and every other converter call back into.
 */
package com.calvivio.client.dataset;

import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.internal.ResourceType;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.google.protobuf.ByteString;

import common.Common;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.StringValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

/**
 * Converts decoded msgpack values into protobuf messages, resolving vertex and edge labels through
 * the shared mapper. A batch with first_batch set must be read before labels can be resolved for
 * ids of the types it registers.
 */
public class DataSet {

    /**
     * Filled by read_from_buf on the first batch and read by every label lookup afterwards; the
     * same mapper instance is handed in by the caller, so its contents outlive this object's
     * calls.
     */
    private VertexEdgeTypeMapper vertexEdgeTypeMapper;

    public DataSet(VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        this.vertexEdgeTypeMapper = vertexEdgeTypeMapper;
    }

    /**
     * Single lookup point used by get_vid with VERTEX and by get_eid with EDGE, so both rely on
     * ids that read_from_buf put into the mapper.
     */
    private String getLabelByTypeId(ResourceType resourceType, long typeId) {
        return this.vertexEdgeTypeMapper.get(resourceType, typeId);
    }

    /**
     * Expects a top-level array of the form [header array, rows array], where each row is [values
     * array, count]. The method builds the header, registers the schema when first_batch is true,
     * then converts every remaining row through get_value.
     */
    public Common.DataSetMsg read_from_buf(byte[] buf, boolean first_batch) throws IOException {
        // Create an unpacker that wraps the MessagePack encoded byte array
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(buf);

        // Read the top-level array value
        ArrayValue v = (unpacker.unpackValue()).asArrayValue();
        // Index 0 is the header and index 1 is the rows; any other shape fails on the asArrayValue
        // casts below.
        List<Value> list = v.list();

        Common.DataSetMsg.Builder builder = Common.DataSetMsg.newBuilder();

        // Retrieve the header
        List<String> column_names = list.get(0).asArrayValue().list().stream()
                .map(Object::toString)
                .collect(Collectors.toList());
        builder.addAllHeader(column_names);

        // On the first batch this list must be non-empty, since its last element is read as the
        // schema row.
        List<Value> rows = list.get(1).asArrayValue().list();
        // The last row of the first batch carries the type schema
        if (first_batch) {
            Value schema_row = rows.get(rows.size() - 1);
            // The schema row's first element is itself an array of tagged maps: ids at 0, labels
            // at 1, optional property-name lists at 3 and an optional vertex mask at 4; slot 2 is
            // not read here.
            List<Value> row = schema_row.asArrayValue().list().get(0).asArrayValue().list();

            // If column 0 is not a Vector, the schema slot carries an error. A String payload
            // becomes an CalvivioException with the server's text; anything else is reported
            // as unhandled.
            if (row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")) == null) {
                if (row.get(0).asMapValue().map().get(ValueFactory.newString("String")) != null) {
                    StringValue msgpack_str = row.get(0).asMapValue().map().get(ValueFactory.newString("String")).asStringValue();
                    throw new CalvivioException(msgpack_str.toString());
                }
                throw new RuntimeException("Unhandled exception!");
            }

            // id_list and name_list are walked in parallel by index, so name_list must be at least
            // as long as id_list or the loop below fails.
            List<Value> id_list = row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
            List<Value> name_list = row.get(1).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();

            List<Value> id_property_names = new ArrayList<>();
            List<Boolean> vertexEdgeTypeMask = new ArrayList<>();

            boolean existPropertyNames = false;
            // Defaults describe a three-slot schema: no property names, and every id registered
            // under BOTH.
            boolean isVertexEdgeTypeIdCanBeSame = true;
            if (row.size() == 4 && row.get(3) != null) {
                // property names present, no vertex/edge mask
                existPropertyNames = true;
                id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                isVertexEdgeTypeIdCanBeSame = true;
            } else if (row.size() == 5 && row.get(3) != null && row.get(4) != null) {
                // property names plus a mask telling vertex types from edge types
                existPropertyNames = true;
                id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                List<Value> vertexEdgeTypeMaskData = row.get(4).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                for (Value val: vertexEdgeTypeMaskData) {
                    boolean bval = val.asMapValue().map().get(ValueFactory.newString("Boolean")).asBooleanValue().getBoolean();
                    vertexEdgeTypeMask.add(bval);
                }
                isVertexEdgeTypeIdCanBeSame = false;
            }
            // Set before any put so the mapper knows whether vertex and edge ids share one key
            // space for the entries that follow.
            this.vertexEdgeTypeMapper.setVertexEdgeIdCanBeSame(isVertexEdgeTypeIdCanBeSame);
            // For example, ids [3, 7] with labels ["person", "knows"] and mask [true, false]
            // register 3 as VERTEX "person" and 7 as EDGE "knows".
            for (int index = 0; index < id_list.size(); index++) {
                long typeId = id_list.get(index).asMapValue().map().get(ValueFactory.newString("UInt32")).asIntegerValue().asLong();
                String label = name_list.get(index).asMapValue().map().get(ValueFactory.newString("String")).asStringValue().toString();
                ResourceType resourceType = ResourceType.BOTH;
                // Only the five-slot schema fills the mask; there, each mask entry must exist for
                // its index, with true meaning a vertex type.
                if (!isVertexEdgeTypeIdCanBeSame) {
                    resourceType = vertexEdgeTypeMask.get(index) ? ResourceType.VERTEX : ResourceType.EDGE;
                }
                // Stays an empty list when the schema carries no property names, so put always
                // receives a non-null list.
                List<String> property_names_str = new ArrayList<>();
                if (existPropertyNames) {
                    // Each entry is itself a tagged Vector of tagged Strings, giving the property
                    // names of the type at the same index.
                    Value properties = id_property_names.get(index);

                    List<Value> property_names = properties.asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    property_names_str = property_names.stream()
                            .map(item -> item.asMapValue().map().get(ValueFactory.newString("String"))
                                    .asStringValue().toString())
                            .collect(Collectors.toList());
                }

                this.vertexEdgeTypeMapper.put(resourceType, typeId, label, property_names_str);
            }
        }

        // Counts rows visited so the schema row, which is always the last, can be recognised on
        // the first batch.
        int row_index = 0;

        // Process rows
        for (Value x : rows) {
            // Skipping the schema row keeps it out of the output; on later batches every row is
            // data.
            if (first_batch) {
                if(row_index == rows.size() - 1) {
                    continue;
                }
            }

            List<Value> row = x.asArrayValue().list();
            // Each cell is converted by get_value, which may recurse into arrays, vertices, edges
            // or paths.
            List<Value> row_objs = row.get(0).asArrayValue().list();

            Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();

            row_objs.forEach(y -> {
                Common.ValueMsg row_msg = get_value(y);
                array_builder.addValue(row_msg);
            });

            builder.addRow(array_builder.build());
            // The count comes from slot 1 of the row as an int, so builder's rows and counts stay
            // the same length and share their order.
            builder.addCount(row.get(1).asIntegerValue().asInt());

            row_index += 1;
        }

        return builder.build();
    }

    /**
     * Packed vertex id layout, from high to low bits: type id, partition, delta, sequence.
     */
    static long TYPE_ID_BITS = 9;
    static long PARTITION_BITS = 5;
    
    static long DELTA_BITS = 29;
    static long SEQUENCE_BITS = 21;

    /**
     * 5 + 29 + 21 = 55, so the type id occupies bits 55 and up.
     */
    static long TYPE_ID_SHIFT = PARTITION_BITS + DELTA_BITS + SEQUENCE_BITS;
    /**
     * The int shift gives 512 - 1 = 511, a nine-bit mask.
     */
    static long TYPE_ID_MASK = (1 << TYPE_ID_BITS) - 1;

    /**
     * Keeps the raw id and attaches the label of the vertex type packed into its top bits.
     */
    public Common.VidMsg get_vid(Value v) {
        Common.VidMsg.Builder vid_builder = Common.VidMsg.newBuilder();

        long vid = v.asIntegerValue().asLong();
        vid_builder.setIdInt(vid);

        // For example, vid = (3L << 55) | 42 gives (vid >> 55) & 511 = 3, and label lookup uses
        // VERTEX with id 3.
        long type_id = (vid >> TYPE_ID_SHIFT) & TYPE_ID_MASK;
        vid_builder.setLabel(getLabelByTypeId(ResourceType.VERTEX, type_id));
        
        return vid_builder.build();
    }

    /**
     * Expects [src vid, dst vid, packed rank and type]; both endpoints go through get_vid, so
     * their labels resolve too.
     */
    public Common.EidMsg get_eid(Value v) {
        Common.EidMsg.Builder eid_builder = Common.EidMsg.newBuilder();
        List<Value> eid = v.asArrayValue().list();
        // src
        eid_builder.setSrcVid(get_vid(eid.get(0)));
        // dst
        eid_builder.setDstVid(get_vid(eid.get(1)));
        // rank, label
        long encodedData = eid.get(2).asIntegerValue().asLong();

        // Reads the 14 bits starting at bit 48 as the edge type id, which is looked up with EDGE.
        long type_id = (encodedData >> 48) & 0x3FFF;
        eid_builder.setLabel(getLabelByTypeId(ResourceType.EDGE, type_id));

        // Bit 63 acts as a sign flag on the 48-bit rank magnitude rather than as two's complement.
        long sign = (encodedData >> 63) & 0x01;
        // For example, (5L << 48) | 7 yields type 5 and rank 7, while the same value with bit 63
        // set yields rank -7.
        long rank = encodedData & 0xFFFFFFFFFFFFL;
        if (sign == 1) {
            rank = -rank;
        }
        eid_builder.setRank(rank);
        return eid_builder.build();
    }

    /**
     * Expects [vid, properties array]; properties keep their wire order.
     */
    public Common.VertexMsg get_vertex(Value v) {
        Common.VertexMsg.Builder vertex_builder = Common.VertexMsg.newBuilder();
        Value vid = v.asArrayValue().list().get(0);
        vertex_builder.setVid(get_vid(vid));
        List<Value> props = v.asArrayValue().list().get(1).asArrayValue().list();
        for (int index = 0; index < props.size(); index++) {
            Common.ValueMsg prop_value = get_value(props.get(index));
            // index always equals the current property count, so each insert lands at the end.
            vertex_builder.addProperties(index, prop_value);
        }
        return vertex_builder.build();
    }

    /**
     * Expects [edge key, properties array]; the key is decoded by get_eid.
     */
    public Common.EdgeMsg get_edge(Value v) {
        List<Value> edge = v.asArrayValue().list();
        Common.EdgeMsg.Builder edge_builder = Common.EdgeMsg.newBuilder();
        // edge
        edge_builder.setEid(get_eid(edge.get(0)));

        // properties
        List<Value> props = edge.get(1).asArrayValue().list();
        for (int index = 0; index < props.size(); index++) {
            Common.ValueMsg prop_value = get_value(props.get(index));
            edge_builder.addProperties(prop_value);
        }
        return edge_builder.build();
    }

    /**
     * Expects [src vid, array of [eid, dst vid] steps]; each step becomes one SubPathMsg in wire
     * order.
     */
    public Common.PathMsg get_path(Value v) {
        Common.PathMsg.Builder path_builder = Common.PathMsg.newBuilder();
        List<Value> path = v.asArrayValue().list();

        // src vid
        Common.VidMsg vid = get_vid(path.get(0));
        path_builder.setSrcVid(vid);

        // sub_path
        List<Value> sub_paths = path.get(1).asArrayValue().list();
        // An empty step array gives a path holding only its source vertex.
        for (int index = 0; index < sub_paths.size(); index++) {
            List<Value> sub_path = sub_paths.get(index).asArrayValue().list();
            Common.SubPathMsg.Builder sub_path_builder = Common.SubPathMsg.newBuilder();

            // eid and dst vid
            Common.EidMsg eid = get_eid(sub_path.get(0));
            Common.VidMsg dst_vid = get_vid(sub_path.get(1));

            sub_path_builder.setEid(eid);
            sub_path_builder.setDstVid(dst_vid);

            path_builder.addSubPaths(sub_path_builder.build());
        }

        return path_builder.build();
    }

    /**
     * Expects [path, properties array]; the properties are decoded as an ArrayMsg and then copied
     * flat into this message.
     */
    public Common.PathWithProMsg get_path_with_propmsg(Value v) {
        Common.PathWithProMsg.Builder path_with_pro_builder = Common.PathWithProMsg.newBuilder();
        List<Value> path_with_pro = v.asArrayValue().list();

        Common.PathMsg path = get_path(path_with_pro.get(0));
        Common.ArrayMsg props = get_array_msg(path_with_pro.get(1));
        path_with_pro_builder.setPath(path);

        path_with_pro_builder.addAllProperties(props.getValueList());
        return path_with_pro_builder.build();
    }

    /**
     * Converts each element with get_value and keeps the order.
     */
    public Common.ArrayMsg get_array_msg(Value v) {
        Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
        java.util.List<Value> list = v.asArrayValue().list();
        for (int index = 0; index < list.size(); index++) {
            array_builder.addValue(get_value(list.get(index)));
        }
        return array_builder.build();
    }

    /**
     * Plain msgpack types map directly to a field. A msgpack map is read as a tagged value whose
     * key names the type and whose value is the payload, dispatched by the inner switch.
     */
    public Common.ValueMsg get_value(Value v) {
        Common.ValueMsg.Builder builder = Common.ValueMsg.newBuilder();
        switch (v.getValueType()) {
            case BOOLEAN: {
                boolean b = v.asBooleanValue().getBoolean();
                builder.setValueBool(b);
                break;
            }
            case INTEGER: {
                builder.setValueI64(v.asIntegerValue().asLong());
                break;
            }
            case FLOAT: {
                builder.setValueDouble(v.asFloatValue().toFloat());
                break;
            }
            // Binary and string payloads are both kept as raw bytes with no decoding.
            case BINARY:
            case STRING: {
                builder.setValueStr(ByteString.copyFrom(v.asRawValue().asByteArray()));
                break;
            }
            // Nested arrays recurse, so any depth is handled.
            case ARRAY: {
                Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
                List<Value> list = v.asArrayValue().list();
                for (int index = 0; index < list.size(); index++) {
                    array_builder.addValue(get_value(list.get(index)));
                }
                builder.setValueArray(array_builder.build());
                break;
            }
            case MAP: {
                Map<Value, Value> map = v.asMapValue().map();
                // Every entry of the map is applied in turn, so a map with several keys sets
                // several fields.
                map.forEach((key, entryValue) -> {
                    switch (key.asStringValue().toString()) {
                        case "Boolean": {
                            builder.setValueBool(entryValue.asBooleanValue().getBoolean());
                            break;
                        }
                        // Byte is widened into the 32-bit field.
                        case "Int32":
                        case "Byte": {
                            builder.setValueI32(entryValue.asIntegerValue().asInt());
                            break;
                        }
                        case "Int64": {
                            builder.setValueI64(entryValue.asIntegerValue().asLong());
                            break;
                        }
                        case "Timestamp": {
                            // The payload is epoch milliseconds formatted in UTC; for example, 0
                            // becomes "1970-01-01 00:00:00.000".
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            // A new formatter per call, because SimpleDateFormat keeps mutable
                            // state.
                            DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        case "Date": {
                            // For example, 86400000 ms becomes "1970-01-02".
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            DateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        case "Time": {
                            // Only the time of day in UTC is kept; for example, 3600000 ms becomes
                            // "01:00:00".
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            DateFormat simple = new SimpleDateFormat("HH:mm:ss");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        case "DateTime": {
                            // Like Timestamp but without milliseconds; for example, 1500 ms
                            // becomes "1970-01-01 00:00:01".
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        case "UInt64": {
                            // An unsigned value above Long.MAX_VALUE keeps its 64 bits.
                            builder.setValueU64(entryValue.asIntegerValue().toLong());
                            break;
                        }
                        case "UInt32": {
                            // An unsigned value above Integer.MAX_VALUE keeps its 32 bits.
                            builder.setValueU32(entryValue.asIntegerValue().toInt());
                            break;
                        }
                        case "Float": {
                            builder.setValueDouble(entryValue.asFloatValue().toFloat());
                            break;
                        }
                        case "Double": {
                            builder.setValueDouble(entryValue.asFloatValue().toDouble());
                            break;
                        }
                        case "ArrayF32":
                        case "ArrayString":
                        case "ArrayInt32":
                        case "ArrayInt64":
                        // Typed arrays and generic vectors share one path: each element is itself
                        // a tagged value decoded recursively.
                        case "Vector": {
                            Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
                            List<Value> list = entryValue.asArrayValue().list();
                            for (int index = 0; index < list.size(); index++) {
                                array_builder.addValue(get_value(list.get(index)));
                            }
                            builder.setValueArray(array_builder.build());
                            break;
                        }
                        // Vertex, edge and path payloads use the same wire shapes that the
                        // dedicated decoders above expect.
                        case "VertexKey": {
                            builder.setValueVid(get_vid(entryValue));
                            break;
                        }
                        case "EdgeKey": {
                            builder.setValueEid(get_eid(entryValue));
                            break;
                        }
                        case "Edge": {
                            builder.setValueEdge(get_edge(entryValue));
                            break;
                        }
                        case "Path": {
                            builder.setValuePath(get_path(entryValue));
                            break;
                        }
                        case "PathWithProperty": {
                            builder.setValuePathWithProperty(get_path_with_propmsg(entryValue));
                            break;
                        }
                        // Json and Blob store the msgpack value's toString text, not its raw
                        // bytes.
                        case "Json": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                            break;
                        }
                        case "Blob": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                            break;
                        }
                        case "Uuid": {
                            // Needs at least 16 bytes or indexing fails.
                            byte[] data = entryValue.asBinaryValue().asByteArray();
                            StringBuilder sb = new StringBuilder();
                            int idx;
                            // The bytes are grouped 4-2-2-2-6 to give the 8-4-4-4-12 hex layout;
                            // %02x on a byte prints its unsigned value, so 0xAB gives "ab".
                            for (idx = 0; idx < 4; ++idx) sb.append(String.format("%02x", data[idx]));
                            sb.append('-');
                            for (; idx < 6; ++idx) sb.append(String.format("%02x", data[idx]));
                            sb.append('-');
                            for (; idx < 8; ++idx) sb.append(String.format("%02x", data[idx]));
                            sb.append('-');
                            for (; idx < 10; ++idx) sb.append(String.format("%02x", data[idx]));
                            sb.append('-');
                            for (; idx < 16; ++idx) sb.append(String.format("%02x", data[idx]));
                            builder.setValueStr(ByteString.copyFrom(sb.toString().getBytes()));
                            break;
                        }
                        case "String":
                        case "Text": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.asStringValue().asByteArray()));
                            break;
                        }
                        case "Vertex": {
                            builder.setValueVertex(get_vertex(entryValue));
                            break;
                        }
                        case "BigDecimal": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.asStringValue().asByteArray()));
                            break;
                        }
                        // An unknown tag only prints a message; nothing is set for it, and
                        // decoding continues with the next entry.
                        default:
                            System.out.println("invalid map key type ==> " + key.asStringValue().toString());
                    }
                });
                break;
            }
            // Other msgpack types, such as nil or extension, also leave the builder empty and only
            // print.
            default:
                System.out.println("invalid valid type ==> " + v.getValueType());
        }
        // An unrecognised input still yields a ValueMsg, with no field set.
        return builder.build();
    }
}
