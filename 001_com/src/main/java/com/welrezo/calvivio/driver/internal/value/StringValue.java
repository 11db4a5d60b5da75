/*
 * Holds one text value for the driver, built either from a Java string as given or from a protobuf
 * ByteString decoded as UTF-8. asString, asObject and toString all return that same string.
 * Equality and hashing go through Objects, so a null string is accepted and hashes to zero.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.protobuf.ByteString;

import java.util.Objects;

/**
 * A text value; bytes are read as UTF-8.
 */
public class StringValue extends ValueAdapter {
    @JsonProperty("value")
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    /**
     * Decodes the bytes once here; later calls return the decoded string without touching the
     * bytes again.
     */
    public StringValue(ByteString value) {
        this.value = value.toStringUtf8();
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.STRING();
    }

    @Override
    public boolean hasString() {
        return true;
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
        if (!(obj instanceof StringValue)) {
            return false;
        }
        StringValue other = (StringValue) obj;
        // Objects.equals counts two null strings as equal. A StringValue never equals a plain
        // String, because the instanceof check comes first.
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
