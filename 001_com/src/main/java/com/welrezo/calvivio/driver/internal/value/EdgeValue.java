/*
 * Builds a driver edge from an edge key and a positional list of property values, naming the
 * values with the property names the mapper holds for the edge's label. Names, values and a
 * name-to-value map are kept side by side: keys and values iterate the two lists, get looks up the
 * map, and the text is the map alone. Identity rests only on the edge key.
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

/**
 * A graph edge result: its edge key plus properties, named from the mapper's property list for the
 * edge label and paired with the values by position, as VertexValue does for vertices.
 */
public class EdgeValue extends ValueAdapter {
    @JsonProperty("eid")
    private final EidValue eid;
    /**
     * Filled by pairing name i with value i; a repeated name keeps only its last value while keys
     * still lists it twice.
     */
    @JsonProperty("properties")
    Map<String, Value> properties = new HashMap<>();
    List<String> propertyNames;
    List<Value> propertyValues = new ArrayList<>();

    public EdgeValue(Common.EdgeMsg edgeMsg, VertexEdgeTypeMapper vertexEdgeTypeMapper) {
        this.eid = new EidValue(edgeMsg.getEid());
        propertyNames = vertexEdgeTypeMapper.getProperties(ResourceType.EDGE, eid.getLabel());
        // As in VertexValue, a count that differs from the names is filled with nulls.
        if (edgeMsg.getPropertiesList().size() != propertyNames.size()) {
            // Every position becomes NullValue.NULL, even those the message did fill: names [a, b]
            // with three message values give a=NULL and b=NULL.
            for (int i = 0; i < propertyNames.size(); i++) {
                propertyValues.add(NullValue.NULL);
            }
        } else {
            // Counts match here, so converted value i is paired with name i below.
            for (Common.ValueMsg value : edgeMsg.getPropertiesList()) {
                propertyValues.add(ValueConverter.getDriverValueFromGrpcValue(value, vertexEdgeTypeMapper));
            }
        }
        for (int i = 0; i < propertyNames.size(); i++) {
            properties.put(propertyNames.get(i), propertyValues.get(i));
        }
    }

    /**
     * Both lists are stored as given, not copied.
     */
    public EdgeValue(EidValue eid, List<String> propertyNames, List<Value> propertyValues) {
        this.eid = eid;
        this.propertyNames = propertyNames;
        this.propertyValues = propertyValues;
        // propertyValues must be at least as long as propertyNames or List.get throws; extra
        // values stay reachable through values() but get no name.
        for (int i = 0; i < propertyNames.size(); i++) {
            this.properties.put(this.propertyNames.get(i), this.propertyValues.get(i));
        }
    }

    @Override
    public boolean hasEdge() {
        return true;
    }

    @Override
    public EdgeValue asEdge() {
        return this;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.EDGE();
    }

    /**
     * Equal when the edge keys are equal; properties are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EdgeValue && eid.equals(((EdgeValue) obj).eid);
    }

    @Override
    public int hashCode() {
        return eid.hashCode();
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
    public Value get(String key) {
        // A key that is not a property name returns Java null, not NullValue.NULL.
        return this.properties.get(key);
    }

    @Override
    public String toString() {
        // Only the properties are written, not the edge key, and HashMap order means key order in
        // the text is not fixed.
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

    public EidValue getEid() {
        return eid;
    }
}
