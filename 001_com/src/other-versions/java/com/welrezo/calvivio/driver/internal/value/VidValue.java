/*
 * Identifies a vertex by a Long integer id and a label copied from a protobuf message. Equality
 * and hashing both work on the fastjson2 JSON text from toString, so instances with the same
 * serialized fields are equal and hash alike. The label is fixed after construction, while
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

@SuppressWarnings("unused")
public class VidValue extends ValueAdapter {

    public VidValue(Common.VidMsg msg) {
        // The protobuf long is boxed into the Long field, so after construction the id is non-null
        // until setIdInt passes null.
        idInt = msg.getIdInt();
        label = msg.getLabel();
    }

    @Override
    public boolean hasVid() {
        return true;
    }

    @Override
    public VidValue asVid() {
        return this;
    }

    @JsonProperty("id_int")
    private Long idInt = null;
    @JsonProperty("label")
    private final String label;

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.VERTEX_KEY();
    }

    @Override
    public boolean equals(Object obj) {
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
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
        // A vertex id has no child values, so this returns a new empty list.
        return new ArrayList<Value>();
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
