/*
 * Wraps a java.util.Date as a calendar-date value; the Date is returned as its object and
 * formatted as a UTC day on demand.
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
 * A calendar date. Its text is written in UTC, in the form the msgpack decoder gives the same kind.
 */
public class DateValue extends ValueAdapter {
    @JsonProperty("value")
    private final Date value;

    public DateValue(Date value) {
        this.value = value;
    }

    @Override
    public Type type() {
        return InternalTypeSystem.TYPE_SYSTEM.DATE();
    }

    @Override
    public boolean hasDate() {
        return true;
    }

    @Override
    public DateValue asDate() {
        return this;
    }

    @Override
    public String asString() {
        // Fresh per call because SimpleDateFormat is not thread-safe; only year, month and day are
        // printed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // UTC fixes which day is shown: the epoch instant prints as 1970-01-01 on any JVM, while a
        // default zone behind UTC would have shown the day before.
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
        if (!(obj instanceof DateValue)) {
            return false;
        }
        // Compares full milliseconds, so two values printing the same day but holding different
        // times are unequal; hashCode follows the same Date.
        return Objects.equals(value, ((DateValue) obj).value);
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
