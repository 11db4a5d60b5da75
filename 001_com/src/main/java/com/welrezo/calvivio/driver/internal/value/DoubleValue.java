/*
 * Wraps a primitive double, giving it back as a double, as Double.toString text and as a boxed
 * Double.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A 64-bit floating point number.
 */
public class DoubleValue extends ValueAdapter {
    @JsonProperty("value")
    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.DOUBLE();
    }

    @Override
    public boolean hasDouble() {
        return true;
    }

    @Override
    public double asDouble() {
        return value;
    }

    @Override
    public String asString() {
        // Double.toString keeps a decimal point or exponent: 1.0 prints as 1.0 and 1e7 as 1.0E7.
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
        if (!(obj instanceof DoubleValue)) {
            return false;
        }
        DoubleValue other = (DoubleValue) obj;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as unequal to -0.0, which
        // keeps equals consistent with Double.hashCode.
        return Double.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
