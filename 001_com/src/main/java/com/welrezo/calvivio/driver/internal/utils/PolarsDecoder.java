/*
 * Turns Apache Arrow column vectors into lists of driver Value objects, one entry per row, with
 * null slots mapped to NullValue.NULL. extractValuesFromFieldVector dispatches on the vector's
 * physical Arrow type, and the requested driver Type then chooses how that column is read, for
 * example a BIGINT as a microsecond date, a long or a vertex key. Struct and large-list columns
 * decode their children first, then zip or slice those flattened child lists row by row. Text and
 * binary cells may hold JSON literals whose single key is a value tag, parsed recursively by
 * extractValueFromLiteralString and extractValueByTypeFromString. Vertex ids and packed edge
 * timestamps are split with the bit-layout constants, and each type id is turned into a label
 * through the VertexEdgeTypeMapper passed down every call.
 */
package com.welrezo.calvivio.driver.internal.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.ResourceType;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.BigDecimalValue;
import com.welrezo.calvivio.driver.internal.value.BooleanValue;
import com.welrezo.calvivio.driver.internal.value.ByteValue;
import com.welrezo.calvivio.driver.internal.value.DateTimeValue;
import com.welrezo.calvivio.driver.internal.value.DateValue;
import com.welrezo.calvivio.driver.internal.value.DoubleValue;
import com.welrezo.calvivio.driver.internal.value.EdgeValue;
import com.welrezo.calvivio.driver.internal.value.EidValue;
import com.welrezo.calvivio.driver.internal.value.FloatValue;
import com.welrezo.calvivio.driver.internal.value.IntegerValue;
import com.welrezo.calvivio.driver.internal.value.LongValue;
import com.welrezo.calvivio.driver.internal.value.NullValue;
import com.welrezo.calvivio.driver.internal.value.PathValue;
import com.welrezo.calvivio.driver.internal.value.PathWithPropertyValue;
import com.welrezo.calvivio.driver.internal.value.StringValue;
import com.welrezo.calvivio.driver.internal.value.SubPathValue;
import com.welrezo.calvivio.driver.internal.value.TimeStampValue;
import com.welrezo.calvivio.driver.internal.value.TimeValue;
import com.welrezo.calvivio.driver.internal.value.UnsignedIntegerValue;
import com.welrezo.calvivio.driver.internal.value.UnsignedLongValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.welrezo.calvivio.driver.internal.value.VidValue;
import com.welrezo.calvivio.driver.types.Type;
import com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mil.nga.sf.Geometry;
import mil.nga.sf.GeometryType;
import mil.nga.sf.Point;
import mil.nga.sf.wkb.GeometryReader;

import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.Decimal256Vector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float2Vector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.LargeVarBinaryVector;
import org.apache.arrow.vector.LargeVarCharVector;
import org.apache.arrow.vector.NullVector;
import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.UInt1Vector;
import org.apache.arrow.vector.UInt2Vector;
import org.apache.arrow.vector.UInt4Vector;
import org.apache.arrow.vector.UInt8Vector;
import org.apache.arrow.vector.complex.LargeListVector;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.types.Types;
import org.apache.arrow.vector.util.Text;

/**
 * All members are static. The only state is the bit-layout constants, which are non-final statics
 * read by every decoding path that handles vertex or edge keys.
 */
public class PolarsDecoder {
    // vertex
    static long TYPE_ID_BITS = 9;
    static long PARTITION_BITS = 5;
    static long DELTA_BITS = 29;
    static long SEQUENCE_BITS = 21;
    /**
     * A vertex id puts a 9-bit type id above 5 + 29 + 21 = 55 lower bits, so the type id occupies
     * bits 55..63. The mask comes from an int shift, which holds 1 << 9 = 512 exactly, giving 511.
     */
    static long TYPE_ID_SHIFT = (PARTITION_BITS + DELTA_BITS + SEQUENCE_BITS);
    static long TYPE_ID_MASK = (1 << TYPE_ID_BITS) - 1;

    // edge
    static long TS_SIGN_BITS = 1;
    static long TS_DIRECTION_BITS = 1;
    static long TS_UNIT_BITS = 1;
    static long TS_MS_TYPE_ID_BITS = 14;
    static long TS_MS_TS_BITS = 47;
    static long TS_US_TYPE_ID_BITS = 12;
    static long TS_US_TS_BITS = 49;
    /**
     * There are two timestamp layouts. The millisecond one keeps a 47-bit time and a 14-bit type
     * id, the microsecond one a 49-bit time and a 12-bit type id. Both sum to 61, so in either
     * layout the type id sits right below the unit bit.
     */
    static long TS_US_TYPE_ID_SHIFT = TS_US_TS_BITS;
    static long TS_MS_TYPE_ID_SHIFT = TS_MS_TS_BITS;
    /**
     * These shifts come from the millisecond layout: unit at 47 + 14 = 61, direction at 62, sign
     * at 63. They match the microsecond layout's positions because 49 + 12 is also 61.
     */
    static long TS_UNIT_SHIFT = (TS_MS_TYPE_ID_SHIFT + TS_MS_TYPE_ID_BITS);
    static long TS_DIRECTION_SHIFT = (TS_UNIT_SHIFT + TS_UNIT_BITS);
    static long TS_SIGN_SHIFT = (TS_DIRECTION_SHIFT + TS_DIRECTION_BITS);

    /**
     * The 1- to 14-bit masks are built with int shifts, which hold these widths exactly. The two
     * timestamp masks need 1L because 47 and 49 bits do not fit in an int.
     */
    static long TS_SIGN_MASK = (1 << TS_SIGN_BITS) - 1;
    static long TS_DIRECTION_MASK = (1 << TS_DIRECTION_BITS) - 1;
    static long TS_UNIT_MASK = (1 << TS_UNIT_BITS) - 1;
    static long TS_MS_TYPE_ID_MASK = (1 << TS_MS_TYPE_ID_BITS) - 1;
    static long TS_US_TYPE_ID_MASK = (1 << TS_US_TYPE_ID_BITS) - 1;
    static long TS_MS_TS_MASK = (1L << TS_MS_TS_BITS) - 1L;
    static long TS_US_TS_MASK = (1L << TS_US_TS_BITS) - 1L;

    /**
     * These are the values of the unit bit: 0 selects the millisecond layout and 1 the microsecond
     * layout.
     */
    static long TemporalUnitMS = 0;
    static long TemporalUnitUS = 1;

    /**
     * The arithmetic right shift also drags the sign bit down, but masking with 511 keeps only the
     * nine type-id bits. For example, vid = (3L << 55) | 42 gives 3.
     */
    public static long getTypeIdFromVid(long vid) {
        return (vid >> TYPE_ID_SHIFT) & TYPE_ID_MASK;
    }

    public static long extractTypeIdMs(long combinedTs){
        return (combinedTs >> TS_MS_TYPE_ID_SHIFT) & TS_MS_TYPE_ID_MASK;
    }

    public static long extractTypeIdUs(long combinedTs){
        return (combinedTs >> TS_US_TYPE_ID_SHIFT) & TS_US_TYPE_ID_MASK;
    }

    /**
     * The unit bit decides which layout is read. Example: c = (1L << 61) | (5L << 49) | 1000 has
     * unit 1, so (c >> 49) & 4095 gives 5, because the unit bit lands at bit 12 and is masked off.
     */
    public static long extractTypeId(long combinedTs){
        long unit = (combinedTs >> TS_UNIT_SHIFT) & TS_UNIT_MASK;
        if(unit == TemporalUnitUS){
            return extractTypeIdUs(combinedTs);
        }else{
            return extractTypeIdMs(combinedTs);
        }
    }

