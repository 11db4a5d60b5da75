/*
 * Decodes msgpack batches of graph query results into records, queues them in a ResultQueue and
 * serves them through Result's iteration methods. addData reads a [headers, rows] array. On the
 * first batch, the last row is a schema that fills vertexEdgeTypeMapper, which get_vid and get_eid
 * then use to label ids. get_value and the get_* helpers turn tagged msgpack values into Common
 * protobuf messages. Readers call one, some or all, which wait on the queue until markCompleted or
 * markError ends the read.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.google.protobuf.ByteString;

import common.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.StringValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

public class ResultSet implements Result {

    /**
     * Shared by the feeding methods (addData, addDataSet, putRecord) and the readers; its
     * read-complete future is taken in the constructor.
     */
    private final ResultQueue resultQueue = new ResultQueue();
    /**
     * Fixed bound checked by isQueueFull.
     */
    private final int MAX_QUEUE_LEN = 100000;
    private final ExecutorService executor;
    /**
     * While set, addData treats the last row as a schema row and drops it. addData clears it after
     * one batch, and setFirstBatch can set it again.
     */
    private volatile boolean first_batch = true;
    /**
     * Lookup from type id to label and property names, shared with every InternalRecord and with
     * get_vid and get_eid.
     */
    private VertexEdgeTypeMapper vertexEdgeTypeMapper = new VertexEdgeTypeMapper();
    private final CompletableFuture<Void> readCompleted;

    /**
     * Live header list returned by keys(); addData and addDataSet rewrite its contents in place.
     */
    private List<String> column_names = new ArrayList<>();
    /**
     * Built once in the constructor and used by hasNext and next; it can hold one peeked record.
     */
    private Iterator<GraphRecord> iterator;

    public ResultSet(ExecutorService executor) {
        this.executor = executor;
        readCompleted = resultQueue.getReadComplete();
        this.iterator = iterator();
    }

    public boolean isFirstBatch() {
        return first_batch;
    }

    public void setFirstBatch(boolean first_batch) {
        this.first_batch = first_batch;
    }

    /**
     * Queues the rows of a built DataSetMsg under that message's own header list. Empty rows only
     * print a message.
     */
    public void putRecord(Common.DataSetMsg result) {

        List<String> headers = result.getHeaderList();
        if (result.getRowList().isEmpty()) {
            System.out.println("get result with empty rows");
        } else {
            for (Common.ArrayMsg arrayMsg : result.getRowList()) {
                resultQueue.add(new InternalRecord(headers, arrayMsg, vertexEdgeTypeMapper));
            }
        }
    }

    /**
     * Full only above the bound: 100000 queued records is not full, 100001 is.
     */
    public boolean isQueueFull() {
        if (resultQueue.size() > MAX_QUEUE_LEN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes one msgpack batch of the form [headers, rows]. Each row is [values, count]. Every
     * batch's headers replace column_names.
     */
    public void addData(byte[] data) throws Exception {

        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
        Value v = unpacker.unpackValue();
        List<Value> list = v.asArrayValue().list();
        Common.DataSetMsg.Builder builder = Common.DataSetMsg.newBuilder();

        // The local list shadows the field. The records queued at the end hold it, so a later
        // batch's header leaves their keys unchanged.
        List<String> column_names = list.get(0).asArrayValue().list().stream().map(element -> element.toString()).collect(Collectors.toList());;
        this.column_names.clear();
        this.column_names.addAll(column_names);
        builder.addAllHeader(column_names);

        List<Value> rows = list.get(1).asArrayValue().list();


        // the last row of the first batch carries the type schema
        if (first_batch) {
            Value schema_row = rows.get(rows.size() - 1);
            List<Value> row = schema_row.asArrayValue().list().get(0).asArrayValue().list();
            // With no Vector under field 0 the row is an error. A String entry is turned into an
            // exception by ExceptionHandler, and anything else becomes a RuntimeException; nothing
            // from the batch is queued.
            if (row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")) == null) {
                if (row.get(0).asMapValue().map().get(ValueFactory.newString("String")) != null) {
                    StringValue msgpack_str = row.get(0).asMapValue().map().get(ValueFactory.newString("String")).asStringValue();
                    throw ExceptionHandler.handleExceptionFromErrorMsg(msgpack_str.toString());
                } else {
                    throw new RuntimeException("Unhandled exception!");
                }
            } else {
                List<Value> id_list = row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                List<Value> name_list = row.get(1).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                
                List<Value> id_property_names = new ArrayList<>();
                List<Boolean> vertexEdgeTypeMask = new ArrayList<>();
                
                boolean existPropertyNames = false;

                boolean isVertexEdgeTypeIdCanBeSame = true;

                // Exactly four fields means property names with one shared id space (BOTH).
                // Exactly five means field 4 is a Boolean mask per type and ids split into VERTEX
                // and EDGE. Any other size means no property names and a shared space.
                if (row.size() == 4 && row.get(3) != null) {
                    existPropertyNames = true;
                    id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    isVertexEdgeTypeIdCanBeSame = true;
                } else if (row.size() == 5 && row.get(3) != null && row.get(4) != null) {
                    existPropertyNames = true;
                    id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    List<Value> vertexEdgeTypeMaskData = row.get(4).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    for (Value val: vertexEdgeTypeMaskData) {
                        boolean bval = val.asMapValue().map().get(ValueFactory.newString("Boolean")).asBooleanValue().getBoolean();
                        vertexEdgeTypeMask.add(bval);
                    }
                    isVertexEdgeTypeIdCanBeSame = false;
                }

                vertexEdgeTypeMapper.setVertexEdgeIdCanBeSame(isVertexEdgeTypeIdCanBeSame);

                // The id, name, property and mask lists are read by the same index and must have
                // equal length. Example: ids [7,8], names [City,Road] and mask [true,false] store
                // 7 as VERTEX City and 8 as EDGE Road.
                for(int index = 0; index < id_list.size(); index++) {
                    long typeId = id_list.get(index).asMapValue().map().get(ValueFactory.newString("UInt32")).asIntegerValue().asLong();
                    String label = name_list.get(index).asMapValue().map().get(ValueFactory.newString("String")).asStringValue().toString();
                    ResourceType resourceType = ResourceType.BOTH;
                    if (!isVertexEdgeTypeIdCanBeSame) {
                        resourceType = vertexEdgeTypeMask.get(index) ? ResourceType.VERTEX : ResourceType.EDGE;
                    }

                    List<String> property_names_str = new ArrayList<String>();

                    if (existPropertyNames) {
                        Value properties = id_property_names.get(index);
                        List<Value> property_names = properties.asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                        property_names_str = property_names.stream()
                                .map(item -> item.asMapValue().map().get(ValueFactory.newString("String")).asStringValue().toString())
                                .collect(Collectors.toList());
                    }

                    vertexEdgeTypeMapper.put(resourceType, typeId, label, property_names_str);
                }
            }

        }

        // row_index advances only for kept rows. While first_batch is set, the row reached at
        // index size-1, the schema row, is skipped. Example: four rows give records for rows 0 to
        // 2.
        AtomicInteger row_index = new AtomicInteger();
        rows.forEach(rowValue -> {
            if (first_batch) {
                if (row_index.get() == rows.size() -1) {
                    return;
                }
            }
            row_index.getAndIncrement();
            List<Value> row = rowValue.asArrayValue().list();

            List<Value> row_objs = row.get(0).asArrayValue().list();
            Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
            row_objs.forEach(objValue -> {
                // Fields are decoded with false, so only map-tagged values set a field; bare
                // scalars give an empty ValueMsg.
                Common.ValueMsg row_msg = get_value(objValue, false);
                array_builder.addValue(row_msg);
            });
            builder.addRow(array_builder.build());
            // Counts go into the message's count list; the queued records come from the rows
            // alone.
            builder.addCount(row.get(1).asIntegerValue().asInt());
        });

        // Cleared after the loop, so the lambda saw the flag while skipping the schema row.
        first_batch = false;
        Common.DataSetMsg record = builder.build();
        List<Common.ArrayMsg> dbrows = record.getRowList();
        for(Common.ArrayMsg row : dbrows) {
            resultQueue.add(new InternalRecord(column_names, row, vertexEdgeTypeMapper));
        }
    }

    /**
     * Bare msgpack scalars and arrays are decoded only when isDecodeFromMapType is true, which the
     * array-tag cases pass for their items. A map is read as type tag to payload, and each entry
     * sets its field. Unknown tags and types are printed and skipped.
     */
    public Common.ValueMsg get_value(Value v, boolean isDecodeFromMapType) {

        Common.ValueMsg.Builder builder = Common.ValueMsg.newBuilder();
        switch (v.getValueType()) {
            case BOOLEAN: {
                if (isDecodeFromMapType) {
                    boolean b = v.asBooleanValue().getBoolean();
                    builder.setValueBool(b);
                }
                break;
            }
            case INTEGER: {
                if (isDecodeFromMapType) {
                    builder.setValueI64(v.asIntegerValue().asLong());
                }
                break;
            }
            case FLOAT: {
                if (isDecodeFromMapType) {
                    // Read as a float, then stored in the double field.
                    builder.setValueDouble(v.asFloatValue().toFloat());
                }
                break;
            }
            case BINARY,STRING: {
                if (isDecodeFromMapType) {
                    builder.setValueStr(ByteString.copyFrom(v.asRawValue().asByteArray()));
                }
                break;
            }
            case ARRAY: {
                if (isDecodeFromMapType) {

                    Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();

                    List<Value> list = v.asArrayValue().list();
                    for (int index = 0; index < list.size(); index++) {
                        array_builder.addValue(get_value(list.get(index), false));
                    }

                    builder.setValueArray(array_builder.build());
                }

                break;
            }
            case MAP: {

                Map<Value, Value> map = v.asMapValue().map();
                map.forEach((key, entryValue) -> {
                    switch (key.asStringValue().toString()) {
                        case "Boolean": {
                            builder.setValueBool(entryValue.asBooleanValue().getBoolean());
                            break;
                        }
                        // asInt throws when the payload is outside int range.
                        case "Byte", "Int32": {
                            builder.setValueI32(entryValue.asIntegerValue().asInt());
                            break;
                        }
                        case "Int64": {
                            builder.setValueI64(entryValue.asIntegerValue().asLong());
                            break;
                        }
                        // The payload is used as milliseconds since the epoch and formatted in UTC
                        // with a literal +0000 suffix. Example: 1500 gives
                        // 1970-01-01T00:00:01.500+0000.
                        case "Timestamp": {
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            SimpleDateFormat simple = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        // Keeps only the UTC calendar date: 86400000 gives 1970-01-02.
                        case "Date": {
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            SimpleDateFormat simple = new SimpleDateFormat ("yyyy-MM-dd");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        // Keeps only the UTC time of day; the date is dropped.
                        case "Time": {
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            SimpleDateFormat simple = new SimpleDateFormat ("HH:mm:ss");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        case "DateTime": {
                            Date result = new Date(entryValue.asIntegerValue().asLong());
                            SimpleDateFormat simple = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'");
                            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                            builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                            break;
                        }
                        // toLong and toInt skip range checks. Example: 2^64-1 becomes -1 in U64,
                        // and 4294967295 becomes -1 in U32.
                        case "UInt64": {
                            builder.setValueU64(entryValue.asIntegerValue().toLong());
                            break;
                        }
                        case "UInt32": {
                            builder.setValueU32(entryValue.asIntegerValue().toInt());
                            break;
                        }
                        case "Float": {
                            builder.setValueFloat(entryValue.asFloatValue().toFloat());
                            break;
                        }
                        case "Double": {
                            builder.setValueDouble(entryValue.asNumberValue().toDouble());
                            break;
                        }
                        // All these tags carry a msgpack array. Its items are decoded with true,
                        // so bare scalars inside are kept.
                        case "ArrayString","ArrayInt32","ArrayInt64","ArrayF32","Vector": {

                            Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
                            List<Value> list = entryValue.asArrayValue().list();
                            for (int index = 0; index < list.size(); index++) {
                                array_builder.addValue(get_value(list.get(index), true));
                            }

                            builder.setValueArray(array_builder.build());
                            break;

                        }
                        // Key, edge and path tags go through the get_* helpers, which label ids
                        // through vertexEdgeTypeMapper.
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
                        // Json and Blob keep the text of entryValue.toString().
                        case "Json": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                            break;
                        }
                        case "Blob": {
                            builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                            break;
                        }
                        // Needs 16 bytes, or indexing throws. Groups of 4, 2, 2, 2 and 6 bytes
                        // give the 8-4-4-4-12 hex form, and %02x prints a negative byte as its
                        // unsigned value, such as ff.
                        case "Uuid": {
                            byte[] data = entryValue.asBinaryValue().asByteArray();
                            StringBuilder sb = new StringBuilder();
                            int idx;
                            for (idx = 0; idx < 4; idx++) {
                                sb.append(String.format("%02x", data[idx]));
                            }
                            sb.append('-');
                            for (; idx < 6; idx++) {
                                sb.append(String.format("%02x", data[idx]));
                            }
                            sb.append('-');
                            for (; idx < 8; idx++) {
                                sb.append(String.format("%02x", data[idx]));
                            }
                            sb.append('-');
                            for (; idx < 10; idx++) {
                                sb.append(String.format("%02x", data[idx]));
                            }
                            sb.append('-');
                            for (; idx < 16; idx++) {
                                sb.append(String.format("%02x", data[idx]));
                            }
                            builder.setValueStr(ByteString.copyFrom(sb.toString().getBytes()));
                            break;
                        }
                        case "Text", "String": {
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
                        default: {
                            System.out.println("invalid map key type ==> " + key.asStringValue().toString());
                            break;
                        }
                    }
                });
                break;
            }
            default: {
                System.out.println("invalid valid type ==> " + v.getValueType());
                break;
            }
        }

        return builder.build();

    }

    /**
     * Vertex id layout by field width: the type id sits above the partition, delta and sequence
     * bits. So TYPE_ID_SHIFT is 5 + 29 + 21 = 55, and TYPE_ID_MASK is 2^9 - 1 = 511.
     */
    static long TYPE_ID_BITS = 9;
    static long PARTITION_BITS = 5;
    static long DELTA_BITS = 29;
    static long SEQUENCE_BITS = 21;
    static long TYPE_ID_SHIFT = PARTITION_BITS + DELTA_BITS + SEQUENCE_BITS;
    static long TYPE_ID_MASK = (1 << TYPE_ID_BITS) - 1;

    /**
     * Keeps the raw id. The type id is bits 55 to 63 and picks the label on the VERTEX side.
     * Example: vid (3 << 55) | 42 gives type id 3.
     */
    public Common.VidMsg get_vid(Value v) {

        Common.VidMsg.Builder vid_builder = Common.VidMsg.newBuilder();
        long vid = v.asIntegerValue().asLong();
        vid_builder.setIdInt(vid);
        long type_id = (vid >> TYPE_ID_SHIFT) & TYPE_ID_MASK;
        vid_builder.setLabel(vertexEdgeTypeMapper.get(ResourceType.VERTEX, type_id));
        return vid_builder.build();
    }

    /**
     * The first two items of the edge key are the source and destination vids; the third holds
     * either a plain type id or a packed value.
     */
    public Common.EidMsg get_eid(Value v) {

        Common.EidMsg.Builder eid_builder = Common.EidMsg.newBuilder();
        List<Value> eid = v.asArrayValue().list();
        eid_builder.setSrcVid(get_vid(eid.get(0)));
        eid_builder.setDstVid(get_vid(eid.get(1)));

        long rank;
        long type_id;
        long edge_type = eid.get(2).asIntegerValue().asLong();
        // large values pack the type id, sign bit and rank into one long
        if (edge_type > 16384 || edge_type < 0) {
            // Bits 48 to 61 give a 14-bit type id, bit 63 the sign and bits 0 to 47 the rank.
            // Example: (2L << 48) | 7 gives type 2 and rank 7; with bit 63 also set, the rank is
            // -7.
            type_id = ((edge_type >> 48) & 0x3fff);
            long sign = (edge_type >> 63) & 1;
            rank = edge_type & 0xffffffffffffL;
            if (sign == 1) {
                rank = -rank;
            }
        } else {
            // Values from 0 to 16384 are the type id itself, and the rank is item 4, so such keys
            // need at least five items.
            type_id = edge_type;
            rank = eid.get(4).asIntegerValue().asLong();
        }

        eid_builder.setLabel(vertexEdgeTypeMapper.get(ResourceType.EDGE, type_id));
        eid_builder.setRank(rank);

        return eid_builder.build();
    }

    /**
     * A vertex is [vid, properties]; properties are decoded with false and added in order.
     */
    public Common.VertexMsg get_vertex(Value v) {

        Common.VertexMsg.Builder vertex_builder = Common.VertexMsg.newBuilder();

        Value vid = v.asArrayValue().list().get(0);
        vertex_builder.setVid(get_vid(vid));

        List<Value> props = v.asArrayValue().list().get(1).asArrayValue().list();
        for (int index = 0;  index <  props.size(); index++) {
            Common.ValueMsg prop_value = get_value(props.get(index), false);
            vertex_builder.addProperties(index, prop_value);
        }

        return vertex_builder.build();
    }

    /**
     * An edge is [edge key, properties], with properties decoded as in get_vertex.
     */
    public Common.EdgeMsg get_edge(Value v) {

        List<Value> edge = v.asArrayValue().list();
        Common.EdgeMsg.Builder edge_builder = Common.EdgeMsg.newBuilder();
        edge_builder.setEid(get_eid(edge.get(0)));

        List<Value> props = edge.get(1).asArrayValue().list();
        for (int index = 0;  index <  props.size(); index++) {
            Common.ValueMsg prop_value = get_value(props.get(index), false);
            edge_builder.addProperties(prop_value);
        }
        return edge_builder.build();
    }

    /**
     * A path is [start vid, hops], where each hop is [edge key, destination vid]. Example: A-B-C
     * gives src A and two sub-paths.
     */
    public Common.PathMsg get_path(Value v) {

        Common.PathMsg.Builder path_builder = Common.PathMsg.newBuilder();
        List<Value> path = v.asArrayValue().list();

        Common.VidMsg vid = get_vid(path.get(0));
        path_builder.setSrcVid(vid);

        List<Value> sub_paths = path.get(1).asArrayValue().list();
        for (int index = 0; index < sub_paths.size(); index++) {

            List<Value> sub_path = sub_paths.get(index).asArrayValue().list();

            Common.SubPathMsg.Builder sub_path_builder = Common.SubPathMsg.newBuilder();

            Common.EidMsg eid = get_eid(sub_path.get(0));
            Common.VidMsg dst_vid = get_vid(sub_path.get(1));

            sub_path_builder.setEid(eid);
            sub_path_builder.setDstVid(dst_vid);

            path_builder.addSubPaths(sub_path_builder.build());
        }

        return path_builder.build();
    }

    /**
     * Reads [path, properties]; the properties are decoded as one array, then copied in.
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
     * Each item is decoded with false, so only map-tagged items are set.
     */
    public Common.ArrayMsg get_array_msg(Value v) {

        Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();

        List<Value> list = v.asArrayValue().list();
        for (int index = 0; index < list.size(); index++) {
            array_builder.addValue(get_value(list.get(index), false));
        }

        return array_builder.build();
    }

    /**
     * Like addData, this replaces column_names with the headers of this data set. Records
     * already queued share the same list object.
     */
    public void addDataSet(Common.DataSetMsg res) {

        List<Common.ArrayMsg> dbrows = res.getRowList();

        List<ByteString> headers = res.getHeaderList().asByteStringList();

        column_names.clear();

        // Header bytes are read as UTF-8.
        headers.forEach(item -> column_names.add(item.toStringUtf8()));


        for(Common.ArrayMsg row : dbrows) {
            resultQueue.add(new InternalRecord(column_names, row, vertexEdgeTypeMapper));
        }

    }

    @Override
    public List<String> keys() {
        return column_names;
    }

    /**
     * May block: it peeks one record from the queue into the iterator, waiting when none is queued
     * yet.
     */
    @Override
    public synchronized boolean hasNext() {
        return iterator.hasNext();
    }

    /**
     * Throws NoSuchElementException once the queue gives no more records.
     */
    @Override
    public GraphRecord next() {
        return iterator.next();
    }

    /**
     * Returns the next record without checking for others. With none left it throws
     * NoSuchElementException.
     */
    @Override
    public GraphRecord single() throws ExceptionHandler.NoSuchRecordException {
        if (hasNext()) {
            return next();
        } else {
            throw new NoSuchElementException("No record");
        }
    }

    @Override
    public List<GraphRecord> list() {
        return all();
    }

    /**
     * True once the read-complete future has finished.
     */
    public boolean allItemsAvailable() {
        return readCompleted.isDone();
    }

    /**
     * Finishes on the executor with readCompleted's outcome.
     */
    public CompletableFuture<Void> allItemsAvailableAsync() {
        return readCompleted.whenCompleteAsync((s, t) -> {}, executor);
    }

    /**
     * Ends the read by passing an empty map to the queue.
     */
    public void markCompleted() {
        resultQueue.markComplete(new HashMap<>());
    }

    public void markError(Throwable error) {
        resultQueue.markError(error);
    }

    /**
     * Counts queued records; a record peeked by the iterator is no longer counted.
     */
    public int getAvailableItemCount() {
        return resultQueue.size();
    }

    /**
     * An empty list from some(1) is taken as the end and gives null.
     */
    public GraphRecord one() {
        List<GraphRecord> results = some(1).join();
        assert results.size() <= 1;
        return results.size() == 1 ? results.get(0) : null;
    }

    public CompletableFuture<List<GraphRecord>> some(int items) {
        return resultQueue.await(items);
    }

    /**
     * Drains the queue only after readCompleted finishes, and does so on the executor.
     */
    public CompletableFuture<List<GraphRecord>> getAll() {
        return readCompleted.thenApplyAsync( (unusedInput) -> {
            List<GraphRecord> list = new ArrayList<>();
            resultQueue.drainTo(list);
            return list;
        }, executor );
    }

    public List<GraphRecord> all() {
        // Takes records while reading goes on, so a result larger than the queue limit doesn't
        // hold up the reading that fills it.
        List<GraphRecord> list = new ArrayList<>();
        List<GraphRecord> some;
        while (!(some = some(Integer.MAX_VALUE).join()).isEmpty()) {
            list.addAll(some);
        }
        return list;
    }

    @Override
    public Stream<GraphRecord> stream() {
        // Sequential; the new iterator draws from the same queue as next and all, so each record
        // reaches only one of them.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(),
                Spliterator.SIZED | Spliterator.IMMUTABLE),
                false);
    }

    @Override
    public Iterator<GraphRecord> iterator() {
        return new Iterator<>() {
            private GraphRecord nextOne = null;

            @Override
            public boolean hasNext() {
                // The peeked record leaves the queue and waits in nextOne until next returns it.
                if (null == nextOne) {
                    nextOne = one();
                }
                return nextOne != null;
            }

            @Override
            public GraphRecord next() {
                if (null == nextOne && !hasNext()) {
                    throw new NoSuchElementException();
                }
                GraphRecord r = nextOne;
                nextOne = null;
                return r;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

	/**
	 * Shows the queue and the type mapper only.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ResultSet: {");
		sb.append("\n\tresultQueue:");
		sb.append(resultQueue);
		sb.append("\n\tidNameMap:");
		sb.append(vertexEdgeTypeMapper);
		sb.append("}");

		return sb.toString();
	}
}
