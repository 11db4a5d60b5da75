/*
 * Represents a vertex as its id plus named property values. It is built either from a protobuf
 * vertex message with a type mapper, or from parts already in hand. The mapper supplies the
 * property names for the vertex's label and the message supplies the values; the constructor pairs
 * them by position into the properties map. Equality and hashing use only the vid's integer id and
 * label, while toString serializes just the properties map. keys, values and get read the names
 * list, the values list and the map, and the setters replace those three independently.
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

public class VertexValue extends ValueAdapter {
    @JsonProperty("vid")
    private final VidValue vid;
    @JsonProperty("properties")
    Map<String, Value> properties = new HashMap<>();
    List<String> propertyNames = new ArrayList<>();
    List<Value> propertyValues = new ArrayList<>();

    public VertexValue(Common.VertexMsg vertexMsg,
                        VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        Common.VidMsg vidMsg = vertexMsg.getVid();
        propertyValues = new ArrayList<>();
        // 获取点属性列表
        propertyNames = vertexEdgeTypeMapper.getProperties(
            ResourceType.VERTEX, vidMsg.getLabel());
        // 构造vid对象
        this.vid = new VidValue(vidMsg);
        // 对点的属性进行转换
        if (vertexMsg.getPropertiesList().size() != propertyNames.size()) {
            // 当属性和propertyName个数不相等时填充null
            for (int i = 0; i < propertyNames.size(); i++) {
                // On a count mismatch no value is converted and every name gets NullValue.NULL.
                // For example, a message with 3 values for 4 names yields 4 nulls.
                propertyValues.add(NullValue.NULL);
            }
        } else {
            // The counts match, so value i belongs to name i, and conversion follows message
            // order.
            for (Common.ValueMsg value : vertexMsg.getPropertiesList()) {
                propertyValues.add(ValueConverter.getDriverValueFromGrpcValue(value, vertexEdgeTypeMapper));
            }
        }
        // 构造属性map
        for (int i = 0; i < propertyNames.size(); i++) {
            // Pairing is by index. A name listed twice keeps only its later value in the map,
            // while both entries stay in the lists.
            properties.put(propertyNames.get(i), propertyValues.get(i));
        }
    }

    /**
     * Reuses the given lists without copying. The values list must be at least as long as the
     * names list, or get(i) throws IndexOutOfBoundsException.
     */
    public VertexValue(VidValue vid, List<String> propertyNames, List<Value> propertyValues) {
        this.vid = vid;
        this.propertyNames = propertyNames;
        this.propertyValues = propertyValues;
        for (int i = 0; i < propertyNames.size(); i++) {
            this.properties.put(this.propertyNames.get(i), this.propertyValues.get(i));
        }
    }

    @Override
    public boolean hasVertex() {
        return true;
    }

    @Override
    public VertexValue asVertex() {
        return this;
    }

    @Override
    public Type type() { return InternalTypeSystem.TYPE_SYSTEM.VERTEX(); }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the vid's integer id and label, not properties; any other kind of
        // argument is not equal.
        VertexValue other = obj instanceof VertexValue ? (VertexValue) obj : null;
        if (other != null) {
            VidValue otherVid = other.getVid();
            if (vid.getIdInt().equals(otherVid.getIdInt()) &&
                    vid.getLabel().equals(otherVid.getLabel())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal vertices produce the same
        // hash.
        return Objects.hash(vid.getIdInt(), vid.getLabel());
    }

    @Override
    public Iterable<String> keys() {
        return propertyNames;
    }

    @Override
    public Iterable<Value> values() {
        return propertyValues;
    }

    @Override
    public String toString() {
        // Serializes only the properties map; the vid is not part of the text.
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

    /**
     * Replacing a list does not rebuild the properties map, so get and toString keep the old
     * pairing.
     */
    public void setPropertyNames(List<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    public void setPropertyValues(List<Value> propertyValues) {
        this.propertyValues = propertyValues;
    }
}
