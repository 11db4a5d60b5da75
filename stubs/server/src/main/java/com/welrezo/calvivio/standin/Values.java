// Part of the stand-in for the graph database server, which can't be had here (see StandInServer):
// the property types and values it stores and sends.
package com.welrezo.calvivio.standin;

import com.welrezo.calvivio.standin.Graphs.Edge;
import com.welrezo.calvivio.standin.Graphs.EdgeType;
import com.welrezo.calvivio.standin.Graphs.Vertex;
import com.welrezo.calvivio.standin.Graphs.VertexType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Property types, the coercion of statement literals into stored values, and the cells of a reply.
 * Stored values are Boolean, Long (every integer type), Double (float types), String (every other
 * type, dates included, kept as written) and List for arrays.
 */
final class Values {

    enum Kind {
        BOOLEAN("Boolean"), INT32("Int32"), INT64("Int64"), UINT32("UInt32"), UINT64("UInt64"),
        FLOAT("Float"), DOUBLE("Double"), STRING("String");

        /** The msgpack tag of a cell of this kind. */
        final String tag;

        Kind(String tag) {
            this.tag = tag;
        }
    }

    private Values() {
    }

    /** The type name DESC reports for a declared type: array(int32) becomes ArrayInt32, others upper-cased. */
    static String typeName(String declared, String element) {
        if (element == null) {
            return declared.toUpperCase(Locale.ROOT);
        }
        switch (kind(element)) {
            case FLOAT:
                return "ArrayF32";
            case DOUBLE:
                return "ArrayF64";
            case INT32:
            case UINT32:
                return "ArrayInt32";
            case INT64:
            case UINT64:
                return "ArrayInt64";
            default:
                return "ArrayString";
        }
    }

    static Kind kind(String type) {
        switch (type.toUpperCase(Locale.ROOT)) {
            case "BOOL":
            case "BOOLEAN":
                return Kind.BOOLEAN;
            case "INT8":
            case "INT16":
            case "INT32":
            case "INT":
            case "INTEGER":
            case "TINYINT":
            case "SMALLINT":
            case "BYTE":
            case "ARRAYINT32":
                return Kind.INT32;
            case "INT64":
            case "BIGINT":
            case "LONG":
            case "ARRAYINT64":
                return Kind.INT64;
            case "UINT8":
            case "UINT16":
            case "UINT32":
                return Kind.UINT32;
            case "UINT64":
                return Kind.UINT64;
            case "FLOAT":
            case "FLOAT32":
            case "ARRAYF32":
                return Kind.FLOAT;
            case "DOUBLE":
            case "FLOAT64":
            case "ARRAYF64":
                return Kind.DOUBLE;
            default:
                return Kind.STRING;
        }
    }

    static boolean isArray(String type) {
        return type.length() > 5 && type.regionMatches(true, 0, "Array", 0, 5);
    }

    /**
     * The stored form of a literal for a property of the given type; null stays null. Throws
     * IllegalArgumentException when the literal does not fit the type.
     */
    static Object coerce(String type, Object literal) {
        if (literal == null) {
            return null;
        }
        if (isArray(type)) {
            if (!(literal instanceof List)) {
                throw new IllegalArgumentException(String.format("%s is not an array", literal));
            }
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) literal) {
                items.add(coerce(kind(type), item));
            }
            return items;
        }
        return coerce(kind(type), literal);
    }

    private static Object coerce(Kind kind, Object literal) {
        if (literal == null) {
            return null;
        }
        try {
            switch (kind) {
                case BOOLEAN:
                    if (literal instanceof Boolean) {
                        return literal;
                    }
                    String text = literal.toString().trim();
                    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                        return Boolean.valueOf(text);
                    }
                    throw new IllegalArgumentException(String.format("%s does not fit BOOLEAN", literal));
                case INT32:
                case INT64:
                case UINT32:
                case UINT64:
                    if (literal instanceof Long) {
                        return literal;
                    }
                    return new BigDecimal(literal.toString().trim()).longValueExact();
                case FLOAT:
                case DOUBLE:
                    if (literal instanceof Number) {
                        return ((Number) literal).doubleValue();
                    }
                    return Double.valueOf(literal.toString().trim());
                default:
                    if (literal instanceof List) {
                        throw new IllegalArgumentException(String.format("%s does not fit %s", literal, kind));
                    }
                    return literal.toString();
            }
        } catch (ArithmeticException | NumberFormatException e) {
            throw new IllegalArgumentException(String.format("%s does not fit %s", literal, kind));
        }
    }

    private static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd[['T'][' ']HH:mm[:ss][.SSS]][XXX][XX]")
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .toFormatter();

    /** An edge timestamp: a number as given, or a date and time read as UTC epoch milliseconds. */
    static long timestamp(Object literal) {
        if (literal instanceof Number) {
            return ((Number) literal).longValue();
        }
        String text = literal.toString().trim();
        try {
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            // not a number: a date below
        }
        try {
            var parsed = DATE_TIME.parseBest(text, OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
            if (parsed instanceof OffsetDateTime) {
                return ((OffsetDateTime) parsed).toInstant().toEpochMilli();
            } else if (parsed instanceof LocalDateTime) {
                return ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC).toEpochMilli();
            }
            return ((LocalDate) parsed).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(String.format("%s is not a timestamp", literal));
        }
    }

    /**
     * -1, 0 or 1 comparing a stored value with a literal, or null when they cannot be compared
     * (a null value, or a number against text that is no number).
     */
    static Integer compare(Object value, Object literal) {
        if (value == null || literal == null) {
            return null;
        }
        if (value instanceof Number) {
            try {
                return new BigDecimal(value.toString()).compareTo(new BigDecimal(literal.toString().trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (value instanceof Boolean) {
            return literal.toString().equalsIgnoreCase(value.toString()) ? 0 : 1;
        }
        return Integer.signum(value.toString().compareTo(literal.toString()));
    }

    /** One value of a reply row. */
    static final class Cell {
        static final Cell NULL = new Cell(null, null);

        /** A Kind's tag, "Vector", "Vertex", "Edge", "Schema" (a common.ValueMsg), or null for NULL. */
        final String tag;
        final Object value;

        private Cell(String tag, Object value) {
            this.tag = tag;
            this.value = value;
        }

        static Cell of(Kind kind, Object value) {
            return value == null ? NULL : new Cell(kind.tag, value);
        }

        static Cell string(String value) {
            return of(Kind.STRING, value);
        }

        static Cell int64(long value) {
            return of(Kind.INT64, value);
        }

        static Cell list(List<Cell> cells) {
            return new Cell("Vector", cells);
        }

        static Cell schema(common.Common.ValueMsg msg) {
            return new Cell("Schema", msg);
        }

        /** A stored property value as a cell of the property's type. */
        static Cell property(String type, Object value) {
            if (value == null) {
                return NULL;
            }
            if (isArray(type)) {
                List<Cell> cells = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    cells.add(of(kind(type), item));
                }
                return list(cells);
            }
            return of(kind(type), value);
        }

        static Cell vertex(VertexType type, Vertex vertex) {
            return new Cell("Vertex", new VertexRef(type, vertex));
        }

        static Cell edge(EdgeType type, Edge edge, long srcVid, long dstVid) {
            return new Cell("Edge", new EdgeRef(type, edge, srcVid, dstVid));
        }
    }

    record VertexRef(VertexType type, Vertex vertex) {
    }

    record EdgeRef(EdgeType type, Edge edge, long srcVid, long dstVid) {
    }
}