    /**
     * The sign is a separate bit (sign and magnitude), not two's complement. The low 49 bits hold
     * the magnitude and bit 63 negates it. Because >> 63 on a negative long yields -1, the & 1
     * mask still gives 1.
     */
    public static long extractTsUs(long combinedTs){
        long sign = (combinedTs >> TS_SIGN_SHIFT) & TS_SIGN_MASK;
        long ts = (combinedTs & TS_US_TS_MASK);
        if(sign == 1){
            ts = -1 * ts;
        }
        return ts;
    }

    /**
     * This works like the microsecond read, but the magnitude is the low 47 bits, which leaves out
     * the type-id bits from 47 up. For c = (2L << 47) | 500 the result is 500.
     */
    public static long extractTsMs(long combinedTs){
        long sign = (combinedTs >> TS_SIGN_SHIFT) & TS_SIGN_MASK;
        long ts = (combinedTs & TS_MS_TS_MASK);
        if (sign == 1){
            ts = -1 * ts;
        }
        return ts;
    }

    /**
     * Continuing the example at extractTypeId, c = (1L << 61) | (5L << 49) | 1000 returns 1000,
     * counted in the unit named by bit 61. The unit itself is not returned, so EidValue receives
     * only the number.
     */
    public static long extractTs(long combinedTs){
        long unit = (combinedTs >> TS_UNIT_SHIFT) & TS_UNIT_MASK;
        if(unit == TemporalUnitUS){
            return extractTsUs(combinedTs);
        }else{
            return extractTsMs(combinedTs);
        }
    }

    /**
     * Always throws. Callers in the dispatch switch use it for Arrow types that have no reader
     * here.
     */
    public static void throwUnimplementedException(Types.MinorType minorType){
        throw new RuntimeException(String.format("Unexpected %s exception", minorType));
    }

