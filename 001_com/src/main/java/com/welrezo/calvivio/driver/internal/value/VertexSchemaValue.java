/*
 * Holds the definition of a vertex type as read from a protobuf schema message: ids, name,
 * versions, key settings, property and index definitions, and a partition schema. The constructor
 * copies the scalar fields straight from the message. It converts each property message into a
 * PropertyValue and each index message into an IndexSchemaValue, keeping message order. Every
 * field is final, so references do not change after construction. The text form is fastjson2 JSON
 * of the object, which asString returns and hashCode hashes.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class VertexSchemaValue extends ValueAdapter {

    /**
     * The getters sit above the fields they read, and those fields are assigned only in the
     * constructor below.
     */
    public int getGraphId() {
        return graphId;
    }

    public int getVertexTypeId() {
        return vertexTypeId;
    }

    public String getVertexTypeName() {
        return vertexTypeName;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public String getStatus() {
        return status;
    }

    public String getKeyType() {
        return keyType;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this schema's
     * properties even though the field is final.
     */
    public List<PropertyValue> getProperties() {
        return properties;
    }

    public PartitionSchemaValue getPartitionSchema() {
        return partitionSchema;
    }

    public boolean isRankable() {
        return rankable;
    }

    public String getComment() {
        return comment;
    }

    public List<IndexSchemaValue> getIndexes() {
        return indexes;
    }

    public VertexSchemaValue(Common.VertexSchemaMsg msg) {
        graphId = msg.getGraphId();
        vertexTypeId = msg.getVertexTypeId();
        vertexTypeName = msg.getVertexTypeName();
        schemaVersion = msg.getSchemaVersion();
        dataVersion = msg.getDataVersion();
        status = msg.getStatus();
        keyType = msg.getKeyType();
        keyLength = msg.getKeyLength();
        // Each property message becomes a PropertyValue, which also converts its own default value
        // when one is set. An empty list in the message yields an empty list here.
        this.properties = new ArrayList<>();
        for (Common.PropertyMsg propertyMsg : msg.getPropertiesList()) {
            properties.add(new PropertyValue(propertyMsg));
        }
        // The partition schema is converted even when the message leaves it unset, because the
        // protobuf getter then returns the default instance.
        this.partitionSchema = new PartitionSchemaValue(msg.getPartitionSchema());
        this.rankable = msg.getRankable();
        this.comment = msg.getComment();
        this.indexes = new ArrayList<>();
        for (Common.IndexSchemaMsg indexSchemaMsg : msg.getIndexesList()) {
            indexes.add(new IndexSchemaValue(indexSchemaMsg));
        }
    }

    @JsonProperty("graph_id")
    private final int graphId;
    @JsonProperty("vertex_type_id")
    private final int vertexTypeId;
    @JsonProperty("vertex_type_name")
    private final String vertexTypeName;
    @JsonProperty("schema_version")
    private final int schemaVersion;
    @JsonProperty("data_version")
    private final int dataVersion;

    @JsonProperty("status")
    private final String status;

    @JsonProperty("key_type")
    private final String keyType;
    @JsonProperty("key_length")
    private final int keyLength;
    @JsonProperty("properties")
    private final List<PropertyValue> properties;
    @JsonProperty("partition_schema")
    private final PartitionSchemaValue partitionSchema;
    @JsonProperty("rankable")
    private final boolean rankable;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("indexes")
    private final List<IndexSchemaValue> indexes;

    @Override
    public com.welrezo.calvivio.driver.types.Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.VERTEX_SCHEMA();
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
    public boolean hasVertexSchema() {
        return true;
    }

    @Override
    public VertexSchemaValue asVertexSchema() {
        return this;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }

    public String asString() {
        return this.toString();
    }

    /**
     * Returns a new empty list; properties and indexes are reached only through their getters.
     */
    public Iterable<Value> values() {
        return new ArrayList();
    }

    public Object asObject() {
        return this;
    }
}
