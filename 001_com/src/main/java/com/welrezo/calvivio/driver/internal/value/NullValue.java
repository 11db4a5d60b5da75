package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The null value; NULL is its only instance. Its text is empty, so an export writes an empty
 * cell for it.
 */
public class NullValue extends ValueAdapter {
    /**
     * With one shared instance and a private constructor, the identity equals inherited from
     * Object matches any two nulls.
     */
    public static final NullValue NULL = new NullValue();

    @JsonProperty("value")
    private final Object value = null;

    private NullValue() {
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.NULL();
    }

    @Override
    public boolean hasNullValue() {
        return true;
    }

    /**
     * Both null checks answer true, so computeOrDefault returns its default for this value.
     */
    @Override
    public boolean hasNull() {
        return true;
    }

    @Override
    public NullValue asNull() {
        return this;
    }

    @Override
    public String asString() {
        return "";
    }

    @Override
    public Object asObject() {
        // The object form is Java null.
        return value;
    }

    @Override
    public String toString() {
        // The debug text is "NULL", while asString gives the empty text.
        return "NULL";
    }
}
