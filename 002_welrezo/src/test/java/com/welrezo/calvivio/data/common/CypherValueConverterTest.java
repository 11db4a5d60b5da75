/*
 * Checks how CypherValueConverter writes one raw CSV cell as a literal for a property whose type
 * comes from a protobuf PropertyMsg, and how escapeDoubleQuote escapes text. Numbers and booleans
 * that parse go bare. Other text is quoted, with its quotes and backslashes escaped. Arrays go as
 * written, and empty cells come back null.
 */
package com.welrezo.calvivio.data.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welrezo.calvivio.driver.internal.value.PropertyValue;

import common.Common;

import org.junit.jupiter.api.Test;

class CypherValueConverterTest {

    /**
     * Only the type matters to the result; the name "p" is arbitrary.
     */
    private static String format(String type, String raw) {
        PropertyValue property = new PropertyValue(Common.PropertyMsg.newBuilder().setPropertyName("p").setPropertyType(type).build());
        return CypherValueConverter.getFormattedValue(property, raw);
    }

    @Test
    void numbersAndBooleansGoBareAndOtherTextQuoted() {
        assertEquals("42", format("INT64", "42"));
        // Surrounding spaces are trimmed before the number check.
        assertEquals("-7", format("INT32", " -7 "));
        // The largest UINT64 value is passed through as digits.
        assertEquals("18446744073709551615", format("UINT64", "18446744073709551615"));
        assertEquals("1.5e3", format("DOUBLE", "1.5e3"));
        // Type names are matched regardless of case, as "Float" shows.
        assertEquals(".25", format("Float", ".25"));
        // "12a" is not a number, so it falls back to a quoted string.
        assertEquals("\"12a\"", format("INT64", "12a"));
        // A boolean is written in lower case.
        assertEquals("true", format("BOOL", "TRUE"));
        assertEquals("false", format("BOOLEAN", "false"));
        assertEquals("\"yes\"", format("BOOL", "yes"));
    }

    @Test
    void textDatesAndUnknownPropertiesAreQuotedWithEscapes() {
        assertEquals("\"Cid \\\"the kid\\\" \\\\ x\"", format("STRING", "Cid \"the kid\" \\ x"));
        assertEquals("\"a,b|c}\"", format("STRING", "a,b|c}"));
        assertEquals("\"2020-02-01\"", format("DATE", "2020-02-01"));
        assertEquals("\"2020-02-01 10:00:00\"", format("DATETIME", "2020-02-01 10:00:00"));
        assertEquals("\"{\\\"k\\\":1}\"", format("JSON", "{\"k\":1}"));
        // With no property type, the value is treated as text and quoted.
        assertEquals("\"42\"", CypherValueConverter.getFormattedValue(null, "42"));
    }

    @Test
    void arraysGoAsWrittenAndEmptyCellsAreLeftOut() {
        assertEquals("[\"a\",\"b\"]", format("ArrayString", "[\"a\",\"b\"]"));
        assertEquals("[1,2]", format("ArrayInt64", " [1,2] "));
        // An empty or null cell gives null, which is how callers leave that property out.
        assertNull(format("STRING", ""));
        assertNull(format("INT64", null));
        assertNull(CypherValueConverter.getFormattedValue(null, ""));
    }

    @Test
    void escapeDoubleQuoteQuotesOnlyWhenAsked() {
        // The flag only decides the surrounding quotes; escaping happens either way.
        assertEquals("\"B1_0\\\"01\"", CypherValueConverter.escapeDoubleQuote("B1_0\"01", true));
        assertEquals("a\\\\b", CypherValueConverter.escapeDoubleQuote("a\\b", false));
        assertNull(CypherValueConverter.escapeDoubleQuote(null, true));
    }
}
