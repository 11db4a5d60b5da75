/*
 * Parses decimal text into a primitive int and exposes it as an int, as its decimal text and as a
 * boxed Integer.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A 32-bit integer, given as its decimal text.
 */
public class IntegerValue extends ValueAdapter {
    @JsonProperty("value")
    private final int value;

    /**
     * Accepts an optional sign, such as "-42" or "+7"; spaces, a decimal point as in "1.0", or
     * null throw NumberFormatException.
     */
    public IntegerValue(String value) {
        // Text beyond the int range throws NumberFormatException rather than wrapping.
        this.value = Integer.parseInt(value);
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.INTEGER();
    }

    @Override
    public boolean hasInteger() {
        return true;
    }

    @Override
    public int asInteger() {
        return value;
    }

    @Override
    public String asString() {
        // Prints the parsed number, so "+007" reads back as "7".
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
        if (!(obj instanceof IntegerValue)) {
            return false;
        }
        IntegerValue other = (IntegerValue) obj;
        // Primitive comparison; Integer.hashCode keeps equal values on equal hashes.
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
