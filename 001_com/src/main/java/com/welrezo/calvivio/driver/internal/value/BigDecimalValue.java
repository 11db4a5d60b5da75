/*
 * Wraps one BigDecimal, exposing it unchanged as its object and through BigDecimal.toString as its
 * text.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * An arbitrary-precision decimal. Value has no accessor of its own for it; asString and asObject give it.
 */
public class BigDecimalValue extends ValueAdapter {
    @JsonProperty("value")
    private final BigDecimal value;

    public BigDecimalValue(BigDecimal value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.BIG_DECIMAL();
    }

    @Override
    public String asString() {
        // BigDecimal.toString may use exponent form, e.g. new BigDecimal("1E+3") prints 1E+3, not
        // 1000.
        return value.toString();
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
        if (!(obj instanceof BigDecimalValue)) {
            return false;
        }
        BigDecimalValue other = (BigDecimalValue) obj;
        // BigDecimal.equals counts scale, so 1.0 and 1.00 are unequal here; Objects.equals lets
        // two null values match.
        return Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null value, matching equals.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
