/*
 * Keeps an unsigned 64-bit number as the decimal text it was given, since values above
 * 9223372036854775807, up to 18446744073709551615, do not fit a signed long. asUnsignedLong,
 * asString, asObject and toString all return that text unchanged, and equality and hashing compare
 * it as a string.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * An unsigned 64-bit integer, kept as its decimal text.
 */
public class UnsignedLongValue extends ValueAdapter {
    @JsonProperty("value")
    private final String value;

    public UnsignedLongValue(String value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.UNSIGNED_LONG();
    }

    @Override
    public boolean hasUnsignedLong() {
        return true;
    }

    @Override
    public String asUnsignedLong() {
        return value;
    }

    @Override
    public String asString() {
        return value;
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
        if (!(obj instanceof UnsignedLongValue)) {
            return false;
        }
        UnsignedLongValue other = (UnsignedLongValue) obj;
        // Comparison is by text, not by number: "7" and "007" are different values here, and two
        // null texts are equal.
        return Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
