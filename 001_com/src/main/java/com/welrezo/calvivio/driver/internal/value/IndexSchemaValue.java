/*
 * Copies one index's scalar fields from a gRPC IndexSchemaMsg and converts each nested property
 * message into an IndexPropertyValue. Its plain object is itself, and text, equality and hash all
 * derive from one fastjson2 serialization, so comparison covers exactly what that text contains.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema of one index, with its properties in the message's order.
 */
public class IndexSchemaValue extends ValueAdapter {
    @JsonProperty("index_id")
    private final int indexId;
    @JsonProperty("index_name")
    private final String indexName;
    @JsonProperty("index_type")
    private final String indexType;
    @JsonProperty("graph_id")
    private final int graphId;
    @JsonProperty("properties")
    private final List<IndexPropertyValue> properties;
    @JsonProperty("status")
    private final String status;
    @JsonProperty("type_id")
    private final int typeId;
    @JsonProperty("unique")
    private final boolean unique;
    @JsonProperty("version")
    private final int version;
    @JsonProperty("is_fulltext")
    private final boolean isFulltext;

    public IndexSchemaValue(Common.IndexSchemaMsg msg) {
        this.indexId = msg.getIndexId();
        this.indexName = msg.getIndexName();
        this.indexType = msg.getIndexType();
        this.graphId = msg.getGraphId();
        // Built fresh and filled in message order, so position i matches the message's i-th
        // property and an empty repeated field gives an empty list.
        this.properties = new ArrayList<>();
        for (Common.IndexPropertyMsg item : msg.getPropertiesList()) {
            properties.add(new IndexPropertyValue(item));
        }
        this.status = msg.getStatus();
        this.typeId = msg.getTypeId();
        this.unique = msg.getUnique();
        this.version = msg.getVersion();
        this.isFulltext = msg.getIsFulltext();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.INDEX_SCHEMA();
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only an IndexSchemaValue with identical fastjson2 text, so property order
        // counts; both objects are serialized on every call.
        return obj instanceof IndexSchemaValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals uses, keeping equal schemas on equal hashes.
        return toString().hashCode();
    }

    @Override
    public boolean hasIndexSchema() {
        return true;
    }

    @Override
    public IndexSchemaValue asIndexSchema() {
        return this;
    }

    @Override
    public String toString() {
        // Shared by equals, hashCode and asString, so altering it alters identity.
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
