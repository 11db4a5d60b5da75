/*
 * Pairs a path with a list of converted property values and a list of property names. The protobuf
 * constructor builds the path through PathValue and converts each property message with
 * ValueConverter, using the mapper it is given. Both constructors start the names as an empty
 * list, and only setPropertyNames fills it. The text form is fastjson2 JSON of the whole object,
 * and hashCode hashes that text.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.internal.utils.ValueConverter;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.List;

public class PathWithPropertyValue extends ValueAdapter {

    @JsonProperty("path")
    private final PathValue path;
    @JsonProperty("propertyValues")
    List<Value> propertyValues;
    @JsonProperty("propertyNames")
    List<String> propertyNames;

    public PathWithPropertyValue(Common.PathWithProMsg msg, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        this.path = new PathValue(msg.getPath());
        this.propertyValues = new ArrayList<>();
        this.propertyNames = new ArrayList<>();
        // Values keep the message's order, and an empty property list in the message gives an
        // empty value list.
        for (Common.ValueMsg valueMsg: msg.getPropertiesList()) {
            // The mapper handed to the constructor is the one used for every property conversion.
            propertyValues.add(ValueConverter.getDriverValueFromGrpcValue(valueMsg, vertexEdgeTypeMapper));
        }
    }

    /**
     * Stores the given value list without copying it. The names list is a fresh empty list, so
     * pairing names with values waits for a later setPropertyNames call.
     */
    public PathWithPropertyValue(PathValue path, List<Value> propertyValues) {
        this.path = path;
        this.propertyValues = propertyValues;
        this.propertyNames = new ArrayList<>();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.PATH_WITH_PROPERTY();
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean hasPathWithProperty() {
        return true;
    }

    @Override
    public PathWithPropertyValue asPathWithProperty() {
        return this;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }

    public String asString() {
        return this.toString();
    }

    /**
     * Returns a new empty list rather than propertyValues; callers read the values through
     * getPropertyValues.
     */
    public Iterable<Value> values() {
        return new ArrayList();
    }

    public Object asObject() {
        return this;
    }

    public PathValue getPath() {
        return path;
    }

    public List<Value> getPropertyValues() {
        return propertyValues;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    @JsonProperty("propertyValues")
    public void setPropertyValues(List<Value> propertyValues) {
        this.propertyValues = propertyValues;
    }

    @JsonProperty("propertyNames")
    public void setPropertyNames(List<String> propertyNames) {
        this.propertyNames = propertyNames;
    }
}