    /**
     * Recognizes a composite by its distinct child or key names: there must be exactly two unique
     * names, and they must form one of four fixed pairs. Duplicates collapse in the set, so
     * ["_vertex_key","_properties","_properties"] still maps to VERTEX. Any other set throws, with
     * the names listed in brackets.
     */
    private static Type guessTypeFromPropertyNames(List<String> propertyNames){
        Set<String> uniqNames = new HashSet<>(propertyNames);
        if( uniqNames.size() == 2 ) {
            if( uniqNames.contains("_vertex_key") && uniqNames.contains("_properties") ) {
                return InternalTypeSystem.TYPE_SYSTEM.VERTEX();
            }else if(uniqNames.contains("_edge_key") && uniqNames.contains("_properties")) {
                return InternalTypeSystem.TYPE_SYSTEM.EDGE();
            }else if(uniqNames.contains("source_vertex_id") && uniqNames.contains("sub_paths")) {
                return InternalTypeSystem.TYPE_SYSTEM.PATH();
            }else if(uniqNames.contains("path") && uniqNames.contains("properties")){
                return InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY();
            }
        }
        // The message is built from the original list, in its own order and with duplicates kept.
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for(String name : propertyNames){
            sb.append(name);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append(']');
        throw new RuntimeException("Can't determine types from propertyNames: " + sb );
    }

    /**
     * Decodes struct columns, where the caller's type says which composite the children form. Key
     * and path types zip parallel child columns by row index, so every child list must have at
     * least as many entries as the one that drives the loop, such as src_vertex_key for EDGE_KEY
     * or _path for PATH_WITH_PROPERTY.
     */
    private static List<Value> extractValuesFromStructVector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        StructVector structVector = (StructVector) fieldVector;

        // UNKNOWN is the type the composite readers pass for _properties. Because a struct with
        // that type throws here, a _properties column or its list elements must be a non-struct
        // kind.
        if (type == InternalTypeSystem.TYPE_SYSTEM.UNKNOWN()) {
            throw new RuntimeException("Unknow type exception: " + fieldVector);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()){
            throw new RuntimeException("Unknow VERTEX_KEY exception: " + fieldVector);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.EDGE_KEY()){
            // An edge key is three parallel integer children. Each row builds an EidValue from two
            // vertex ids and a packed timestamp, whose type id is looked up under
            // ResourceType.EDGE.
            List<Value> srcVertexValues = extractValuesFromFieldVector(structVector.getChild("src_vertex_key"),
                    InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
            List<Value> dstVertexValues = extractValuesFromFieldVector(structVector.getChild("dst_vertex_key"),
                    InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
            List<Value> tsValues = extractValuesFromFieldVector(structVector.getChild("combined_ts"),
                    InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
            // The row count comes from the source column, and the destination and timestamp lists
            // are indexed with the same i.
            int itemNum = srcVertexValues.size();
            for(int i=0;i<itemNum;i++){
                // Example: combined_ts = (5L << 47) | 250 has unit 0, so extractTypeId gives 5 and
                // extractTs gives 250, and the label is the mapper's edge entry for 5.
                long combinedTs = tsValues.get(i).asLong();
                VidValue sourceVidValue = getVidValueFromVid(srcVertexValues.get(i).asLong(), vertexEdgeTypeMapper);
                VidValue targetVidValue = getVidValueFromVid(dstVertexValues.get(i).asLong(), vertexEdgeTypeMapper);
                values.add(new EidValue(
                        sourceVidValue, targetVidValue,
                        vertexEdgeTypeMapper.get(ResourceType.EDGE, extractTypeId(combinedTs)),
                        extractTs(combinedTs)
                ));
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.SUB_PATH()){
            return extractSubPathsValuesFromStructVector(structVector, vertexEdgeTypeMapper);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.PATH()){
            return extractPathsValuesFromStructVector(structVector, vertexEdgeTypeMapper);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX()) {
            return extractVertexValuesFromStructVector(structVector, vertexEdgeTypeMapper);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.EDGE()){
            return extractEdgeValuesFromStructVector(structVector, vertexEdgeTypeMapper);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY()){
            // In struct form the children are named _path and _properties, while the JSON literal
            // form recognized by guessTypeFromPropertyNames uses path and properties.
            List<Value> pathValues = extractValuesFromFieldVector(structVector.getChild("_path"),
                    InternalTypeSystem.TYPE_SYSTEM.PATH(), vertexEdgeTypeMapper);
            List<Value> propertiesValues = extractValuesFromFieldVector(structVector.getChild("_properties"),
                    InternalTypeSystem.TYPE_SYSTEM.UNKNOWN(), vertexEdgeTypeMapper);
            for (int i = 0; i < pathValues.size(); i++) {
                // Each row's _properties entry is read through asArray, so that column must decode
                // to one ArrayValue per row, as a large-list column does.
                values.add(new PathWithPropertyValue(pathValues.get(i).asPath(),
                        propertiesValues.get(i).asArray().getValues()));
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.VECTOR()) {
            // A VECTOR struct carries no kind of its own, so the kind is inferred from its child
            // names. Only the vertex and edge layouts are accepted here, and unrecognized names
            // already throw inside the guess.
            Type innerType = guessTypeFromPropertyNames(structVector.getChildFieldNames());
            if(innerType == InternalTypeSystem.TYPE_SYSTEM.VERTEX()) {
                return extractVertexValuesFromStructVector(structVector, vertexEdgeTypeMapper);
            }else if(innerType == InternalTypeSystem.TYPE_SYSTEM.EDGE()) {
                return extractEdgeValuesFromStructVector(structVector, vertexEdgeTypeMapper);
            }else{
                throw new RuntimeException("Unhandled type from VECTOR/" + innerType);
            }
        }else{
            throw new RuntimeException("unhandled type:" + type);
        }

        return values;
    }

    /**
     * Zips _edge_key, decoded as EDGE_KEY into EidValues, with the per-row _properties arrays.
     * Property names come from the mapper by the edge's label, and names and values pair by
     * position.
     */
    private static List<Value> extractEdgeValuesFromStructVector(StructVector structVector,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        List<Value> edgeIdValues = extractValuesFromFieldVector(structVector.getChild("_edge_key"),
                InternalTypeSystem.TYPE_SYSTEM.EDGE_KEY(), vertexEdgeTypeMapper);
        List<Value> propertiesValues = extractValuesFromFieldVector(structVector.getChild("_properties"),
                InternalTypeSystem.TYPE_SYSTEM.UNKNOWN(), vertexEdgeTypeMapper);
        for(int i=0;i<edgeIdValues.size();i++){
            EidValue edgeIdValue = edgeIdValues.get(i).asEid();
            List<String> propertieNames = vertexEdgeTypeMapper.getProperties(
                    ResourceType.EDGE, edgeIdValue.getLabel());
            List<Value> properties = propertiesValues.get(i).asArray().getValues();
            values.add(new EdgeValue(edgeIdValue, propertieNames, properties));
        }
        return values;
    }

    /**
     * Vertex counterpart of the edge reader: _vertex_key rows become VidValues through the integer
     * readers' VERTEX_KEY branch, and property names are looked up under ResourceType.VERTEX by
     * each vid's label.
     */
    private static List<Value> extractVertexValuesFromStructVector(StructVector structVector,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        List<Value> vidValues = extractValuesFromFieldVector(structVector.getChild("_vertex_key"),
                InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY(), vertexEdgeTypeMapper);
        List<Value> propertiesValues = extractValuesFromFieldVector(structVector.getChild("_properties"),
                InternalTypeSystem.TYPE_SYSTEM.UNKNOWN(), vertexEdgeTypeMapper);
        for(int i=0;i<vidValues.size();i++){
            VidValue vidValue = vidValues.get(i).asVid();
            List<String> propertieNames = vertexEdgeTypeMapper.getProperties(
                    ResourceType.VERTEX, vidValue.getLabel());
            List<Value> properties = propertiesValues.get(i).asArray().getValues();
            values.add(new VertexValue(vidValue, propertieNames, properties));
        }
        return values;
    }

    /**
     * Builds one SubPathValue per row from four parallel children: the three edge-key parts plus
     * dst_vid, which is decoded separately from dst_vertex_key as the vertex this step reaches.
     */
    private static List<Value> extractSubPathsValuesFromStructVector(StructVector structVector,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        List<Value> srcVertexs = extractValuesFromFieldVector(structVector.getChild("src_vertex_key"),
                InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
        List<Value> dstVertexs = extractValuesFromFieldVector(structVector.getChild("dst_vertex_key"),
                InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
        List<Value> tss = extractValuesFromFieldVector(structVector.getChild("combined_ts"),
                InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
        List<Value> dst_vids = extractValuesFromFieldVector(structVector.getChild("dst_vid"),
                InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
        // All four lists are indexed by the same row, with the count taken from src_vertex_key.
        int values_num = srcVertexs.size();
        for(int i=0;i<values_num;i++){
            long combinedTs = tss.get(i).asLong();
            VidValue sourceVidValue = getVidValueFromVid(srcVertexs.get(i).asLong(), vertexEdgeTypeMapper);
            VidValue targetVidValue = getVidValueFromVid(dstVertexs.get(i).asLong(), vertexEdgeTypeMapper);
            values.add(new SubPathValue(
                new EidValue(
                        sourceVidValue,
                        targetVidValue,
                        vertexEdgeTypeMapper.get(ResourceType.EDGE, extractTypeId(combinedTs)),
                        extractTs(combinedTs)
                ),
                getVidValueFromVid(dst_vids.get(i).asLong(), vertexEdgeTypeMapper)
            ));
        }
        return values;
    }

    /**
     * Each path row pairs a start vertex with one row of sub_paths. The large-list reader decodes
     * every step struct once and slices the steps per row, so each entry read here is an
     * ArrayValue of SubPathValues in order.
     */
    private static List<Value> extractPathsValuesFromStructVector(StructVector structVector,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        List<Value> srcVertexs = extractValuesFromFieldVector(structVector.getChild("source_vertex_id"),
                InternalTypeSystem.TYPE_SYSTEM.LONG(), vertexEdgeTypeMapper);
        // Passing SUB_PATH carries through the list reader to its element struct, which then
        // reaches extractSubPathsValuesFromStructVector.
        List<Value> sub_paths_values = extractValuesFromFieldVector(structVector.getChild("sub_paths"),
                InternalTypeSystem.TYPE_SYSTEM.SUB_PATH(), vertexEdgeTypeMapper);
        for(int i=0;i<srcVertexs.size();i++){
            List<SubPathValue> sub_path_values = new ArrayList<>();
            for(Value v : sub_paths_values.get(i).asArray().values()){
                sub_path_values.add(v.asSubPath());
            }
            values.add(new PathValue(
                    getVidValueFromVid(srcVertexs.get(i).asLong(),vertexEdgeTypeMapper),
                    sub_path_values
            ));
        }
        return values;
    }

    /**
     * Entry point. It dispatches on the vector's physical Arrow type, and the driver Type is only
     * a hint used by the readers that take one; the others ignore it. A minor type not listed in
     * the switch yields an empty list, not an error.
     */
    public static List<Value> extractValuesFromFieldVector(FieldVector fieldVector, Type type, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();

        Types.MinorType minorType = fieldVector.getMinorType();
        switch (minorType) {
            case NULL: {
                return extractValuesFromNullVector(fieldVector);
            }
            case STRUCT: {
                return extractValuesFromStructVector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case TINYINT: {
                return extractValuesFromTinyIntVector(fieldVector);
            }
            case SMALLINT: {
                return extractValuesFromSmallIntVector(fieldVector);
            }
            case INT: {
                return extractValuesFromIntVector(fieldVector);
            }
            case BIGINT: {
                return extractValuesFromBigIntVector(fieldVector, type, vertexEdgeTypeMapper);
            }
            // Each unsupported case throws inside throwUnimplementedException, so control does not
            // fall through to the next case even though these blocks have no break or return.
            case DATEDAY: {
                throwUnimplementedException(minorType);
            }
            case DATEMILLI: {
                throwUnimplementedException(minorType);
            }
            case TIMESEC: {
                throwUnimplementedException(minorType);
            }
            case TIMEMILLI: {
                throwUnimplementedException(minorType);
            }
            case TIMEMICRO: {
                throwUnimplementedException(minorType);
            }
            case TIMENANO: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPSEC: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPMILLI: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPMICRO: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPNANO: {
                throwUnimplementedException(minorType);
            }
            case INTERVALDAY: {
                throwUnimplementedException(minorType);
            }
            case INTERVALMONTHDAYNANO: {
                throwUnimplementedException(minorType);
            }
            case DURATION: {
                throwUnimplementedException(minorType);
            }
            case INTERVALYEAR: {
                throwUnimplementedException(minorType);
            }
            case FLOAT2: {
                return extractValuesFromFloat2Vector(fieldVector, type);
            }
            case FLOAT4: {
                return extractValuesFromFloat4Vector(fieldVector, type);
            }
            case FLOAT8: {
                return extractValuesFromFloat8Vector(fieldVector, type);
            }
            case BIT: {
                return extractValuesFromBitVector(fieldVector);
            }
            case VARCHAR: {
                throwUnimplementedException(minorType);
            }
            case VIEWVARCHAR: {
                throwUnimplementedException(minorType);
            }
            case LARGEVARCHAR: {
                return extractValuesFromLargeVarcharVector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case LARGEVARBINARY: {
                return extractValuesFromLargeVarBinaryVector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case VARBINARY: {
                throwUnimplementedException(minorType);
            }
            case VIEWVARBINARY: {
                throwUnimplementedException(minorType);
            }
            case DECIMAL: {
                return extractValuesFromDecimalVector(fieldVector);
            }
            case DECIMAL256: {
                return extractValuesFromDecimal256Vector(fieldVector);
            }
            case FIXEDSIZEBINARY: {
                throwUnimplementedException(minorType);
            }
            case UINT1: {
                return extractValuesFromUInt1Vector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case UINT2: {
                return extractValuesFromUInt2Vector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case UINT4: {
                return extractValuesFromUInt4Vector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case UINT8: {
                return extractValuesFromUInt8Vector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case LIST: {
                throwUnimplementedException(minorType);
            }
            case LISTVIEW: {
                throwUnimplementedException(minorType);
            }
            case LARGELIST: {
                return extractValuesFromLargeListVector(fieldVector, type, vertexEdgeTypeMapper);
            }
            case FIXED_SIZE_LIST: {
                throwUnimplementedException(minorType);
            }
            case UNION: {
                throwUnimplementedException(minorType);
            }
            case DENSEUNION: {
                throwUnimplementedException(minorType);
            }
            case MAP: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPSECTZ: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPMILLITZ: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPMICROTZ: {
                throwUnimplementedException(minorType);
            }
            case TIMESTAMPNANOTZ: {
                throwUnimplementedException(minorType);
            }
            case EXTENSIONTYPE: {
                throwUnimplementedException(minorType);
            }
            default: {
                return values;
            }
        }
    }

    /**
     * Arrow large lists keep all elements in one flat child vector plus per-row offsets. The child
     * is decoded once, then each row takes the slice [start, end). For example, offsets 0,2,2,5
     * give rows of 2, 0 and 3 values. subList returns views over the flattened list, not copies.
     */
    public static List<Value> extractValuesFromLargeListVector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        // This is checked only when assertions are enabled; the reader relies on a single data
        // child.
        assert(fieldVector.getChildrenFromFields().size() == 1);

        List<Value> values = new ArrayList<>();
        FieldVector fv = fieldVector.getChildrenFromFields().get(0);
        LargeListVector largeListVector = (LargeListVector) fieldVector;
        // The list's own type is passed to the element column, for example SUB_PATH for a path's
        // sub_paths or UNKNOWN for _properties.
        List<Value> _values = extractValuesFromFieldVector(fv, type, vertexEdgeTypeMapper);
        // Large-list offsets are longs, and the int casts require fewer than 2^31 flattened
        // elements.
        for (int i = 0; i < largeListVector.getValueCount(); i++) {
            List<Value> arrayValues = _values.subList(
                    (int) largeListVector.getElementStartIndex(i),
                    (int) largeListVector.getElementEndIndex(i)
            );
            values.add(new ArrayValue(arrayValues));
        }
        return values;
    }

    /**
     * An Arrow null vector has no validity data and every slot is null, so the result is
     * getValueCount copies of NullValue.NULL.
     */
    public static List<Value> extractValuesFromNullVector(FieldVector fieldVector){
        List<Value> values = new ArrayList<>();
        NullVector vector = (NullVector) fieldVector;

        for (int i = 0; i < vector.getValueCount(); i++) {
            values.add(NullValue.NULL);
        }

        return values;
    }

    /**
     * Tiny, small and regular int columns all become IntegerValue through the decimal string of
     * the signed value; the driver Type is not consulted.
     */
    public static List<Value> extractValuesFromTinyIntVector(FieldVector fieldVector) {
        List<Value> values = new ArrayList<>();
        TinyIntVector vector = (TinyIntVector) fieldVector;
        for (int i = 0; i < vector.getValueCount(); i++) {
            if (!vector.isNull(i)) {
                values.add(new IntegerValue(String.valueOf(vector.get(i))));
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    public static List<Value> extractValuesFromSmallIntVector(FieldVector fieldVector) {
        List<Value> values = new ArrayList<>();
        SmallIntVector vector = (SmallIntVector) fieldVector;
        for (int i = 0; i < vector.getValueCount(); i++) {
            if (!vector.isNull(i)) {
                values.add(new IntegerValue(String.valueOf(vector.get(i))));
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    public static List<Value> extractValuesFromIntVector(FieldVector fieldVector) {
        List<Value> values = new ArrayList<>();
        IntVector vector = (IntVector) fieldVector;
        for (int i = 0; i < vector.getValueCount(); i++) {
            if (!vector.isNull(i)) {
                values.add(new IntegerValue(String.valueOf(vector.get(i))));
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    /**
     * A BIGINT column is read according to the requested type. Temporal types treat the value as
     * microseconds and divide by 1000 to get the milliseconds Date expects, so 1500000 becomes
     * Date(1500). VERTEX_KEY decodes a labeled vid, and any type not listed falls back to
     * IntegerValue.
     */
    public static List<Value> extractValuesFromBigIntVector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        BigIntVector vector = (BigIntVector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.DATETIME() || type == InternalTypeSystem.TYPE_SYSTEM.TIMESTAMP()) {
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    // Integer division truncates toward zero, so sub-millisecond parts are
                    // dropped, and for negative values this rounds up: -1500 becomes -1.
                    Date result = new Date(vector.getObject(i)/1000);
                    if(type == InternalTypeSystem.TYPE_SYSTEM.DATETIME()){
                        values.add(new DateTimeValue(result));
                    }else if(type == InternalTypeSystem.TYPE_SYSTEM.TIMESTAMP()){
                        values.add(new TimeStampValue(result));
                    }
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.DATE()){
            // DATE and TIME use the same microsecond-to-millisecond division and differ only in
            // the Value class they build.
            for (int i = 0; i < fieldVector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    Date result = new Date(vector.getObject(i)/1000);
                    values.add(new DateValue(result));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.TIME()){
            for (int i = 0; i < fieldVector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    Date result = new Date(vector.getObject(i)/1000);
                    values.add(new TimeValue(result));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.INTEGER()) {
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf(vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.LONG()) {
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(new LongValue(String.valueOf(vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_INTEGER()) {
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(new UnsignedIntegerValue(String.valueOf(vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_LONG()) {
            // Long.toUnsignedString reads the 64 bits as unsigned, so -1 prints as
            // 18446744073709551615; the other integer branches print the signed value.
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(new UnsignedLongValue(Long.toUnsignedString(vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()){
            // The vertex type id is taken from bits 55..63 of the raw value and resolved under
            // ResourceType.VERTEX.
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(getVidValueFromVid(vector.get(i), vertexEdgeTypeMapper));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else{
            for (int i = 0; i < vector.getValueCount(); i++) {
                if (!vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf(vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }

        return values;
    }

    /**
     * Binary columns dispatch on the requested type. UUID, BLOB or JSON, and GEOMETRY have
     * dedicated readers, and every other type is parsed as a literal by
     * extractValueFromLiteralString, so such bytes may carry tagged JSON.
     */
    public static List<Value> extractValuesFromLargeVarBinaryVector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        if(type == InternalTypeSystem.TYPE_SYSTEM.UUID()) {
            return extractUUIDValuesFromLargeVarBinaryVector(fieldVector);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.BLOB() || type == InternalTypeSystem.TYPE_SYSTEM.JSON()) {
            return extractBlobValuesFromLargeVarBinaryVector(fieldVector);
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.GEOMETRY()) {
            return extractGeoValuesFromLargeVarBinaryVector(fieldVector);
        }else {
            LargeVarBinaryVector largeVarBinaryVector = (LargeVarBinaryVector) fieldVector;
            for (int i = 0; i < largeVarBinaryVector.getValueCount(); i++) {
                if (!largeVarBinaryVector.isNull(i)) {
                    values.add(extractValueFromLiteralString(largeVarBinaryVector.get(i), type, vertexEdgeTypeMapper));
                } else {
                    values.add(NullValue.NULL);
                }
            }
            return values;
        }
    }

    /**
     * Bytes are decoded with the platform default charset. Each row is read as-is, and a null row
     * stays NULL.
     */
    public static List<Value> extractBlobValuesFromLargeVarBinaryVector(FieldVector fieldVector){
        LargeVarBinaryVector largeVarBinaryVector = (LargeVarBinaryVector) fieldVector;
        List<Value> results = new ArrayList<>();
        for(int i=0;i<largeVarBinaryVector.getValueCount();i++){
            if (!largeVarBinaryVector.isNull(i)) {
                results.add(new StringValue(new String(largeVarBinaryVector.get(i))));
            } else {
                results.add(NullValue.NULL);
            }
        }
        return results;
    }

    /**
     * Converts WKB geometries to GeoJSON-style text. Only Point and Polygon are supported; polygon
     * rings must be line strings. A null row stays NULL. Any failure is rethrown as one
     * RuntimeException that carries the raw bytes as text.
     */
    public static List<Value> extractGeoValuesFromLargeVarBinaryVector(FieldVector fieldVector){
        LargeVarBinaryVector largeVarBinaryVector = (LargeVarBinaryVector) fieldVector;
        List<Value> results = new ArrayList<>();
        // The counter advances only after a row is added, on both the null path and the success
        // path; a failed row throws out of the loop.
        for(int i=0;i<largeVarBinaryVector.getValueCount();) {
            byte[] bytes = largeVarBinaryVector.get(i);
            // get returns null for an unset slot, so this check takes the place of the isNull test
            // the other readers use.
            if (bytes == null) {
                results.add(NullValue.NULL);
                i++;
                continue;
            }
            try{
                // The mil.nga.sf WKB reader does the decoding, and bytes it cannot read throw into
                // the catch below.
                Geometry geometry = GeometryReader.readGeometry(bytes);
                StringBuilder sb = new StringBuilder();
                GeometryType geoType = geometry.getGeometryType();
                if(geometry.getGeometryType() == GeometryType.POINT){
                    mil.nga.sf.Point point = (mil.nga.sf.Point) geometry;
                    sb.append("{\"type\":\"Point\",\"coordinates\":[");
                    sb.append(point.getX());
                    sb.append(',');
                    sb.append(point.getY());
                    if(point.is3D()){
                        sb.append(',');
                        sb.append(point.getZ());
                    }
                    sb.append("]}");
                }else if (geoType == GeometryType.POLYGON){
                    // The polygon is read through its CurvePolygon supertype, so getRings yields
                    // general curves whose concrete kind is checked below.
                    mil.nga.sf.CurvePolygon curvePolygon = (mil.nga.sf.CurvePolygon) geometry;
                    sb.append("{\"type\":\"Polygon\",\"coordinates\":[");
                    List<mil.nga.sf.Curve> curves = curvePolygon.getRings();
                    for(mil.nga.sf.Curve curve : curves) {
                        sb.append('[');
                        boolean hasPoints = false;
                        // Only line-string rings are written. Any other ring kind throws, and the
                        // exception stops the whole column.
                        if(curve.getGeometryType() == GeometryType.LINESTRING){
                            mil.nga.sf.LineString lineString = (mil.nga.sf.LineString) curve;
                            for(Point p : lineString.getPoints()){
                                sb.append('[');
                                sb.append(p.getX());
                                sb.append(',');
                                sb.append(p.getY());
                                if(p.is3D()){
                                    sb.append(',');
                                    sb.append(p.getZ());
                                }
                                // Each point ends with a comma, which is removed after the last
                                // point; a ring with no points becomes []. Rings also end with
                                // "]," and the final comma is dropped after all rings are written.
                                // One ring of two points gives [[[x1,y1],[x2,y2]]].
                                sb.append("],");
                                hasPoints = true;
                            }
                            if(hasPoints){
                                sb.deleteCharAt(sb.length()-1);
                            }
                            sb.append("],");
                        }else{
                            throw new RuntimeException("Unexpecte geoType: " + curve.getGeometryType());
                        }
                    }
                    if(!curves.isEmpty()) {
                        sb.deleteCharAt(sb.length()-1);
                    }
                    sb.append("]}");
                }else{
                    throw new RuntimeException("Unexpecte geoType: " + geoType);
                }
                results.add(new StringValue(sb.toString()));
                i++;
            }catch(Exception exp){
                // The catch also receives the unsupported-type exceptions thrown above, so their
                // messages are replaced by this one; the bytes are shown as text in the default
                // charset.
                throw new RuntimeException("Failed to parse geometry data: " + new String(bytes));
            }
        }
        return results;
    }

    /**
     * Each non-null slot must hold at least 16 bytes. The formatted text is stored as its byte
     * encoding in a StringValue built from a ByteString.
     */
    private static List<Value> extractUUIDValuesFromLargeVarBinaryVector(FieldVector fieldVector) {
        List<Value> values = new ArrayList<>();
        LargeVarBinaryVector largeVarBinaryVector = (LargeVarBinaryVector) fieldVector;
        for (int i = 0; i < largeVarBinaryVector.getValueCount(); i++) {
            if (!largeVarBinaryVector.isNull(i)) {
                StringBuilder sb = getUUIDFromDataArray(largeVarBinaryVector.get(i));
                values.add(new StringValue(ByteString.copyFrom(sb.toString().getBytes())));
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    /**
     * Formats the first 16 bytes as lowercase hex in 8-4-4-4-12 groups, taken from 4, 2, 2, 2 and
     * 6 bytes. %02x on a Byte argument prints the unsigned two-digit form, so byte -1 gives ff.
     * Bytes after the 16th are ignored, and fewer than 16 throw ArrayIndexOutOfBoundsException.
     */
    private static StringBuilder getUUIDFromDataArray(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;

        for(idx=0;idx<4;idx++){
            sb.append(String.format("%02x", data[idx]));
        }
        sb.append('-');

        for(;idx<6;idx++){
            sb.append(String.format("%02x", data[idx]));
        }
        sb.append('-');

        for(;idx<8;idx++){
            sb.append(String.format("%02x", data[idx]));
        }
        sb.append('-');

        for(;idx<10;idx++){
            sb.append(String.format("%02x", data[idx]));
        }
        sb.append('-');

        for(;idx<16;idx++){
            sb.append(String.format("%02x", data[idx]));
        }

        return sb;
    }

    /**
     * Parses one text or binary cell. An empty cell, or the text None in any letter case, is NULL,
     * and a STRING request returns the raw text. Otherwise a leading [ is a JSON array whose
     * elements are parsed recursively with the same type, a leading { is a tagged object, and
     * anything else becomes a plain string.
     */
    private static Value extractValueFromLiteralString(byte[] literalValue, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper){
        if (literalValue.length == 0 || new String(literalValue).equalsIgnoreCase("None")) {
            return NullValue.NULL;
        } else {
            if (type == InternalTypeSystem.TYPE_SYSTEM.STRING()) {
                return new StringValue(new String(literalValue));
            }
            try{
                // Array elements are turned back into text with toString and parsed again, so each
                // element passes through the same empty/None, array and object checks.
                if (literalValue[0] == '[') {
                    JSONArray data = JSONArray.parseArray(new String(literalValue));
                    ArrayValue arrayValue = new ArrayValue();
                    for (int i = 0; i < data.size(); i++) {
                        arrayValue.addValue(extractValueFromLiteralString(data.get(i).toString().getBytes(), type, vertexEdgeTypeMapper));
                    }
                    return arrayValue;
                } else if (literalValue[0] == '{') {
                    // Key order from keySet is used as is. Only the count matters for the branches
                    // below, and the one-key case takes that single key.
                    JSONObject data = JSON.parseObject(new String(literalValue));
                    List<String> keys = new ArrayList<>(data.keySet());
                    // With one key, the key is the tag and its value is the payload. For example,
                    // {"Int64":42} gives LongValue("42") through extractValueByTypeFromString.
                    if(keys.size() == 1) {
                        String key = keys.get(0);
                        return extractValueByTypeFromString(key, data.get(key).toString(), vertexEdgeTypeMapper);
                    }else if(keys.size() == 2) {
                        Type typeInfo = guessTypeFromPropertyNames(keys);
                        if(typeInfo == InternalTypeSystem.TYPE_SYSTEM.PATH()){
                            return extractValueByTypeFromString("Path", new String(literalValue), vertexEdgeTypeMapper);
                        }else if(typeInfo == InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY()) {
                            return extractValueByTypeFromString("PathWithProp", new String(literalValue), vertexEdgeTypeMapper);
                        }else{
                            throw new RuntimeException("XXX Unexpected data: " + new String(literalValue));
                        }
                    }else{
                        throw new RuntimeException("When handle type:" + type + ", found unexpected data: " +
                                new String(literalValue));
                    }
                } else {
                    return new StringValue(new String(literalValue));
                }
            }catch(Exception e){
                e.printStackTrace();
                throw new RuntimeException("Exception when parseObject: " + new String(literalValue));
            }
        }
    }

    /**
     * Maps a tag to a Value built from its payload text. Temporal tags take microseconds and
     * divide by 1000, as the BIGINT reader does. Composite tags parse the payload as JSON and
     * recurse into Vid, Eid, Properties and so on, so an Edge payload nests an Eid that nests two
     * Vids. A tag not in the switch throws after it.
     */
    private static Value extractValueByTypeFromString(String type, String value, VertexEdgeTypeMapper vertexEdgeTypeMapper){
        switch (type) {
            case "Boolean": {
                return new BooleanValue(value);
            }
            case "Byte": {
                return new ByteValue(value);
            }
            case "Int32": {
                return new IntegerValue(value);
            }
            case "UInt32": {
                return new UnsignedIntegerValue(value);
            }
            case "Int64": {
                return new LongValue(value);
            }
            case "UInt64": {
                return new UnsignedLongValue(value);
            }
            case "DateTime": {
                return new DateTimeValue(new Date(Long.parseLong(value) / 1000));
            }
            case "Timestamp": {
                return new TimeStampValue(new Date(Long.parseLong(value) / 1000));
            }
            case "Date": {
                return new DateValue(new Date(Long.parseLong(value) / 1000));
            }
            case "Time": {
                return new TimeValue(new Date(Long.parseLong(value) / 1000));
            }
            case "Float": {
                return new FloatValue(Float.parseFloat(value));
            }
            case "Double": {
                return new DoubleValue(Double.parseDouble(value));
            }
            case "Geometry": {
                return new StringValue(value);
            }
            case "BigDecimal": {
                return new BigDecimalValue(new BigDecimal(value));
            }
            case "Json":
            case "Blob":
            case "Uuid":
            case "Text":
            case "String": {
                return new StringValue(value);
            }
            // Array tags take the text starting two characters after the first colon and drop the
            // last two characters. For {"v":[1,2]} the colon is at index 4 and substring(6, 9) is
            // 1,2. For {"v":[]} the guard 6 < 6 fails, so the array stays empty.
            case "ArrayInt32": {
                int subIdx = value.indexOf(':');
                ArrayValue arrayValue = new ArrayValue();
                if(subIdx > 0 && subIdx + 2 < value.length()-2) {
                    String arrStr = value.substring(subIdx + 2, value.length() - 2);
                    // Items are split only on commas, so each piece reaches the value constructor
                    // exactly as it appears, including any spaces.
                    String[] items = arrStr.split(",");
                    for (String item : items) {
                        arrayValue.addValue(new IntegerValue(item));
                    }
                }
                return arrayValue;
            }
            case "ArrayInt64": {
                int subIdx = value.indexOf(':');
                ArrayValue arrayValue = new ArrayValue();
                if(subIdx > 0 && subIdx + 2 < value.length()-2){
                    String arrStr = value.substring(subIdx + 2, value.length()-2);
                    String[] items = arrStr.split(",");
                    for(String item : items){
                        arrayValue.addValue(new LongValue(item));
                    }
                }
                return arrayValue;
            }
            case "ArrayF32": {
                int subIdx = value.indexOf(':');
                ArrayValue arrayValue = new ArrayValue();
                if(subIdx > 0 && subIdx + 2 < value.length()-2) {
                    String arrStr = value.substring(subIdx + 2, value.length() - 2);
                    String[] items = arrStr.split(",");
                    for (String item : items) {
                        arrayValue.addValue(new FloatValue(Float.parseFloat(item)));
                    }
                }
                return arrayValue;
            }
            case "ArrayF64":{
                int subIdx = value.indexOf(':');
                ArrayValue arrayValue = new ArrayValue();
                if(subIdx > 0 && subIdx + 2 < value.length()-2) {
                    String arrStr = value.substring(subIdx + 2, value.length() - 2);
                    String[] items = arrStr.split(",");
                    for (String item : items) {
                        arrayValue.addValue(new DoubleValue(Double.parseDouble(item)));
                    }
                }
                return arrayValue;
            }
            // Drops the first and last characters and splits the rest as described below. Example:
            // ["a,b","c"] leaves "a,b","c", whose quoted comma stays inside the item, giving a,b
            // and c; the quote characters themselves are not kept.
            case "ArrayString": {
                ArrayValue arrayValue = new ArrayValue();
                // An empty payload gives an empty array. A payload of only the two outer
                // characters, such as [], also gives one, because no trailing item is added for
                // empty content.
                if(value.isEmpty()) return arrayValue;

                String strArrContent = value.substring(1,value.length()-1);
                StringBuilder sb = new StringBuilder();
                boolean canUseCommaAsASeperator = true;

                // commas inside double quotes belong to the item; a backslash escapes the next char
                for(int strPosIdx=0;strPosIdx<strArrContent.length();strPosIdx++){
                    char c = strArrContent.charAt(strPosIdx);
                    if(c == ','){
                        if(canUseCommaAsASeperator){
                            arrayValue.addValue(new StringValue(sb.toString()));
                            sb = new StringBuilder();
                        }else{
                            sb.append(c);
                        }
                    }else if(c == '"'){
                        canUseCommaAsASeperator = !canUseCommaAsASeperator;
                    }else if(c == '\\'){
                        strPosIdx++;
                        sb.append(strArrContent.charAt(strPosIdx));
                    }else{
                        sb.append(c);
                    }
                }
                // The last item has no comma after it, so it is added here; the check stops []
                // from producing one empty string.
                if(!strArrContent.isEmpty()){
                    arrayValue.addValue(new StringValue(sb.toString()));
                }
                return arrayValue;
            }
            case "Vid": {
                return getVidValueFromVid(Long.parseLong(value), vertexEdgeTypeMapper);
            }
            // Elements are parsed as PROPERTY, not STRING, so tagged objects such as {"Int32":7}
            // become typed values while bare text stays a StringValue.
            case "Properties": {
                JSONArray data = JSONArray.parseArray(value);
                ArrayValue arrayValue = new ArrayValue();
                for (Object datum : data) {
                    arrayValue.addValue(extractValueFromLiteralString(
                            datum.toString().getBytes(), InternalTypeSystem.TYPE_SYSTEM.PROPERTY(), vertexEdgeTypeMapper));
                }
                return arrayValue;
            }
            // Expects the keys vid and properties. Property names come from the mapper by the
            // vertex label and pair with the values by position.
            case "Vertex": {
                JSONObject data = JSON.parseObject(value);
                VidValue vidValue = extractValueByTypeFromString("Vid", data.get("vid").toString(), vertexEdgeTypeMapper).asVid();
                ArrayValue properties = extractValueByTypeFromString("Properties", data.get("properties").toString(), vertexEdgeTypeMapper).asArray();
                List<String> propertyNames = vertexEdgeTypeMapper.getProperties(ResourceType.VERTEX, vidValue.getLabel());
                return new VertexValue(vidValue, propertyNames, properties.getValues());
            }
            // Both endpoints decode as vertex ids, and combined_ts is split into an edge type id
            // and a time exactly as for struct-based edge keys.
            case "Eid": {
                JSONObject data = JSON.parseObject(value);
                VidValue srcVid = extractValueByTypeFromString("Vid", data.get("src_vertex_key").toString(), vertexEdgeTypeMapper).asVid();
                VidValue dstVid = extractValueByTypeFromString("Vid", data.get("dst_vertex_key").toString(), vertexEdgeTypeMapper).asVid();
                long combinedTs = Long.parseLong(data.get("combined_ts").toString());
                return new EidValue(srcVid, dstVid,
                        vertexEdgeTypeMapper.get(ResourceType.EDGE, extractTypeId(combinedTs)),
                        extractTs(combinedTs));
            }
            case "Edge": {
                JSONObject data = JSON.parseObject(value);
                EidValue eidValue = extractValueByTypeFromString("Eid", data.get("edge_id").toString(), vertexEdgeTypeMapper).asEid();
                ArrayValue properties = extractValueByTypeFromString("Properties", data.get("properties").toString(), vertexEdgeTypeMapper).asArray();
                List<String> propertyNames = vertexEdgeTypeMapper.getProperties(ResourceType.EDGE, eidValue.getLabel());
                return new EdgeValue(eidValue, propertyNames, properties.getValues());
            }
            // A path is a start vertex plus an ordered JSON array of sub-path objects, each with
            // eid and dst_vid keys, decoded in array order.
            case "Path": {
                JSONObject data = JSON.parseObject(value);
                VidValue vidValue = extractValueByTypeFromString("Vid", data.get("source_vertex_id").toString(), vertexEdgeTypeMapper).asVid();
                List<SubPathValue> subPathValues = new ArrayList<>();
                for(Object jsonObject : JSON.parseArray(data.get("sub_paths").toString())){
                    subPathValues.add(extractValueByTypeFromString("SubPath", jsonObject.toString(), vertexEdgeTypeMapper).asSubPath());
                }
                return new PathValue(vidValue, subPathValues);
            }
            case "SubPath": {
                JSONObject data = JSON.parseObject(value);
                EidValue eidValue = extractValueByTypeFromString("Eid", data.get("eid").toString(), vertexEdgeTypeMapper).asEid();
                VidValue dstVidValue = extractValueByTypeFromString("Vid", data.get("dst_vid").toString(), vertexEdgeTypeMapper).asVid();
                return new SubPathValue(eidValue, dstVidValue);
            }
            // Reached from a tagged object, or from the two-key path/properties form that
            // extractValueFromLiteralString detects.
            case "PathWithProp": {
                JSONObject data = JSON.parseObject(value);
                PathValue pathValue = extractValueByTypeFromString("Path", data.get("path").toString(), vertexEdgeTypeMapper).asPath();
                ArrayValue properties = extractValueByTypeFromString("Properties", data.get("properties").toString(), vertexEdgeTypeMapper).asArray();
                return new PathWithPropertyValue(pathValue, properties.getValues());
            }
        }
        throw new RuntimeException("extractValueFromLiteralString Unknown type " + type);
    }

    /**
     * Each vertex id becomes a VidValue labeled with the mapper's VERTEX entry for bits 55..63 of
     * the id.
     */
    private static VidValue getVidValueFromVid(long vid, VertexEdgeTypeMapper vertexEdgeTypeMapper){
        return new VidValue(vid, vertexEdgeTypeMapper.get(ResourceType.VERTEX, getTypeIdFromVid(vid)));
    }

    /**
     * Walks the vector's value iterator, and a null Text marks a null slot. Each non-null cell
     * goes through literal parsing with the requested type, so a path type expects tagged or
     * two-key JSON text.
     */
    public static List<Value> extractValuesFromLargeVarcharVector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        LargeVarCharVector largeVarCharVector = (LargeVarCharVector) fieldVector;

        Iterator<Text> it = largeVarCharVector.getValueIterator();
        while (it.hasNext()) {
            Text t = it.next();
            if(t == null){
                values.add(NullValue.NULL);
            }else if(type == InternalTypeSystem.TYPE_SYSTEM.PATH() ||
                    type == InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY()) {
                values.add(extractValueFromLiteralString(t.getBytes(), type, vertexEdgeTypeMapper));
            }else {
                values.add(extractValueFromLiteralString(t.getBytes(), type, vertexEdgeTypeMapper));
            }
        }
        return values;
    }

    /**
     * A FLOAT request keeps single precision, and any other type widens to DoubleValue. The 16-bit
     * stored form is read through getValueAsFloat or getValueAsDouble.
     */
    public static List<Value> extractValuesFromFloat2Vector(FieldVector fieldVector, Type type){
        List<Value> values = new ArrayList<>();
        Float2Vector float2Vector = (Float2Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.FLOAT()) {
            for (int i = 0; i < float2Vector.getValueCount(); i++) {
                if (!float2Vector.isNull(i)) {
                    values.add(new FloatValue(float2Vector.getValueAsFloat(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else {
            for (int i = 0; i < float2Vector.getValueCount(); i++) {
                if (!float2Vector.isNull(i)) {
                    values.add(new DoubleValue(float2Vector.getValueAsDouble(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }


    /**
     * Any type other than FLOAT gives a DoubleValue from the widened float, so 0.1f becomes about
     * 0.10000000149 rather than 0.1.
     */
    public static List<Value> extractValuesFromFloat4Vector(FieldVector fieldVector, Type type){
        List<Value> values = new ArrayList<>();
        Float4Vector float4Vector = (Float4Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.FLOAT()) {
            for (int i = 0; i < float4Vector.getValueCount(); i++) {
                if (!float4Vector.isNull(i)) {
                    values.add(new FloatValue(float4Vector.get(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else {
            for (int i = 0; i < float4Vector.getValueCount(); i++) {
                if (!float4Vector.isNull(i)) {
                    values.add(new DoubleValue(float4Vector.get(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }

    /**
     * A FLOAT request narrows each double to float, which keeps about seven significant digits.
     */
    public static List<Value> extractValuesFromFloat8Vector(FieldVector fieldVector, Type type){
        List<Value> values = new ArrayList<>();
        Float8Vector float8Vector = (Float8Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.FLOAT()) {
            for (int i = 0; i < float8Vector.getValueCount(); i++) {
                if (!float8Vector.isNull(i)) {
                    values.add(new FloatValue((float) float8Vector.get(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else{
            for (int i = 0; i < float8Vector.getValueCount(); i++) {
                if (!float8Vector.isNull(i)) {
                    values.add(new DoubleValue(float8Vector.get(i)));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }

    /**
     * The BigDecimal is rebuilt from the Arrow value's string form, which keeps its scale; the
     * 256-bit reader below does the same.
     */
    public static List<Value> extractValuesFromDecimalVector(FieldVector fieldVector){
        List<Value> values = new ArrayList<>();
        DecimalVector decimalVector = (DecimalVector) fieldVector;
        for (int i = 0; i < decimalVector.getValueCount(); i++) {
            if (!decimalVector.isNull(i)) {
                values.add(
                        new BigDecimalValue(new BigDecimal(decimalVector.getObject(i).toString()))
                );
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    public static List<Value> extractValuesFromDecimal256Vector(FieldVector fieldVector){
        List<Value> values = new ArrayList<>();
        Decimal256Vector decimalVector = (Decimal256Vector) fieldVector;
        for (int i = 0; i < decimalVector.getValueCount(); i++) {
            if (!decimalVector.isNull(i)) {
                values.add(
                        new BigDecimalValue(new BigDecimal(decimalVector.getObject(i).toString()))
                );
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    public static List<Value> extractValuesFromBitVector(FieldVector fieldVector) {
        List<Value> values = new ArrayList<>();
        BitVector bitVector = (BitVector) fieldVector;
        for (int i = 0; i < bitVector.getValueCount(); i++) {
            if (!bitVector.isNull(i)) {
                // For a non-null slot, get returns 0 or 1, and only 1 maps to true.
                values.add(new BooleanValue(bitVector.get(i) == 1));
            } else {
                values.add(NullValue.NULL);
            }
        }
        return values;
    }

    /**
     * Unsigned 8-bit column. get returns a signed byte, so Byte.toUnsignedInt turns 0xFF (-1) into
     * 255 for vertex keys, LONG and the IntegerValue fallback.
     */
    public static List<Value> extractValuesFromUInt1Vector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        UInt1Vector uInt1Vector = (UInt1Vector) fieldVector;

        if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()) {
            for(int i=0;i<uInt1Vector.getValueCount();i++){
                if (!uInt1Vector.isNull(i)) {
                    values.add(getVidValueFromVid(Byte.toUnsignedInt(uInt1Vector.get(i)), vertexEdgeTypeMapper));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.BYTE()){
            for(int i=0;i<uInt1Vector.getValueCount();i++){
                if (!uInt1Vector.isNull(i)) {
                    // BYTE keeps the signed reading of get, so values of 128..255 appear negative
                    // there.
                    values.add(new ByteValue(String.valueOf(uInt1Vector.get(i))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        } else if(type == InternalTypeSystem.TYPE_SYSTEM.LONG()){
            for(int i=0;i<uInt1Vector.getValueCount();i++) {
                if (!uInt1Vector.isNull(i)) {
                    values.add(new LongValue(String.valueOf(Byte.toUnsignedInt(uInt1Vector.get(i)))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        } else{
            for(int i=0;i<uInt1Vector.getValueCount();i++){
                if (!uInt1Vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf(Byte.toUnsignedInt(uInt1Vector.get(i)))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }

    /**
     * UInt2Vector.get returns a char, which is unsigned, so the int cast already gives 0..65535.
     * In the vertex-key branch toUnsignedLong receives a non-negative int and keeps it unchanged.
     */
    public static List<Value> extractValuesFromUInt2Vector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        UInt2Vector uInt2Vector = (UInt2Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()) {
            for(int i=0;i<uInt2Vector.getValueCount();i++){
                if (!uInt2Vector.isNull(i)) {
                    values.add(getVidValueFromVid(Integer.toUnsignedLong(uInt2Vector.get(i)), vertexEdgeTypeMapper));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.LONG()){
            for(int i=0;i<uInt2Vector.getValueCount();i++) {
                if (!uInt2Vector.isNull(i)) {
                    values.add(new LongValue(String.valueOf((int) uInt2Vector.get(i))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        }else {
            for (int i = 0; i < uInt2Vector.getValueCount(); i++) {
                if (!uInt2Vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf((int) uInt2Vector.get(i))));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }

    /**
     * get returns a signed int. VERTEX_KEY and LONG widen it as unsigned, so 0xFFFFFFFF becomes
     * 4294967295, while the fallback prints the signed reading, -1.
     */
    public static List<Value> extractValuesFromUInt4Vector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        UInt4Vector uInt4Vector = (UInt4Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()) {
            for(int i=0;i<uInt4Vector.getValueCount();i++){
                if (!uInt4Vector.isNull(i)) {
                    values.add(
                            getVidValueFromVid(Integer.toUnsignedLong(uInt4Vector.get(i)), vertexEdgeTypeMapper)
                    );
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.LONG()){
            for(int i=0;i<uInt4Vector.getValueCount();i++){
                if (!uInt4Vector.isNull(i)) {
                    values.add(new LongValue(String.valueOf(Integer.toUnsignedLong(uInt4Vector.get(i)))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        } else{
            for(int i=0;i<uInt4Vector.getValueCount();i++){
                if (!uInt4Vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf(uInt4Vector.get(i))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }

    /**
     * get returns a signed long. LONG and the fallback print that signed value, so values from
     * 2^63 up appear negative. VERTEX_KEY passes the raw 64 bits on, and their top nine bits still
     * give the type id.
     */
    public static List<Value> extractValuesFromUInt8Vector(FieldVector fieldVector, Type type,
            VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        List<Value> values = new ArrayList<>();
        UInt8Vector uInt8Vector = (UInt8Vector) fieldVector;
        if(type == InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY()) {
            for(int i=0;i<uInt8Vector.getValueCount();i++){
                if (!uInt8Vector.isNull(i)) {
                    values.add(getVidValueFromVid(uInt8Vector.get(i), vertexEdgeTypeMapper));
                } else {
                    values.add(NullValue.NULL);
                }
            }
        }else if(type == InternalTypeSystem.TYPE_SYSTEM.LONG()){
            for(int i=0;i<uInt8Vector.getValueCount();i++){
                if (!uInt8Vector.isNull(i)) {
                    values.add(new LongValue(String.valueOf(uInt8Vector.get(i))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        }else {
            for(int i=0;i<uInt8Vector.getValueCount();i++){
                if (!uInt8Vector.isNull(i)) {
                    values.add(new IntegerValue(String.valueOf(uInt8Vector.get(i))));
                }else{
                    values.add(NullValue.NULL);
                }
            }
        }
        return values;
    }
}
