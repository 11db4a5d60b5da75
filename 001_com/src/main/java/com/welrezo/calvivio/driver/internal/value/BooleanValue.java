/*
 * Wraps a primitive boolean, set directly or parsed from text, and reports it as a boolean, as its
 * text and as a boxed object.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A boolean.
 */
public class BooleanValue extends ValueAdapter {
    @JsonProperty("value")
    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public BooleanValue(String value) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // such as "yes" or "1", and null give false.
        this.value = Boolean.parseBoolean(value);
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.BOOLEAN();
    }

    @Override
    public boolean hasBoolean() {
        return true;
    }

    @Override
    public boolean asBoolean() {
        return value;
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }

    @Override
    public Object asObject() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BooleanValue)) {
            return false;
        }
        BooleanValue other = (BooleanValue) obj;
        // Primitive comparison; hashCode uses Boolean.hashCode so equal values share a hash.
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
