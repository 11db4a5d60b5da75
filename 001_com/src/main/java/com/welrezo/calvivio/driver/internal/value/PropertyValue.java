/*
 * Holds one property definition read from a protobuf property message, including its type, flags,
 * index settings, an optional default value and an index type. The constructor copies everything
 * from the message, and afterward only defaultValue can change, through its setter. Lombok's @Data
 * supplies the getters. toString is overridden to emit fastjson2 JSON, and asString returns the
 * same text.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.alibaba.fastjson2.JSON;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.internal.utils.ValueConverter;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import common.Common;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Data;

@Data
@SuppressWarnings("unused")
public class PropertyValue extends ValueAdapter {

    public PropertyValue(Common.PropertyMsg msg) {
        this.propertyId = msg.getPropertyId();
        this.propertyName = msg.getPropertyName();
        this.propertyType = msg.getPropertyType();
        this.typeLength = msg.getTypeLength();
        this.nullable = msg.getNullable();
        this.primaryKey = msg.getPrimaryKey();
        // The default is converted only when the message sets one and its text form is non-empty;
        // otherwise defaultValue keeps its null initializer.
        if (msg.hasDefaultValue() && !msg.getDefaultValue().toString().isEmpty()) {
            // Conversion uses a newly built VertexEdgeTypeMapper, because this constructor
            // receives none from its caller.
            this.defaultValue = ValueConverter.getDriverValueFromGrpcValue(msg.getDefaultValue(), new VertexEdgeTypeMapper());
        }
        this.indexNum = msg.getIndexNum();
        this.order = msg.getOrder();
        this.comment = msg.getComment();
        this.isUnique = msg.getIsUnique();
        this.isFullText = msg.getIsFullText();
        // Optional.of throws on null, but the protobuf string getter returns a value even when the
        // field is unset, so this Optional is present for every message.
        this.vIndexType = Optional.of(msg.getVIndexType());
    }

    @JsonProperty("property_id")
    private final int propertyId;
    @JsonProperty("property_name")
    private final String propertyName;
    @JsonProperty("property_type")
    private final String propertyType;
    @JsonProperty("type_length")
    private final int typeLength;
    @JsonProperty("nullable")
    private final boolean nullable;
    @JsonProperty("primary_key")
    private final boolean primaryKey;
    /**
     * Null means no usable default came with the message. This is the only non-final field.
     */
    @JsonProperty("default_value")
    private Value defaultValue = null;
    @JsonProperty("index_num")
    private final int indexNum;
    @JsonProperty("order")
    private final int order;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("is_unique")
    private final boolean isUnique;
    @JsonProperty("is_full_text")
    private final boolean isFullText;
    @JsonProperty("v_index_type")
    private final Optional<String> vIndexType;

    @Override
    public com.welrezo.calvivio.driver.types.Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.PROPERTY();
    }

    @Override
    public boolean hasProperty() {
        return true;
    }

    @Override
    public PropertyValue asProperty() {
        return this;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String asString() {
        return this.toString();
    }

    public Iterable<Value> values() {
        // A property exposes no child values, so this returns a new empty list.
        return new ArrayList();
    }

    @Override
    public Object asObject() {
        return this;
    }

    @JsonProperty("default_value")
    public void setDefaultValue(Value defaultValue) {
        this.defaultValue = defaultValue;
    }
}
