/*
 * Turns one gRPC ValueMsg from the server into the driver's own Value object.
 * getDriverValueFromGrpcValue tests the message's has-methods in a fixed order and builds the
 * wrapper for the first field present. All four integer fields end up in Integer32Value or
 * Integer64Value. The composite kinds arrays, vertices, edges and paths with properties also
 * receive the VertexEdgeTypeMapper.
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
import com.welrezo.calvivio.driver.internal.value.Integer32Value;
import com.welrezo.calvivio.driver.internal.value.Integer64Value;
import com.welrezo.calvivio.driver.internal.value.NullValue;
import com.welrezo.calvivio.driver.internal.value.PathValue;
import com.welrezo.calvivio.driver.internal.value.PathWithPropertyValue;
import com.welrezo.calvivio.driver.internal.value.StringValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.welrezo.calvivio.driver.internal.value.VidValue;

import common.Common;

public class ValueConverter {

    /**
     * 将GRPC的ValueMsg转成客户端的Value对象，无法识别时返回NullValue.NULL。
     */
    public static Value getDriverValueFromGrpcValue(Common.ValueMsg value, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        // A null message fails with NullPointerException at this first has-call. If several fields
        // were present, the earliest test in this chain wins.
        if (value.hasValueBool()) {
            return new BooleanValue(value.getValueBool());
        } else if (value.hasValueStr()) {
            return new StringValue(value.getValueStr());
        } else if (value.hasValueFloat()) {
            return new FloatValue(value.getValueFloat());
        } else if (value.hasValueDouble()) {
            return new DoubleValue(value.getValueDouble());
        } else if (value.hasValueI32()) {
            // The signed 32-bit field is the only one that becomes an Integer32Value; the other
            // integer fields below all become Integer64Value.
            return new Integer32Value(value.getValueI32());
        } else if (value.hasValueI64()) {
            return new Integer64Value(value.getValueI64());
        } else if (value.hasValueU32()) {
            // Integer.toUnsignedLong reads the 32 bits as unsigned, e.g. an int of -1 becomes
            // 4294967295L, so the value keeps its size in the 64-bit wrapper.
            return new Integer64Value(Integer.toUnsignedLong(value.getValueU32()));
        } else if (value.hasValueU64()) {
            return new Integer64Value(value.getValueU64());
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
        }
        // Reached once every test above fails, e.g. for a message with none of these fields set.
        // It returns the shared constant, not a new object.
        return NullValue.NULL;
    }
}
