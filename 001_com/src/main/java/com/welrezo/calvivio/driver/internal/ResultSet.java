/*
 * Buffers the results of a graph query. Incoming batches are decoded into records, queued in a
 * ResultQueue, and handed out through Result's iterator, list and stream methods. addData reads
 * one of two forms. A msgpack batch has a first batch that ends in a type-schema row, which fills
 * vertexEdgeTypeMapper. An Arrow file, used when meta is non-empty, takes its column types from
 * meta and may take labels from clientInfo. get_value and the get_* helpers turn tagged msgpack
 * values into Common protobuf messages and look up vertex and edge labels in the shared mapper.
 * Readers call one, some or all, which wait on the queue until markCompleted or markError ends the
 * read.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.internal.utils.PolarsDecoder;
import com.welrezo.calvivio.driver.types.Type;
import com.welrezo.common.Constants;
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

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowFileReader;
import org.apache.arrow.vector.ipc.SeekableReadChannel;
import org.apache.arrow.vector.ipc.message.ArrowBlock;
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.StringValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;
import org.msgpack.value.ValueType;

public class ResultSet implements Result {
    /**
     * Shared by the feeding methods (addData, addDataSet, putRecord) and the reading methods (one,
     * some, getAll); its read-complete future is captured in the constructor.
     */
    private final ResultQueue resultQueue = new ResultQueue();
    /**
     * Bound checked by isQueueFull. The constructor replaces it with twice the batch size, or
     * keeps 10000 when batchSize is negative.
     */
    private long MAX_QUEUE_LEN = 10000;
    private final ExecutorService executor;
    /**
     * While true, addData treats the last msgpack row as the type schema and leaves it out of the
     * records. addData clears it after the first msgpack batch, and setFirstBatch can set it
     * again.
     */
    private volatile boolean first_batch  = true;
    /**
     * Lookup from type id to label and property names, filled from the schema row or from
     * clientInfo. It is passed to every InternalRecord and decoder call so that ids resolve to
     * vertex or edge labels.
     */
    private VertexEdgeTypeMapper vertexEdgeTypeMapper = new VertexEdgeTypeMapper();
    /**
     * Arrow column types, parsed once from the first non-empty meta and reused for every later
     * Arrow batch; their order must match the Arrow field vectors.
     */
    private List<Type> columnTypes = null;

    private final CompletableFuture<Void> readCompleted;
    /**
     * Live header list returned by keys(). addData, addDataSet and Arrow batches rewrite its
     * contents in place.
     */
    private List<String> column_names = new ArrayList<>();
    /**
     * Created once in the constructor and used by hasNext and next; it may hold one record it has
     * already taken from the queue.
     */
    private Iterator<GraphRecord> iterator;
    /**
     * Allocator for the Arrow buffers read by addData, with Long.MAX_VALUE as its limit; it lives
     * as long as this ResultSet.
     */
    BufferAllocator rootAllocator = new RootAllocator(Long.MAX_VALUE);

    /**
     * Example: batchSize 500 gives a bound of 1000. batchSize 0 gives 0, so isQueueFull is true as
     * soon as one record is queued.
     */
    public ResultSet(ExecutorService executor, long batchSize) {
        this.executor = executor;
        this.readCompleted = resultQueue.getReadComplete();
        this.iterator  = iterator();
        if (batchSize >= 0){
            MAX_QUEUE_LEN = (batchSize * 2);
        } else {
            MAX_QUEUE_LEN = 10000;
        }
    }

    public boolean isFirstBatch() {
        return first_batch;
    }

    public void setFirstBatch(boolean first_batch) {
        this.first_batch = first_batch;
    }

    /**
     * Queues each row of an already built DataSetMsg under that message's own header list, leaving
     * column_names untouched. An empty row list only prints a message and queues nothing.
     */
    public void putRecord(Common.DataSetMsg result) {
        List<String> headers = result.getHeaderList();
        if (result.getRowList().isEmpty()) {
            System.out.println("get result with empty rows");
        } else {
            for(Common.ArrayMsg arrayMsg :  result.getRowList()) {
                resultQueue.add(new InternalRecord(headers, arrayMsg, vertexEdgeTypeMapper));
            }
        }

    }

    /**
     * The comparison is strictly greater than: with a bound of 1000 the queue reports full only at
     * 1001 records.
     */
    public boolean isQueueFull() {
        return this.resultQueue.size() > this.MAX_QUEUE_LEN;
    }

    /**
     * Chooses the decoder by meta. Empty meta means data is a msgpack array [headers, rows];
     * otherwise data is an Arrow file and meta lists its column types. Either way each decoded row
     * becomes one InternalRecord in resultQueue.
     */
    public void addData(byte[] data, ByteString meta, ByteString clientInfo) throws Exception {

        if(meta.isEmpty()){
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            Value v = unpacker.unpackValue();
            List<Value> list = v.asArrayValue().list();

            Common.DataSetMsg.Builder builder = Common.DataSetMsg.newBuilder();

//        get header
            List<String> column_names = list.get(0).asArrayValue().list().stream().map(x -> x.toString()).collect(Collectors.toList());
            this.column_names.clear();
            this.column_names.addAll(column_names);
            builder.addAllHeader(column_names);

            // Each row is a two-item array [values, count].
            List<Value> rows = list.get(1).asArrayValue().list();

            // The last row of the first batch is a schema row. Field 0 holds type ids, field 1
            // labels, optional field 3 property names per type and optional field 4 a vertex mask;
            // each is wrapped in a map keyed by its tag, such as Vector.
            if(first_batch){
                Value schema_row = rows.get(rows.size() - 1);
                List<Value> row = schema_row.asArrayValue().list().get(0).asArrayValue().list();
                // With no Vector under field 0 the row carries an error. A String entry becomes
                // the exception built by ExceptionHandler and anything else a RuntimeException;
                // either one stops the batch before any row is queued.
                if(row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")) == null) {
                    if(row.get(0).asMapValue().map().get(ValueFactory.newString("String")) != null){
                        StringValue msgpack_str = row.get(0).asMapValue().map().get(ValueFactory.newString("String")).asStringValue();
                        throw ExceptionHandler.handleExceptionFromErrorMsg(msgpack_str.toString());
                    } else {
                        throw new RuntimeException("Unhandled exception!");
                    }
                }
                List<Value> id_list = row.get(0).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                List<Value> name_list = row.get(1).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                List<Value> id_property_names = new ArrayList<>();
                List<Boolean> vertexEdgeTypeMask = new ArrayList<>();

                boolean existPropertyNames = false;
                boolean isVertexEdgeTypeIdCanBeSame = true;
                // Exactly four fields means property names exist and vertex and edge ids share one
                // space (BOTH). Five or more fields add a Boolean mask per type in field 4, which
                // splits ids by kind. Fewer than four fields means no property names and a shared
                // space.
                if (row.size() == 4 && row.get(3) != null){
                    existPropertyNames = true;
                    id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    isVertexEdgeTypeIdCanBeSame = true;
                } else if (row.size() >= 5 && row.get(3) != null && row.get(4) != null){
                    existPropertyNames = true;
                    id_property_names = row.get(3).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    List<Value> vertexEdgeTypeMaskData = row.get(4).asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                    for(Value val : vertexEdgeTypeMaskData){
                        boolean bval = val.asMapValue().map().get(ValueFactory.newString("Boolean")).asBooleanValue().getBoolean();
                        vertexEdgeTypeMask.add(bval);
                    }
                    isVertexEdgeTypeIdCanBeSame = false;
                }

                vertexEdgeTypeMapper.setVertexEdgeIdCanBeSame(isVertexEdgeTypeIdCanBeSame);

                // All lists are read by the same index, so ids, names, property lists and the mask
                // must have equal length. Example: ids [1,2], names [Person,Knows] and mask
                // [true,false] store 1 as VERTEX Person and 2 as EDGE Knows.
                for(int index = 0; index < id_list.size(); index++){
                    long typeId = id_list.get(index).asMapValue().map().get(ValueFactory.newString("UInt32")).asIntegerValue().asLong();
                    String label = name_list.get(index).asMapValue().map().get(ValueFactory.newString("String")).asStringValue().toString();
                    ResourceType resourceType = ResourceType.BOTH;
                    if (!isVertexEdgeTypeIdCanBeSame){
                        resourceType = vertexEdgeTypeMask.get(index)? ResourceType.VERTEX : ResourceType.EDGE;
                    }
                    List<String> property_names_str = new ArrayList<>();
                    if (existPropertyNames){
                        Value properties = id_property_names.get(index);
                        List<Value> property_names = properties.asMapValue().map().get(ValueFactory.newString("Vector")).asArrayValue().list();
                        property_names_str = property_names.stream().map(item -> item.asMapValue().map().get(ValueFactory.newString("String")).asStringValue().toString()).collect(Collectors.toList());
                    }
                    vertexEdgeTypeMapper.put(resourceType, typeId, label, property_names_str);
                }

            }

            // row_index advances only on rows that are kept. While first_batch is set, the row met
            // at index size-1, the schema row, is skipped. Example: three rows give records for
            // rows 0 and 1 only.
            AtomicInteger row_index = new AtomicInteger();
            rows.forEach(x -> {
                if (first_batch && row_index.get() == rows.size() -1){
                    return;
                }
                row_index.getAndIncrement();
                List<Value> rowFields = x.asArrayValue().list();
                // Row fields are decoded with isDecodeFromMapType false, so only map-tagged values
                // set a field; a bare msgpack scalar yields an empty ValueMsg.
                List<Value> row_objs = rowFields.get(0).asArrayValue().list();

                Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
                row_objs.forEach(y -> {
                    Common.ValueMsg row_msg = get_value(y, false);
                    array_builder.addValue(row_msg);
                });
                builder.addRow(array_builder.build());
                // The count goes into the DataSetMsg's count list, but the queued records are
                // built from the rows alone.
                builder.addCount(rowFields.get(1).asIntegerValue().asInt());
            });

            // Cleared only after the loop, so the lambda still saw the flag while skipping the
            // schema row.
            first_batch = false;

            Common.DataSetMsg record = builder.build();
            List<Common.ArrayMsg> dbrows = record.getRowList();
            for (Common.ArrayMsg row : dbrows) {
                resultQueue.add(new InternalRecord(column_names, row,vertexEdgeTypeMapper));
            }
        } else {


            // Parsed once, so later metas are ignored. Each entry is a map with exactly one key or
            // a plain string, and its upper-cased text is looked up in
            // Constants.TypeLiteralToType. A map with zero keys or several keys throws.
            if (columnTypes == null){
                MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(meta.toByteArray());
                Value v = unpacker.unpackValue();
                List<Value> list = v.asArrayValue().list();
                columnTypes = new ArrayList<>();
                list.forEach(item -> {
                    if (item.getValueType() == ValueType.MAP){
                        List<String> keys = new ArrayList<>();
                        item.asMapValue().keySet().forEach(key -> {
                            keys.add(key.asStringValue().toString().toUpperCase());
                        });
                        if (keys.size() != 1){
                            throw new RuntimeException("Driver Internal Error");
                        }
                        String type =  keys.get(0);
                        columnTypes.add(Constants.TypeLiteralToType.get(type));
                    } else {
                        String type =  item.asStringValue().toString().trim().toUpperCase();
                        columnTypes.add(Constants.TypeLiteralToType.get(type));
                    }
                });
            }

            // A non-empty clientInfo is a msgpack array whose first item lists schemas. Each
            // schema with at least six fields is read as id, kind, name and, in field 4, property
            // names; field 3 and fields from 5 on are not read. Kind Vertex or Edge, in any case,
            // picks the side, and other kinds are skipped.
            if (!clientInfo.isEmpty()){
                MessageUnpacker extractor = MessagePack.newDefaultUnpacker(clientInfo.toByteArray());
                List<Value> optionSchema = extractor.unpackValue().asArrayValue().list();
                if (!optionSchema.isEmpty()){
                    // Any non-empty clientInfo array turns off the shared id space, even when its
                    // schema list is empty.
                    vertexEdgeTypeMapper.setVertexEdgeIdCanBeSame(false);
                    List<Value> schemas = optionSchema.get(0).asArrayValue().list();
                    if (!schemas.isEmpty())
                    {
                        for (Value val : schemas){
                            List<Value> schemaInfo = val.asArrayValue().list();
                            if (schemaInfo.size() >= 6){
                                int schemaId = schemaInfo.get(0).asIntegerValue().asInt();
                                String schemaKind = schemaInfo.get(1).asStringValue().toString();
                                String schemaName = schemaInfo.get(2).asStringValue().toString();
                                List<String> properties = new ArrayList<>();
                                for (Value propValue : schemaInfo.get(4).asArrayValue().list()){
                                    properties.add(propValue.asStringValue().toString());
                                }
                                if (schemaKind.equalsIgnoreCase("Vertex")){
                                    vertexEdgeTypeMapper.put(ResourceType.VERTEX, schemaId, schemaName, properties);
                                } else if (schemaKind.equalsIgnoreCase("Edge")){
                                    vertexEdgeTypeMapper.put(ResourceType.EDGE, schemaId, schemaName, properties);
                                }
                            }
                        }
                    }
                }
            }

            // Reads the whole byte array as an Arrow file, using this ResultSet's allocator.
            ArrowFileReader reader = new ArrowFileReader(new SeekableReadChannel(new ByteArrayReadableSeekableByteChannel(data)), rootAllocator);
            reader.initialize();

            // Each block is loaded into the same VectorSchemaRoot, so its vectors are turned into
            // Values before the next block replaces them.
            for (ArrowBlock arrowBlock : reader.getRecordBlocks()) {
                reader.loadRecordBatch(arrowBlock);
                VectorSchemaRoot vectorSchemaRootRecover = reader.getVectorSchemaRoot();
                List<FieldVector> fieldVectors = vectorSchemaRootRecover.getFieldVectors();
                List<List<com.welrezo.calvivio.driver.Value>> columns =new ArrayList<>();
                // The column count must equal the type list parsed from meta, since vector i is
                // decoded with type i.
                if (fieldVectors.size() != columnTypes.size()){
                    throw new RuntimeException("TypeInfo mismatch!");
                }
                for (int columnIdx = 0; columnIdx < columnTypes.size(); columnIdx++){
                    Type type = columnTypes.get(columnIdx);
                    FieldVector fieldVector = fieldVectors.get(columnIdx);
                    columns.add(PolarsDecoder.extractValuesFromFieldVector(fieldVector,type, vertexEdgeTypeMapper));
                }

                // Names come from the Arrow fields only when no header has been set; once set,
                // later blocks keep those names.
                if (this.column_names.isEmpty()){
                    fieldVectors.forEach(item -> {
                        this.column_names.add(item.getField().getName());
                    });
                }
                // With no columns no row can be formed.
                if (columns.isEmpty()){
                    continue;
                }
                // Turns column lists into rows, taking the row count from column 0. Example:
                // columns [[1,2],[a,b]] give records [1,a] and [2,b]. These records hold the field
                // column_names itself, not a per-batch copy.
                int columnSize = columns.size();
                int rowSize = columns.get(0).size();
                for (int i = 0; i < rowSize; i++){
                    List<com.welrezo.calvivio.driver.Value> rowValues = new ArrayList<>();
                    for (int j = 0; j < columnSize; j++){
                        rowValues.add(columns.get(j).get(i));
                    }
                    resultQueue.add(new InternalRecord(column_names,rowValues));
                }
            }
            reader.close();
        }

    }

    /**
     * Converts one msgpack value into a ValueMsg. Bare scalars, strings and arrays are decoded
     * only when isDecodeFromMapType is true, which the array-tag cases pass for their items;
     * otherwise they give an empty ValueMsg. A map is read as type tag to payload, and each of its
     * entries sets a field.
     */
    public Common.ValueMsg get_value(Value v, boolean isDecodeFromMapType) {

                Common.ValueMsg.Builder builder = Common.ValueMsg.newBuilder();
                switch (v.getValueType()) {
                    case BOOLEAN:
                        if (isDecodeFromMapType){
                            boolean b = v.asBooleanValue().getBoolean();
                            builder.setValueBool(b);
                        }
                        break;
                    case INTEGER:
                        if (isDecodeFromMapType){
                            builder.setValueI64(v.asIntegerValue().asLong());
                        }
                        break;
                    case FLOAT:
                        if (isDecodeFromMapType){
                            // The value passes through float before it is stored in the double
                            // field.
                            builder.setValueDouble(v.asFloatValue().toFloat());
                        }

                        break;
                    case BINARY:
                    case STRING:
                        if (isDecodeFromMapType){
                            builder.setValueStr(ByteString.copyFrom(v.asRawValue().asByteArray()));
                        }
                        break;
                    case ARRAY:
                        // Items are decoded with false, so inside a bare array only map-tagged
                        // items are set.
                        if (isDecodeFromMapType){
                            Common.ArrayMsg.Builder array_builder = Common.ArrayMsg.newBuilder();
                            List<Value> list = v.asArrayValue().list();
                            for (int index = 0; index < list.size(); index++) {
                                array_builder.addValue(get_value(list.get(index), false));
                            }
                            builder.setValueArray(array_builder.build());
                        }
                        break;
                    case MAP:
                        Map<Value, Value> map = v.asMapValue().map();
                        map.forEach((entryKey, entryValue) -> {
                            switch (entryKey.asStringValue().toString()) {
                                case "Boolean":
                                    builder.setValueBool(entryValue.asBooleanValue().getBoolean());
                                    break;
                                case "Byte":
                                case "Int32":
                                    // asInt throws when the payload does not fit an int.
                                    builder.setValueI32(entryValue.asIntegerValue().asInt());
                                    break;
                                case "Int64":
                                    builder.setValueI64(entryValue.asIntegerValue().asLong());
                                    break;
                                // The payload is divided by 1000 before it becomes a Date, so it
                                // is read as microseconds since the epoch and formatted in UTC.
                                // Example: 1500000 becomes 1500 ms and is written
                                // 1970-01-01T00:00:01.500Z, since the X pattern writes Z for a
                                // zero offset.
                                case "Timestamp": {
                                    Date result = new Date(entryValue.asIntegerValue().asLong() / 1000);
                                    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                    simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                                    break;
                                }
                                // Same microsecond reading, keeping only the UTC calendar date:
                                // 86400000000 gives 1970-01-02.
                                case "Date": {
                                    Date result = new Date(entryValue.asIntegerValue().asLong() / 1000);
                                    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
                                    simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                                    break;
                                }
                                // Only the UTC time of day is kept; the date part is dropped.
                                case "Time": {
                                    Date result = new Date(entryValue.asIntegerValue().asLong() / 1000);
                                    SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss");
                                    simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                                    break;
                                }
                                case "DateTime": {
                                    Date result = new Date(entryValue.asIntegerValue().asLong() / 1000);
                                    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                    simple.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    builder.setValueStr(ByteString.copyFrom(simple.format(result).getBytes()));
                                    break;
                                }
                                // toLong and toInt do no range check, so an unsigned value past
                                // the signed limit keeps its bits. Example: 2^64-1 becomes -1 in
                                // U64, and 4294967295 becomes -1 in U32.
                                case "UInt64":
                                    builder.setValueU64(entryValue.asIntegerValue().toLong());
                                    break;
                                case "UInt32":
                                    builder.setValueU32(entryValue.asIntegerValue().toInt());
                                    break;
                                case "Float":
                                    builder.setValueFloat(entryValue.asFloatValue().toFloat());
                                    break;
                                case "Double":
                                    builder.setValueDouble(entryValue.asNumberValue().toDouble());
                                    break;
                                case "ArrayString":
                                case "ArrayInt32":
                                case "ArrayInt64":
                                case "ArrayF32":
                                // All these tags carry a msgpack array. Its items are decoded with
                                // true, so bare scalars inside are kept and tagged items recurse.
                                case "Vector":
                                    Common.ArrayMsg.Builder vectorBuilder = Common.ArrayMsg.newBuilder();
                                    List<Value> vectorItems = entryValue.asArrayValue().list();
                                    for (int vectorIndex = 0; vectorIndex < vectorItems.size(); vectorIndex ++) {
                                        vectorBuilder.addValue(get_value(vectorItems.get(vectorIndex), true));
                                    }
                                    builder.setValueArray(vectorBuilder.build());
                                    break;
                                // Key, edge and path tags go through the get_* helpers, which look
                                // up labels in vertexEdgeTypeMapper.
                                case "VertexKey":

                                    builder.setValueVid(get_vid(entryValue));

                                    break;
                                case "EdgeKey":

                                    builder.setValueEid(get_eid(entryValue));

                                    break;
                                case "Edge":
                                    builder.setValueEdge(get_edge(entryValue));

                                    break;
                                case "Path":
                                    builder.setValuePath(get_path(entryValue));

                                    break;
                                case "PathWithProperty":
                                    builder.setValuePathWithProperty(get_path_with_propmsg(entryValue));

                                    break;
                                // Json and Blob store the text from entryValue.toString().
                                case "Json":
                                    builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                                    break;
                                case "Blob":
                                    builder.setValueStr(ByteString.copyFrom(entryValue.toString().getBytes()));
                                    break;
                                // Needs at least 16 bytes, or indexing throws. Groups of 4, 2, 2,
                                // 2 and 6 bytes give the 8-4-4-4-12 hex form, and %02x prints a
                                // byte's unsigned value, so -1 prints ff.
                                case "Uuid":
                                    byte[] data = entryValue.asBinaryValue().asByteArray();
                                    StringBuilder sb = new StringBuilder();
                                    int idx = 0;
                                    for (; idx < 4; ++idx) {
                                        sb.append(String.format("%02x", data[idx]));
                                    }
                                    sb.append('-');
                                    for (; idx < 6; ++idx) {
                                        sb.append(String.format("%02x", data[idx]));
                                    }
                                    sb.append('-');
                                    for (; idx < 8; ++idx) {
                                        sb.append(String.format("%02x", data[idx]));
                                    }
                                    sb.append('-');
                                    for (; idx < 10; ++idx) {
                                        sb.append(String.format("%02x", data[idx]));
                                    }
                                    sb.append('-');
                                    for (; idx < 16; ++idx) {
                                        sb.append(String.format("%02x", data[idx]));
                                    }
                                    builder.setValueStr(ByteString.copyFrom(sb.toString().getBytes()));
                                    break;
                                case "Text":
                                case "String":
                                    builder.setValueStr(ByteString.copyFrom(entryValue.asStringValue().asByteArray()));
                                    break;
                                case "Vertex":
                                    builder.setValueVertex(get_vertex(entryValue));
                                    break;
                                // Kept as its decimal text.
                                case "BigDecimal":
                                    builder.setValueStr(ByteString.copyFrom(entryValue.asStringValue().asByteArray()));
                                    break;
                                // An unknown tag is printed and leaves its field unset.
                                default:
                                    System.out.println("invalid map key type ==> " + entryKey.asStringValue().toString());
                                    break;
                            }
                        });

                        break;
                    // Other msgpack types, such as nil, are printed and give an empty ValueMsg.
                    default:
                        System.out.println("invalid valid type ==> " + v.getValueType());
                        break;
                }
                return builder.build();
    }

    /**
     * Keeps the raw integer as the id; PolarsDecoder derives the type id from it, and the label is
     * taken from the VERTEX side.
     */
    public Common.VidMsg get_vid(Value v) {
        Common.VidMsg.Builder vid_builder = Common.VidMsg.newBuilder();
            long vid = v.asIntegerValue().asLong();
            vid_builder.setIdInt(vid);
            long type_id = PolarsDecoder.getTypeIdFromVid(vid);
            vid_builder.setLabel(vertexEdgeTypeMapper.get(ResourceType.VERTEX, type_id));
        return vid_builder.build();
    }


    /**
     * The edge key is an array of source vid, destination vid and a packed long. PolarsDecoder
     * splits the packed long into the edge type id and a timestamp, and the label is taken from
     * the EDGE side.
     */
    public Common.EidMsg get_eid(Value v) {
        Common.EidMsg.Builder eid_builder = Common.EidMsg.newBuilder();

            List<Value> eid = v.asArrayValue().list();
            eid_builder.setSrcVid(get_vid(eid.get(0)));
            eid_builder.setDstVid(get_vid(eid.get(1)));
            long encodedData = eid.get(2).asIntegerValue().asLong();
            long type_id = PolarsDecoder.extractTypeId(encodedData);
            long ts = PolarsDecoder.extractTs(encodedData);
            eid_builder.setLabel(vertexEdgeTypeMapper.get(ResourceType.EDGE, type_id ));
            eid_builder.setTs(ts);

        return eid_builder.build();
    }

    /**
     * A vertex is [vid, properties]. Properties are decoded with false, so only map-tagged ones
     * are set, and they are added in order.
     */
    public Common.VertexMsg get_vertex(Value v) {
        Common.VertexMsg.Builder vertex_builder = Common.VertexMsg.newBuilder();

            Value vid = v.asArrayValue().list().get(0);
            vertex_builder.setVid(get_vid(vid));

            List<Value> props = v.asArrayValue().list().get(1).asArrayValue().list();
            for (int index = 0; index < props.size(); index++) {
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
            for (int index = 0; index < props.size(); index++) {
                Common.ValueMsg prop_value = get_value(props.get(index), false);
                edge_builder.addProperties(prop_value);
            }

        return edge_builder.build();
    }


    /**
     * A path is [start vid, hops], where each hop is [edge key, destination vid]. Example: A -e1->
     * B -e2-> C gives src A and two sub-paths, (e1,B) and (e2,C).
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
     * Reads [path, properties]; the properties are decoded as one array, then copied into the
     * message.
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
     * Header bytes are read as UTF-8 into the live column_names, so these records, and any earlier
     * ones built on that field, report this header.
     */
    public void addDataSet(Common.DataSetMsg res) {
        List<Common.ArrayMsg> dbrows = res.getRowList();
        List<ByteString> headers = res.getHeaderList().asByteStringList();
        column_names.clear();
        headers.forEach(item ->{
            column_names.add(item.toStringUtf8());
        });
        for (Common.ArrayMsg row : dbrows) {
            resultQueue.add(new InternalRecord(column_names, row, vertexEdgeTypeMapper));
        }

    }

    @Override
    public List<String> keys() {
        // This returns the live list; each later batch's header replaces its contents.
        return this.column_names;
    }
    
    /**
     * May block: it peeks one record from the queue into the iterator, waiting for one when none
     * is queued yet.
     */
    @Override
    public synchronized boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public GraphRecord next() {
        // Returns null rather than throwing once no record is left.
        if (iterator.hasNext()){
            return this.iterator.next();
        }
        return null;
    }

    /**
     * Takes the next record without checking that it is the only one, and returns null when none
     * is left.
     */
    @Override
    public GraphRecord single() {
        if (this.hasNext()) {
            return this.next();
        }
        return null;
    }

    @Override
    public List<GraphRecord> list() {
        return this.all();
    }

    /**
     * True once the read-complete future is done.
     */
    public boolean allItemsAvailable() {
        return this.readCompleted.isDone();
    }

    /**
     * Completes on the executor with the same outcome as readCompleted.
     */
    public CompletableFuture<Void> allItemsAvailableAsync() {
        return this.readCompleted.whenCompleteAsync((s, t) -> {
        }, executor);
    }

    /**
     * Ends the read by passing an empty map to the queue.
     */
    public void markCompleted() {
        this.resultQueue.markComplete(new HashMap<>());
    }

    public void markError(Throwable error) {
        this.resultQueue.markError(error);
    }

    /**
     * Counts queued records only; a record already peeked by the iterator is not included.
     */
    public int getAvailableItemCount() {
        return this.resultQueue.size();
    }

    /**
     * Waits for some(1); an empty list is taken as the end and gives null.
     */
    public GraphRecord one(){
        List<GraphRecord> results = this.some(1).join();
        assert results.size() <= 1;
        return results.size() == 1 ? results.get(0) : null;
    }

    public CompletableFuture<List<GraphRecord>> some(int items) {
        return this.resultQueue.await(items);
    }

    /**
     * Nothing is drained until readCompleted finishes, and then all queued records are drained on
     * the executor, whereas all() takes records while reading goes on.
     */
    public CompletableFuture<List<GraphRecord>> getAll() {
        return this.readCompleted.thenApplyAsync(unusedInput -> {
            List<GraphRecord> list = new ArrayList<>();
            this.resultQueue.drainTo(list);
            return list;
        }, executor);
    }

    public List<GraphRecord> all() {
        // Takes records while reading goes on, so a result larger than the queue limit doesn't
        // hold up the reading that fills it.
        List<GraphRecord> list = new ArrayList<>();
        List<GraphRecord> some;
        while (!(some = this.some(Integer.MAX_VALUE).join()).isEmpty()) {
            list.addAll(some);
        }
        return list;
    }

    @Override
    public Stream<GraphRecord> stream() {
        // The stream is sequential. Its new iterator draws from the same queue as next and all, so
        // each record reaches only one of them.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(), Spliterator.IMMUTABLE | Spliterator.SIZED), /* parallel */ false);
    }

    @Override
    public Iterator<GraphRecord> iterator() {
        return new Iterator<GraphRecord>() {

            /** Not yet returned peeked record. */
            private GraphRecord nextOne = null;

            // A record peeked here is held in nextOne and is no longer in the queue.
            @Override
            public boolean hasNext() {
                // Get one record from stream if consumer requested.
                if (null == nextOne) {
                    nextOne = ResultSet.this.one();
                }
                return nextOne != null;
            }

            @Override
            public GraphRecord next() {
                // nextOne is cleared after each return, so the next call fetches a new record.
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
     * Shows the queue and the type mapper; the column names are not included.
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
