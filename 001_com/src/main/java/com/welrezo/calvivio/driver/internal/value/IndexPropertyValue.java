/*
 * Copies a property id, name and unique flag from a gRPC IndexPropertyMsg; its plain object is
 * itself, and text, equality and hash come from its fastjson2 serialization.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

/**
 * One property of an index.
 */
public class IndexPropertyValue extends ValueAdapter {
    @JsonProperty("property_id")
    private final int propertyId;
    @JsonProperty("property_name")
    private final String propertyName;
    @JsonProperty("unique")
    private final boolean unique;

    public IndexPropertyValue(Common.IndexPropertyMsg msg) {
        this.propertyId = msg.getPropertyId();
        this.propertyName = msg.getPropertyName();
        this.unique = msg.getUnique();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.INDEX_PROPERTY();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both objects serialize to the same fastjson2 text, so a field missing
        // from the text plays no part; both sides are serialized on every call.
        return obj instanceof IndexPropertyValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes that same text, so equal values hash alike.
        return toString().hashCode();
    }

    @Override
    public boolean hasIndexProperty() {
        return true;
    }

    @Override
    public IndexPropertyValue asIndexProperty() {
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
