/*
 * Turns one gRPC EdgeSchemaMsg into a driver value by copying its scalar fields and converting
 * each repeated property, vertex type pair and index message into its own value class, in message
 * order, plus one wrapped partition schema. The object itself is its plain object, and its text,
 * equality and hash all come from one fastjson2 serialization of it, so comparison depends on
 * exactly what that serialization writes.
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
 * Schema of one edge type, decoded from an EdgeSchemaMsg, with its properties, vertex type pairs,
 * partition schema and indexes.
 */
public class EdgeSchemaValue extends ValueAdapter {
    @JsonProperty("graph_id")
    private final int graphId;
    @JsonProperty("edge_type_id")
    private final int edgeTypeId;
    @JsonProperty("edge_type_name")
    private final String edgeTypeName;
    @JsonProperty("schema_version")
    private final int schemaVersion;
    @JsonProperty("status")
    private final String status;
    @JsonProperty("properties")
    private final List<PropertyValue> properties;
    @JsonProperty("vertex_type_pair")
    private final List<VertexTypePairValue> vertexTypePair;
    @JsonProperty("partition_schema")
    private final PartitionSchemaValue partitionSchema;
    @JsonProperty("rankable")
    private final boolean rankable;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("indexes")
    private final List<IndexSchemaValue> indexes;
    @JsonProperty("temporal")
    private final boolean temporal;

    public EdgeSchemaValue(Common.EdgeSchemaMsg msg) {
        this.graphId = msg.getGraphId();
        this.edgeTypeId = msg.getEdgeTypeId();
        this.edgeTypeName = msg.getEdgeTypeName();
        this.schemaVersion = msg.getSchemaVersion();
        this.status = msg.getStatus();
        // Each list is built fresh and filled in message order, so position i matches the
        // message's i-th entry; an empty repeated field leaves an empty list.
        this.properties = new ArrayList<>();
        for (Common.PropertyMsg item : msg.getPropertiesList()) {
            properties.add(new PropertyValue(item));
        }
        this.vertexTypePair = new ArrayList<>();
        for (Common.VertexTypePairMsg item : msg.getVertexTypePairList()) {
            vertexTypePair.add(new VertexTypePairValue(item));
        }
        this.partitionSchema = new PartitionSchemaValue(msg.getPartitionSchema());
        this.rankable = msg.getRankable();
        this.comment = msg.getComment();
        this.indexes = new ArrayList<>();
        for (Common.IndexSchemaMsg item : msg.getIndexesList()) {
            indexes.add(new IndexSchemaValue(item));
        }
        this.temporal = msg.getTemporal();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.EDGE_SCHEMA();
    }

    @Override
    public boolean equals(Object obj) {
        // Two schemas match when their fastjson2 texts are identical, so list order counts and a
        // field left out of the text is never compared; every call serializes both objects.
        return obj instanceof EdgeSchemaValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, keeping equal schemas on equal hashes.
        return toString().hashCode();
    }

    @Override
    public boolean hasEdgeSchema() {
        return true;
    }

    @Override
    public EdgeSchemaValue asEdgeSchema() {
        return this;
    }

    @Override
    public String toString() {
        // Equals, hashCode and asString all rely on this text, so changing how it is built changes
        // all three.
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

    public String getEdgeTypeName() {
        return edgeTypeName;
    }

    public List<PropertyValue> getProperties() {
        // Returns the live list, not a copy, so changes through it alter this schema's text,
        // equality and hash.
        return properties;
    }

    public List<VertexTypePairValue> getVertexTypePair() {
        return vertexTypePair;
    }

    public boolean isRankable() {
        return rankable;
    }

    public boolean isTemporal() {
        return temporal;
    }
}
