/*
 * Copies the six scalar fields of a gRPC GraphSchemaMsg into a driver value whose plain object is
 * itself. Its text, equality and hash all come from one fastjson2 serialization, and getters
 * expose the name, partition count, comment, charset and collation.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

/**
 * Schema of a graph, decoded from a GraphSchemaMsg.
 */
public class GraphValue extends ValueAdapter {
    @JsonProperty("graph_id")
    private final int graphId;
    @JsonProperty("graph_name")
    private final String graphName;
    @JsonProperty("partition_number")
    private final int partitionNumber;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("charset_name")
    private final String charsetName;
    @JsonProperty("collate_name")
    private final String collateName;

    public GraphValue(Common.GraphSchemaMsg msg) {
        // Fields are copied as the message reports them, with no check or conversion.
        this.graphId = msg.getGraphId();
        this.graphName = msg.getGraphName();
        this.partitionNumber = msg.getPartitionNumber();
        this.comment = msg.getComment();
        this.charsetName = msg.getCharsetName();
        this.collateName = msg.getCollateName();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.GRAPH_SCHEMA();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another GraphValue with identical fastjson2 text, so any field that text
        // omits is not compared; each call serializes both objects.
        return obj instanceof GraphValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the text equals compares, keeping the two consistent.
        return toString().hashCode();
    }

    @Override
    public boolean hasGraphSchema() {
        return true;
    }

    @Override
    public GraphValue asGraphSchema() {
        return this;
    }

    @Override
    public String toString() {
        // Used by equals, hashCode and asString, so a change here changes identity too.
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

    public String getGraphName() {
        return graphName;
    }

    public int getPartitionNumber() {
        return partitionNumber;
    }

    public String getComment() {
        return comment;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public String getCollateName() {
        return collateName;
    }
}
