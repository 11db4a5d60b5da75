/*
 * Represents a vertex as its id plus named property values taken from a protobuf vertex message.
 * The type mapper looks up the names by label, and the names are matched to the values by
 * position. The resulting properties map backs get and toString, while keys and values return the
 * name and value lists. Equality uses only the vid's integer id and label, and the setters replace
 * the map or either list independently.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.ResourceType;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.internal.utils.ValueConverter;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("unused")
public class VertexValue extends ValueAdapter {

    @Override
    public boolean hasVertex() {
        return true;
    }

    @Override
    public VertexValue asVertex() {
        return this;
    }

    public VertexValue(Common.VertexMsg vertexMsg, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        Common.VidMsg vidMsg = vertexMsg.getVid();
        this.propertyValues = new ArrayList<>();
        // Names come from the mapper for the vertex label, and their count decides how many map
        // entries are built.
        propertyNames = vertexEdgeTypeMapper.getProperties(ResourceType.VERTEX, vidMsg.getLabel());
        this.vid = new VidValue(vidMsg);
        // Every value in the message is converted in order. Values beyond the name count stay in
        // propertyValues but get no map entry.
        for (Common.ValueMsg value : vertexMsg.getPropertiesList()) {
            this.propertyValues.add(ValueConverter.getDriverValueFromGrpcValue(value, vertexEdgeTypeMapper));
        }
        // Pairs by position and reads propertyValues.get(i), so the message must carry at least as
        // many values as there are names, or IndexOutOfBoundsException is thrown.
        for (int i = 0; i < propertyNames.size(); i++) {
            this.properties.put(propertyNames.get(i), propertyValues.get(i));
        }
    }

    @JsonProperty("vid")
    private final VidValue vid;
    @JsonProperty("properties")
    Map<String, Value> properties = new HashMap<>();
    List<String> propertyNames = new ArrayList<>();
    List<Value> propertyValues = new ArrayList<>();

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.VERTEX();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so null and every other value kind compare unequal.
        if (!(obj instanceof VertexValue)) {
            return false;
        }
        VertexValue other = (VertexValue) obj;
        VidValue otherVid = other.getVid();
        return this.vid.getIdInt().equals(otherVid.getIdInt()) && this.vid.getLabel().equals(otherVid.getLabel());
    }

    @Override
    public int hashCode() {
        // Hashes the same id and label that equals compares.
        return Objects.hash(this.vid.getIdInt(), this.vid.getLabel());
    }

    @Override
    public Iterable<String> keys() {
        return this.propertyNames;
    }

    @Override
    public Iterable<Value> values() {
        return this.propertyValues;
    }

    public String toString() {
        // Only the properties map is serialized; the vid is left out.
        return JSON.toJSONString(this.properties);
    }

    @Override
    public String asString() {
        return this.toString();
    }

    @Override
    public Object asObject() {
        return this;
    }

    @Override
    public Value get(String key) {
        return this.properties.get(key);
    }

    public VidValue getVid() {
        return vid;
    }

    public Map<String, Value> getProperties() {
        return properties;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    public List<Value> getPropertyValues() {
        return propertyValues;
    }

    @JsonProperty("properties")
    public void setProperties(Map<String, Value> properties) {
        this.properties = properties;
    }

    public void setPropertyNames(List<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    /**
     * Replacing one list does not rebuild the properties map, so get and toString keep the old
     * pairing.
     */
    public void setPropertyValues(List<Value> propertyValues) {
        this.propertyValues = propertyValues;
    }
}
