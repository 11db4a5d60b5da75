/*
 * Parses decimal text once into a long. That long is returned by asUnsignedInteger, boxed as a
 * Long by asObject, and written back as decimal text by asString and toString. Equality and
 * hashing use the long.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An unsigned 32-bit integer, kept in a long and given as its decimal text.
 */
public class UnsignedIntegerValue extends ValueAdapter {
    @JsonProperty("value")
    private final long value;

    public UnsignedIntegerValue(String value) {
        // Long.parseLong accepts any signed 64-bit decimal text, so the 32-bit maximum 4294967295
        // fits. Text that is null, empty or not a number throws NumberFormatException here, at
        // construction.
        this.value = Long.parseLong(value);
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_INTEGER();
    }

    @Override
    public boolean hasUnsignedInteger() {
        return true;
    }

    @Override
    public long asUnsignedInteger() {
        return value;
    }

    @Override
    public String asString() {
        // Prints the parsed number rather than the text given, so "0042" passed to the constructor
        // comes back as "42".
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
        if (!(obj instanceof UnsignedIntegerValue)) {
            return false;
        }
        UnsignedIntegerValue other = (UnsignedIntegerValue) obj;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
