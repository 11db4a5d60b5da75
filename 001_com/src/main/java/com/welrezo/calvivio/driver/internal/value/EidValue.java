/*
 * Identifies an edge by two vertex keys, a label and a timestamp, built from a gRPC EidMsg or from
 * parts, and derives its text, equality and hash from one fastjson2 serialization of itself.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

/**
 * An edge key: source and destination vertex keys, the edge label and the edge's timestamp,
 * serialized as src_vid, dst_vid, label and ts.
 */
public class EidValue extends ValueAdapter {
    @JsonProperty("src_vid")
    private final VidValue srcVid;
    @JsonProperty("dst_vid")
    private final VidValue dstVid;
    @JsonProperty("label")
    private final String label;
    @JsonProperty("ts")
    private final long ts;

    public EidValue(Common.EidMsg msg) {
        this.srcVid = new VidValue(msg.getSrcVid());
        this.dstVid = new VidValue(msg.getDstVid());
        this.label = msg.getLabel();
        this.ts = msg.getTs();
    }

    public EidValue(VidValue srcVid, VidValue dstVid, String label, long ts) {
        this.srcVid = srcVid;
        this.dstVid = dstVid;
        this.label = label;
        this.ts = ts;
    }

    @Override
    public boolean hasEid() {
        return true;
    }

    @Override
    public EidValue asEid() {
        return this;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.EDGE_KEY();
    }

    @Override
    public boolean equals(Object obj) {
        // Two keys match only when their fastjson2 texts are identical, so edges with the same
        // endpoints and label but a different ts are different keys; each call serializes both
        // sides.
        return obj instanceof EidValue && this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so EdgeValue, which hashes by this key, stays
        // consistent with its own equality.
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        // The basis of equals, hashCode and asString; what it writes decides what identity covers.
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

    public VidValue getSrcVid() {
        return srcVid;
    }

    public VidValue getDstVid() {
        return dstVid;
    }

    public String getLabel() {
        return label;
    }

    public long getTs() {
        return ts;
    }
}
