/*
 * Holds a pair of vertex type ids with a status, plus an optional name for each side. The
 * constructor copies the ids and status from the protobuf message and fills a name only when the
 * message marks that field as present. Absent names therefore stay Optional.empty. Setters can
 * replace either name afterward. The text form is fastjson2 JSON of the object, which asString
 * returns and hashCode hashes.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.Optional;

@SuppressWarnings("unused")
public class VertexTypePairValue extends ValueAdapter {

    public VertexTypePairValue(Common.VertexTypePairMsg msg) {
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.status = msg.getStatus();
        // hasFromName tells an unset name apart from one set to empty text. Only a set name
        // becomes a present Optional, even when that name is empty.
        if(msg.hasFromName()) {
            this.fromName = Optional.of(msg.getFromName());
        }
        if(msg.hasToName()) {
            this.toName = Optional.of(msg.getToName());
        }
    }

    @JsonProperty("from_id")
    private final int fromId;
    @JsonProperty("to_id")
    private final int toId;
    @JsonProperty("status")
    private final String status;
    /**
     * Initialized to empty so that a message without a from name still leaves a non-null Optional.
     */
    @JsonProperty("from_name")
    private Optional<String> fromName = Optional.empty();
    @JsonProperty("to_name")
    private Optional<String> toName = Optional.empty();

    @Override
    public com.welrezo.calvivio.driver.types.Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.VERTEX_TYPE_PAIR();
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
    public boolean hasVertexTypePair() {
        return true;
    }

    @Override
    public VertexTypePairValue asVertexTypePair() {
        return this;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }

    public String asString() {
        return this.toString();
    }

    public Iterable<Value> values() {
        return new ArrayList();
    }

    public Object asObject() {
        return this;
    }

    public int getFromId() {
        return fromId;
    }

    public int getToId() {
        return toId;
    }

    public String getStatus() {
        return status;
    }

    public Optional<String> getFromName() {
        return fromName;
    }

    public Optional<String> getToName() {
        return toName;
    }

    /**
     * Replaces the Optional itself, so passing null leaves the field null rather than empty.
     */
    @JsonProperty("from_name")
    public void setFromName(Optional<String> fromName) {
        this.fromName = fromName;
    }

    @JsonProperty("to_name")
    public void setToName(Optional<String> toName) {
        this.toName = toName;
    }
}
