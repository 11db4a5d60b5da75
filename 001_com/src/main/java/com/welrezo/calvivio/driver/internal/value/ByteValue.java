/*
 * Parses decimal text into a signed byte and exposes it as a byte, as its decimal text and as a
 * boxed Byte.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A signed byte, given as its decimal text.
 */
public class ByteValue extends ValueAdapter {
    @JsonProperty("value")
    private final byte value;

    public ByteValue(String value) {
        // Byte.parseByte accepts -128 to 127 with an optional sign; "128", "1.5" or null throw
        // NumberFormatException.
        this.value = Byte.parseByte(value);
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.BYTE();
    }

    @Override
    public boolean hasByte() {
        return true;
    }

    @Override
    public byte asByte() {
        return value;
    }

    @Override
    public String asString() {
        // Prints the parsed number, so "+05" comes back as "5".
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
        if (!(obj instanceof ByteValue)) {
            return false;
        }
        ByteValue other = (ByteValue) obj;
        // Compares the primitive bytes; Byte.hashCode keeps equal values on equal hashes.
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
