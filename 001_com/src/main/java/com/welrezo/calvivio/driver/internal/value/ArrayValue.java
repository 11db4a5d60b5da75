/*
 * Wraps a mutable List of driver values that is built empty, taken from the caller, or converted
 * element by element from a gRPC ArrayMsg. Indexing, size and iteration read straight through to
 * that list, asList maps each element with a supplied function, and text, equality and hash are
 * all derived from the list's contents.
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
import java.util.function.Function;

/**
 * An ordered list of values. Its text is the JSON array of the elements' plain objects, e.g.
 * [1,2,3] or ["a","b"].
 */
public class ArrayValue extends ValueAdapter {
    /**
     * Backing list for every accessor; the no-argument and ArrayMsg constructors make a fresh
     * ArrayList, while the list constructor shares the caller's.
     */
    @JsonProperty("values")
    private final List<Value> values;

    public ArrayValue() {
        this.values = new ArrayList<>();
    }

    /**
     * The list is kept as given, not copied.
     */
    public ArrayValue(List<Value> values) {
        this.values = values;
    }

    public ArrayValue(Common.ArrayMsg arrayMsg, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        this.values = new ArrayList<>();
        for (Common.ValueMsg valueMsg : arrayMsg.getValueList()) {
            // Elements are converted in message order with the same mapper, so index i here
            // matches index i of the message.
            values.add(ValueConverter.getDriverValueFromGrpcValue(valueMsg, vertexEdgeTypeMapper));
        }
    }

    public void addValue(Value value) {
        values.add(value);
    }

    public List<Value> getValues() {
        // Returns the backing list itself, so changes made through it alter this value's size,
        // equality and hash.
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.ARRAY();
    }

    @Override
    public boolean hasArray() {
        return true;
    }

    @Override
    public ArrayValue asArray() {
        return this;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Value get(int index) {
        return values.get(index);
    }

    @Override
    public Iterable<Value> values() {
        return values;
    }

    @Override
    public <T> List<T> asList(Function<Value, T> mapFunction) {
        // Builds a new list in element order; an empty array yields an empty list and mapFunction
        // is never called.
        List<T> list = new ArrayList<>();
        for (Value value : values) {
            list.add(mapFunction.apply(value));
        }
        return list;
    }

    @Override
    public String asString() {
        // fastjson2 writes the plain-object list, so an empty array gives [].
        return JSON.toJSONString(asList());
    }

    /**
     * The elements' plain objects, so nested arrays become nested lists.
     */
    @Override
    public Object asObject() {
        return asList();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArrayValue)) {
            return false;
        }
        // Compares element by element in order, so [1,2] and [2,1] differ; hashCode uses the same
        // list, so equal arrays hash alike.
        return values.equals(((ArrayValue) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
