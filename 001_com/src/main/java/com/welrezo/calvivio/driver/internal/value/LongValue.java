/*
 * Holds a primitive long, given directly or parsed from decimal text, and exposes it as a long, as
 * its text and as a boxed Long.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A 64-bit integer.
 */
public class LongValue extends ValueAdapter {
    @JsonProperty("value")
    private final long value;

    public LongValue(long value) {
        this.value = value;
    }

    public LongValue(String value) {
        // Long.parseLong takes an optional sign and fails with NumberFormatException on null,
        // spaces, a trailing L or text beyond the long range such as 9223372036854775808.
        this.value = Long.parseLong(value);
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.LONG();
    }

    @Override
    public boolean hasLong() {
        return true;
    }

    @Override
    public long asLong() {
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
        if (!(obj instanceof LongValue)) {
            return false;
        }
        LongValue other = (LongValue) obj;
        // Primitive comparison; Long.hashCode folds the high and low 32 bits so equal values hash
        // alike.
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
