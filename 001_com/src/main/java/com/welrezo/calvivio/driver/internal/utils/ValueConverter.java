/*
 * Turns one gRPC ValueMsg from the server into the driver's own Value object.
 * getDriverValueFromGrpcValue tests the message's has-methods in a fixed order and builds the
 * wrapper for the first field it finds. The composite kinds arrays, vertices, edges and paths with
 * properties also receive the VertexEdgeTypeMapper. Each call builds a new wrapper, except in the
 * empty case, which returns a shared constant.
 */
package com.welrezo.calvivio.driver.internal.utils;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.BooleanValue;
import com.welrezo.calvivio.driver.internal.value.DoubleValue;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.EdgeValue;
import com.welrezo.calvivio.driver.internal.value.EidValue;
import com.welrezo.calvivio.driver.internal.value.FloatValue;
import com.welrezo.calvivio.driver.internal.value.GraphValue;
import com.welrezo.calvivio.driver.internal.value.IndexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.IntegerValue;
import com.welrezo.calvivio.driver.internal.value.LongValue;
import com.welrezo.calvivio.driver.internal.value.NullValue;
import com.welrezo.calvivio.driver.internal.value.PathValue;
import com.welrezo.calvivio.driver.internal.value.PathWithPropertyValue;
import com.welrezo.calvivio.driver.internal.value.StringValue;
import com.welrezo.calvivio.driver.internal.value.UnsignedIntegerValue;
import com.welrezo.calvivio.driver.internal.value.UnsignedLongValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.welrezo.calvivio.driver.internal.value.VidValue;

import common.Common;

public class ValueConverter {
    /**
     * value is not checked for null, so a null message fails with NullPointerException at the
     * first has-call. Scalars are tested before composite kinds, and if several fields were
     * present, the earliest test in this chain wins.
     */
    public static Value getDriverValueFromGrpcValue(Common.ValueMsg value, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        if (value.hasValueBool()) {
            return new BooleanValue(value.getValueBool());
        } else if (value.hasValueStr()) {
            return new StringValue(value.getValueStr());
        } else if (value.hasValueFloat()) {
            return new FloatValue(value.getValueFloat());
        } else if (value.hasValueDouble()) {
            return new DoubleValue(value.getValueDouble());
        } else if (value.hasValueI32()) {
            // The 32-bit integer is handed over as decimal text, e.g. -42 becomes "-42".
            return new IntegerValue(String.valueOf(value.getValueI32()));
        } else if (value.hasValueI64()) {
            return new LongValue(value.getValueI64());
        } else if (value.hasValueU32()) {
            // The protobuf u32 and u64 arrive as signed Java ints and longs, so they are written
            // as unsigned text, e.g. a u64 of 2^64-1 becomes "18446744073709551615".
            return new UnsignedIntegerValue(Integer.toUnsignedString(value.getValueU32()));
        } else if (value.hasValueU64()) {
            return new UnsignedLongValue(Long.toUnsignedString(value.getValueU64()));
        } else if (value.hasValueArray()) {
            // ArrayValue, VertexValue, EdgeValue and PathWithPropertyValue receive the mapper. The
            // VID, EID, plain path, schema and vertex-type-pair branches pass only their message.
            return new ArrayValue(value.getValueArray(), vertexEdgeTypeMapper);
        } else if (value.hasValueVid()) {
            return new VidValue(value.getValueVid());
        } else if (value.hasValueVertex()) {
            return new VertexValue(value.getValueVertex(), vertexEdgeTypeMapper);
        } else if (value.hasValueEdge()) {
            return new EdgeValue(value.getValueEdge(), vertexEdgeTypeMapper);
        } else if (value.hasValueEid()) {
            return new EidValue(value.getValueEid());
        } else if (value.hasValuePath()) {
            return new PathValue(value.getValuePath());
        } else if (value.hasValuePathWithProperty()) {
            return new PathWithPropertyValue(value.getValuePathWithProperty(), vertexEdgeTypeMapper);
        } else if (value.hasValueGraphSchema()) {
            return new GraphValue(value.getValueGraphSchema());
        } else if (value.hasValueVertexSchema()) {
            return new VertexSchemaValue(value.getValueVertexSchema());
        } else if (value.hasValueEdgeSchema()) {
            return new EdgeSchemaValue(value.getValueEdgeSchema());
        } else if (value.hasValueIndexSchema()) {
            return new IndexSchemaValue(value.getValueIndexSchema());
        } else if (value.hasValueVertexTypePair()) {
            return new VertexTypePairValue(value.getValueVertexTypePair());
        } else {
            // Reached when none of the tested fields is present, including an empty message. It
            // returns the shared NullValue.NULL constant rather than a new object.
            return NullValue.NULL;
        }
    }
}
