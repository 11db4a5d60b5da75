/*
 * Holds a path as a source vertex id followed by an ordered list of hops, each hop an edge id plus
 * the vertex it reaches. The protobuf constructor converts the message's source vid and then each
 * sub-path message, in order. The second constructor takes ready-made parts. The text form is
 * fastjson2 JSON of the object, which asString returns and hashCode hashes.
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

public class PathValue extends ValueAdapter {

    @JsonProperty("src_vid")
    private final VidValue srcVid;
    @JsonProperty("sub_paths")
    private List<SubPathValue> subPaths;

    public PathValue(Common.PathMsg msg) {
        this.srcVid = new VidValue(msg.getSrcVid());
        // The list keeps the message's order, and a message with no sub-paths gives a path with no
        // hops.
        this.subPaths = new ArrayList<>();
        for (Common.SubPathMsg subPathMsg : msg.getSubPathsList()) {
            subPaths.add(new SubPathValue(subPathMsg));
        }
    }

    /**
     * Both references are stored as given and the list is not copied, so later changes the caller
     * makes to it show up in this path.
     */
    public PathValue(VidValue srcVid, List<SubPathValue> subPaths) {
        this.srcVid = srcVid;
        this.subPaths = subPaths;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.PATH();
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
    public boolean hasPath() {
        return true;
    }

    @Override
    public PathValue asPath() {
        return this;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String asString() {
        return this.toString();
    }

    @Override
    public Iterable<Value> values() {
        // A path exposes no child values here; its parts are reached through getSrcVid and
        // getSubPaths.
        return new ArrayList<Value>();
    }

    @Override
    public Object asObject() {
        return this;
    }

    public VidValue getSrcVid() {
        return srcVid;
    }

    public List<SubPathValue> getSubPaths() {
        return subPaths;
    }

    @JsonProperty("sub_paths")
    public void setSubPaths(List<SubPathValue> subPaths) {
        this.subPaths = subPaths;
    }
}
