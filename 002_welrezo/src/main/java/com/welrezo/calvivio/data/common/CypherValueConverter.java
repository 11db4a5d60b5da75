package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.driver.internal.value.PropertyValue;

import java.util.Locale;

/**
 * Turns a raw CSV cell into a literal for an INSERT statement, by the property type the schema
 * gives.
 */
public class CypherValueConverter {

    /**
     * Numbers and booleans go bare, arrays as written (the export writes them as [..]), and
     * everything else, including a property the schema does not know, as a quoted string. Returns
     * null for a null or empty cell, which callers take as "leave it out".
     */
    public static String getFormattedValue(PropertyValue schemaProp, String raw) {
        // An empty cell returns null before any type check, so an empty string value is never
        // written.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        if (schemaProp == null || schemaProp.getPropertyType() == null) {
            return escapeDoubleQuote(raw, true);
        }
        // Type names are compared upper-cased, so "int64" matches INT64.
        String type = schemaProp.getPropertyType().toUpperCase(Locale.ROOT);
        String trimmed = raw.trim();
        if (type.startsWith("ARRAY")) {
            // Array cells are only trimmed, never quoted, so they must already be valid literals.
            return trimmed;
        }
        if (type.startsWith("BOOL")) {
            // Only true or false, in any case, go bare. "1" or "yes" become quoted strings.
            if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
                return trimmed.toLowerCase(Locale.ROOT);
            }
            return escapeDoubleQuote(raw, true);
        }
        if (type.startsWith("INT") || type.startsWith("UINT") || type.startsWith("FLOAT")
                || type.equals("BIGINT") || type.equals("SMALLINT") || type.equals("TINYINT")
                || type.equals("LONG") || type.equals("BYTE") || type.equals("DOUBLE")
                || type.startsWith("DECIMAL") || type.equals("NUMERIC")) {
            // A cell that is no number is sent quoted, so the server rejects that row alone.
            if (trimmed.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
                return trimmed;
            }
            return escapeDoubleQuote(raw, true);
        }
        return escapeDoubleQuote(raw, true);
    }

    /**
     * Escapes backslashes and double quotes, e.g. a"b becomes a\"b, and with addQuotes wraps the
     * result in double quotes.
     */
    public static String escapeDoubleQuote(String raw, boolean addQuotes) {
        if (raw == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added before each quote. E.g. Eve\x becomes Eve\\x.
        String escaped = raw.replace("\\", "\\\\").replace("\"", "\\\"");
        return addQuotes ? "\"" + escaped + "\"" : escaped;
    }
}
