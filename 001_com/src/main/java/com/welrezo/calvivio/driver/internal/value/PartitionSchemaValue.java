/*
 * Wraps a protobuf partition schema message as a driver value of the partition-schema type. The
 * constructor copies the method and column once. Equality, hashing, toString and asString all go
 * through the fastjson2 text of the object, and asObject hands back the wrapper itself.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

/**
 * How a vertex or edge type is partitioned: the method and the column it applies to.
 */
public class PartitionSchemaValue extends ValueAdapter {
    @JsonProperty("method")
    private final String method;
    @JsonProperty("column")
    private final String column;

    /**
     * Both strings are read from the message at construction, so later changes to the message do
     * not reach this value.
     */
    public PartitionSchemaValue(Common.PartitionSchemaMsg msg) {
        this.method = msg.getMethod();
        this.column = msg.getColumn();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.PARTITION_SCHEMA();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the serialized text rather than the fields, and hashCode hashes that same text,
        // so equal values always give equal hashes. Each call serializes both sides again.
        return obj instanceof PartitionSchemaValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean hasPartitionSchema() {
        return true;
    }

    @Override
    public PartitionSchemaValue asPartitionSchema() {
        // Returns this same instance. The base class throws here for every other kind.
        return this;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String asString() {
        return this.toString();
    }

    @Override
    public Object asObject() {
        return this;
    }
}
