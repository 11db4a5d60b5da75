/*
 * Identifies a vertex by a Long integer id and a label, read from a protobuf message or given
 * directly. Equality and hashing both go through toString, which serializes the object to JSON
 * with fastjson2, so two ids compare equal when their JSON text matches. The label is fixed, while
 * setIdInt can replace the id.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;

public class VidValue extends ValueAdapter {
    @JsonProperty("id_int")
    private Long idInt = null;
    @JsonProperty("label")
    private final String label;

    public VidValue(Common.VidMsg msg) {
        this.idInt = msg.getIdInt();
        this.label = msg.getLabel();
    }

    public VidValue(long id, String label) {
        this.idInt = id;
        this.label = label;
    }

    @Override
    public boolean hasVid() {
        return true;
    }

    @Override
    public VidValue asVid() {
        return this;
    }

    @Override
    public Type type() { return InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY(); }

    @Override
    public boolean equals(Object obj) {
        // Compares text, so any object whose toString yields the same JSON counts as equal.
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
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
    public Iterable<Value> values() {
        // A vertex id exposes no child values, so this returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public Object asObject() {
        return this;
    }

    public Long getIdInt() {
        return idInt;
    }

    public String getLabel() {
        return label;
    }

    @JsonProperty("id_int")
    public void setIdInt(Long idInt) {
        this.idInt = idInt;
    }
}
