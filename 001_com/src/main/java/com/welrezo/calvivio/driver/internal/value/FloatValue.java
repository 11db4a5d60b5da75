/*
 * Wraps a primitive float, returned as a float, as Float.toString text and as a boxed Float.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A 32-bit floating point number.
 */
public class FloatValue extends ValueAdapter {
    @JsonProperty("value")
    private final float value;

    public FloatValue(float value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.FLOAT();
    }

    @Override
    public boolean hasFloat() {
        return true;
    }

    @Override
    public float asFloat() {
        return value;
    }

    @Override
    public String asString() {
        // Prints the shortest text that reads back as this float, so 0.1f prints as 0.1, not its
        // double expansion.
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
        if (!(obj instanceof FloatValue)) {
            return false;
        }
        FloatValue other = (FloatValue) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, matching
        // Float.hashCode so equal values hash alike.
        return Float.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
