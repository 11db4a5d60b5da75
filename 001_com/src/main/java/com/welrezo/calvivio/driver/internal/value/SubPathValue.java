/*
 * Represents one hop of a path: the edge id taken and the vertex id it arrives at. It is built
 * either from a protobuf sub-path message, converting both ids, or from existing id objects. Its
 * text form is fastjson2 JSON of the two ids, which hashCode also hashes.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;

public class SubPathValue extends ValueAdapter {

    @JsonProperty("eid")
    private final EidValue eid;
    @JsonProperty("dst_vid")
    private final VidValue dstVid;

    public SubPathValue(Common.SubPathMsg msg) {
        this.eid = new EidValue(msg.getEid());
        this.dstVid = new VidValue(msg.getDstVid());
    }

    /**
     * Stores both references as given, without checks.
     */
    public SubPathValue(EidValue eid, VidValue dstVid) {
        this.eid = eid;
        this.dstVid = dstVid;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.SUB_PATH();
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is computed from the JSON text, so each call pays for a full serialization.
        return toString().hashCode();
    }

    @Override
    public boolean hasSubPath() {
        return true;
    }

    @Override
    public SubPathValue asSubPath() {
        return this;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String asString() {
        return this.toString();
    }

    /**
     * A hop exposes no child values; its ids are read through getEid and getDstVid.
     */
    @Override
    public Iterable<Value> values() {
        return new ArrayList<Value>();
    }

    @Override
    public Object asObject() {
        return this;
    }

    public EidValue getEid() {
        return eid;
    }

    public VidValue getDstVid() {
        return dstVid;
    }
}
