/*
 * Holds one row as two parallel lists, where the value at position i belongs to key i. A row is
 * built either by converting a gRPC message cell by cell through ValueConverter, or from lists
 * that are already built.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.utils.ValueConverter;

import common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * One result row. The keys list is the one the ResultSet holds, shared by all of its records.
 */
public class InternalRecord implements GraphRecord {
    private final List<String> keys;
    private final List<Value> values;

    /**
     * Cells are converted in message order, so value positions line up with the column order of
     * keys.
     */
    public InternalRecord(List<String> keys, Common.ArrayMsg row, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        this.keys = keys;
        this.values = new ArrayList<>();
        for (Common.ValueMsg valueMsg : row.getValueList()) {
            values.add(ValueConverter.getDriverValueFromGrpcValue(valueMsg, vertexEdgeTypeMapper));
        }
    }

    /**
     * Both lists are stored as given; callers must pass them with equal length and in matching
     * order, since nothing here checks that.
     */
    public InternalRecord(List<String> keys, List<Value> values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public List<String> keys() {
        return keys;
    }

    @Override
    public List<Value> values() {
        return values;
    }

    /**
     * Returns -1 for an unknown key.
     */
    @Override
    public int index(String key) {
        return keys.indexOf(key);
    }

    @Override
    public Value get(int index) {
        // A position outside 0 to size minus 1 throws IndexOutOfBoundsException; look a name up
        // with index(key) first.
        return values.get(index);
    }

    @Override
    public String toString() {
        return "InternalRecord{keys: " + keys + ", values: " + values + "}";
    }
}
