/*
 * Names each kind of value the driver can hold and lets code test which kind a Value is. covers
 * compares a constant with the kind a value reports through InternalValue.typeConstructor().
 * toString turns a constant into an upper-case label through a chain of identity checks.
 */
package com.welrezo.calvivio.driver.internal.types;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.InternalValue;

/**
 * Declaration order fixes ordinal() and the order that values() returns. UNKNOWN is declared
 * first, so its ordinal is 0.
 */
public enum TypeConstructor {
    UNKNOWN,
    NULL,
    BOOLEAN,
    BYTE,
    INTEGER,
    LONG,
    UNSIGNED_INTEGER,
    UNSIGNED_LONG,
    FLOAT,
    DOUBLE,
    STRING,
    VECTOR,
    VERTEX_KEY,
    VERTEX,
    EDGE_KEY,
    EDGE,
    PATH,
    PARTITION_SCHEMA,
    PROPERTY,
    PATH_WITH_PROPERTY,
    TEXT,
    UUID,
    BLOB,
    TIMESTAMP,
    DATE,
    TIME,
    DATETIME,
    JSON,
    ARRAY,
    GRAPH_SCHEMA,
    VERTEX_SCHEMA,
    EDGE_SCHEMA,
    INDEX_SCHEMA,
    INDEX_PROPERTY,
    VERTEX_TYPE_PAIR,
    SUB_PATH,
    GEOMETRY,
    BIG_DECIMAL;


    /**
     * The cast assumes every Value passed in is an InternalValue. Any other implementation throws
     * ClassCastException, and a null value throws NullPointerException.
     */
    private static TypeConstructor typeConstructorOf(Value value) {
        return ((InternalValue) value).typeConstructor();
    }

    /**
     * Enum constants are singletons, so == is enough. For example, INTEGER.covers(v) is true only
     * when v reports INTEGER, and it is false for a value that reports LONG.
     */
    public boolean covers(Value value) {
        return this == typeConstructorOf(value);
    }

    /**
     * Each branch compares by identity and returns a fixed label. A constant with no branch here
     * gets its label from the final else.
     */
    @Override
    public String toString() {
        if (this == NULL) {
            return "NULL";
        } else if (this == BOOLEAN) {
            return "BOOLEAN";
        } else if (this == BYTE) {
            return "BYTE";
        } else if (this == INTEGER) {
            return "INTEGER";
        } else if (this == LONG) {
            return "LONG";
        } else if (this == FLOAT) {
            return "FLOAT";
        } else if (this == DOUBLE) {
            return "DOUBLE";
        } else if (this == STRING) {
            return "STRING";
        } else if (this == VECTOR) {
            return "VECTOR";
        } else if (this == VERTEX_KEY) {
            return "VERTEX_KEY";
        } else if (this == VERTEX) {
            return "VERTEX";
        } else if (this == EDGE_KEY) {
            return "EDGE_KEY";
        } else if (this == EDGE) {
            return "EDGE";
        } else if (this == PATH) {
            return "PATH";
        } else if (this == PROPERTY) {
            return "PROPERTY";
        } else if (this == PATH_WITH_PROPERTY) {
            return "PATH_WITH_PROPERTY";
        } else if (this == TEXT) {
            return "TEXT";
        } else if (this == UUID) {
            return "UUID";
        } else if (this == BLOB) {
            return "BLOB";
        } else if (this == TIMESTAMP) {
            return "TIMESTAMP";
        } else if (this == DATE) {
            return "DATE";
        } else if (this == TIME) {
            return "TIME";
        } else if (this == DATETIME) {
            return "DATETIME";
        } else if (this == JSON) {
            return "JSON";
        } else if (this == ARRAY) {
            return "ARRAY";
        } else if (this == GRAPH_SCHEMA) {
            return "GRAPH_SCHEMA";
        } else if (this == VERTEX_SCHEMA) {
            return "VERTEX_SCHEMA";
        } else if (this == EDGE_SCHEMA) {
            return "EDGE_SCHEMA";
        } else if (this == INDEX_SCHEMA) {
            return "INDEX_SCHEMA";
        } else if (this == VERTEX_TYPE_PAIR) {
            return "VERTEX_TYPE_PAIR";
        } else if (this == BIG_DECIMAL) {
            return "BIG_DECIMAL";
        } else if (this == SUB_PATH) {
            return "SUB_PATH";
        } else if (this == UNSIGNED_INTEGER) {
            return "UNSIGNED_INTEGER";
        } else if (this == UNSIGNED_LONG) {
            return "UNSIGNED_LONG";
        } else if (this == GEOMETRY) {
            return "GEOMETRY";
        } else {
            return "UNKNOWN";
        }
    }

}
