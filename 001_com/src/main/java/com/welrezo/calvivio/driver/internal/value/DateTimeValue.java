/*
 * Wraps a java.util.Date as a date-time value, returning the Date itself as its object and
 * formatting it on demand as millisecond-precision UTC text.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.types.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A date and time. Its text is written in UTC, in the form the msgpack decoder gives the same kind.
 */
public class DateTimeValue extends ValueAdapter {
    @JsonProperty("value")
    private final Date value;

    public DateTimeValue(Date value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.DATETIME();
    }

    @Override
    public boolean hasDateTime() {
        return true;
    }

    @Override
    public DateTimeValue asDateTime() {
        return this;
    }

    @Override
    public String asString() {
        // A new SimpleDateFormat per call keeps concurrent callers from sharing one, since that
        // class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
        // Pinning UTC makes the text independent of the JVM's default zone; with zero offset the X
        // pattern prints Z, so the epoch becomes 1970-01-01T00:00:00.000Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value);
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
        if (!(obj instanceof DateTimeValue)) {
            return false;
        }
        // Date equality compares milliseconds since the epoch, the same precision the text shows.
        return Objects.equals(value, ((DateTimeValue) obj).value);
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
