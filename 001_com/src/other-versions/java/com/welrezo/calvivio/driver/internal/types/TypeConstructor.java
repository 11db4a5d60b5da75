/*
 * Names each kind of value the driver can hold and lets code test which kind a Value is. covers
 * asks the value for its kind through InternalValue.typeConstructor() and compares the two by
 * identity. toString maps each constant to a fixed upper-case label through a run of separate if
 * statements.
 */
package com.welrezo.calvivio.driver.internal.types;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.InternalValue;

/**
 * Declaration order fixes ordinal() and the order values() returns. INT64 is declared before
 * INT32, and UINT64 before UINT32, so the 64-bit constants have the lower ordinals.
 */
public enum TypeConstructor {
    /**
     * 空值(null)
     */
    NULL,
    /**
     * 占位符(用于表示未知类型，表达式或函数结果)
     */
    NONE,
    /**
     * 布尔值a bool value (true or false)
     */
    BOOLEAN,
    /**
     * 64位整数
     */
    INT64,

    /**
     * 32位整数
     */
    INT32,
    /**
     * 64位无符号整数
     */
    UINT64,
    /**
     * 32位无符号整数
     */
    UINT32,
    /**
     * 单精度浮点数
     */
    FLOAT,
    /**
     * 双精度浮点数
     */
    DOUBLE,
    /**
     * 字符串
     */
    STRING,
    /**
     * 向量
     */
    VECTOR,
    /**
     * VertexKey
     */
    VERTEX_KEY,
    /**
     * 顶点值
     **/
    VERTEX,
    /**
     * EdgeKey
     */
    EDGE_KEY,
    /**
     * 边值
     **/
    EDGE,

    /**
     * 路径值
     */
    PATH,

    /**
     * partition schema
     */
    PARTITION_SCHEMA,

    /**
     * 属性
     */
    PROPERTY,
    /**
     * 路径及其属性
     */
    PATH_WITH_PROPERTY,

    /**
     * These constants have no doc comment, but each still has its own branch in toString.
     */
    TEXT,
    UUID,
    BLOB,
    TIMESTAMP,
    DATE,
    TIME,
    DATETIME,
    JSON,
    ARRAY,
    /**
     * 图结构
     **/
    GRAPH_SCHEMA,
    /**
     * Point Schema
     **/
    VERTEX_SCHEMA,
    /**
     * Edge Schema
     **/
    EDGE_SCHEMA,
    /**
     * IndexSchema
     **/
    INDEX_SCHEMA,
    /**
     * IndexProperty
     */
    INDEX_PROPERTY,

    /**
     * Has no doc comment; toString maps it to "VERTEX_TYPE_PAIR".
     */
    VERTEX_TYPE_PAIR,

    /**
     * 子路径
     */
    SUB_PATH,

    /**
     * 高精度小数字结构
     */
    BIG_DECIMAL;

    /**
     * The cast assumes every Value passed in is an InternalValue. Any other implementation throws
     * ClassCastException, and a null value throws NullPointerException.
     */
    private static TypeConstructor typeConstructorOf(Value value) {
        return ((InternalValue) value).typeConstructor();
    }

    /**
     * Enum constants are singletons, so == is enough. For example, INT32.covers(v) is true only
     * when v reports INT32, and it is false for a value that reports INT64.
     */
    public boolean covers(Value value) {
        return this == typeConstructorOf(value);
    }

    /**
     * Each constant has a branch here that returns text equal to its name(), e.g. UINT32 gives
     * "UINT32". Because each branch returns on a match, the order of the tests only changes how
     * many comparisons run.
     */
    @Override
    public String toString() {
        if (this == NULL) {
            return "NULL";
        }
        if (this == NONE) {
            return "NONE";
        }
        if (this == BOOLEAN) {
            return "BOOLEAN";
        }
        if (this == INT32) {
            return "INT32";
        }
        if (this == INT64) {
            return "INT64";
        }
        if (this == UINT32) {
            return "UINT32";
        }
        if (this == UINT64) {
            return "UINT64";
        }
        if (this == FLOAT) {
            return "FLOAT";
        }
        if (this == DOUBLE) {
            return "DOUBLE";
        }
        if (this == STRING) {
            return "STRING";
        }
        if (this == VECTOR) {
            return "VECTOR";
        }
        if (this == VERTEX_KEY) {
            return "VERTEX_KEY";
        }
        if (this == VERTEX) {
            return "VERTEX";
        }
        if (this == EDGE_KEY) {
            return "EDGE_KEY";
        }
        if (this == EDGE) {
            return "EDGE";
        }
        if (this == PATH) {
            return "PATH";
        }
        if (this == PARTITION_SCHEMA) {
            return "PARTITION_SCHEMA";
        }
        if (this == PROPERTY) {
            return "PROPERTY";
        }
        if (this == PATH_WITH_PROPERTY) {
            return "PATH_WITH_PROPERTY";
        }

        if (this == TEXT) {
            return "TEXT";
        }
        if (this == UUID) {
            return "UUID";
        }
        if (this == BLOB) {
            return "BLOB";
        }
        if (this == TIMESTAMP) {
            return "TIMESTAMP";
        }
        if (this == DATE) {
            return "DATE";
        }
        if (this == TIME) {
            return "TIME";
        }
        if (this == DATETIME) {
            return "DATETIME";
        }
        if (this == JSON) {
            return "JSON";
        }
        if (this == ARRAY) {
            return "ARRAY";
        }
        if (this == GRAPH_SCHEMA) {
            return "GRAPH_SCHEMA";
        }
        if (this == VERTEX_SCHEMA) {
            return "VERTEX_SCHEMA";
        }
        if (this == EDGE_SCHEMA) {
            return "EDGE_SCHEMA";
        }
        if (this == INDEX_SCHEMA) {
            return "INDEX_SCHEMA";
        }
        if (this == INDEX_PROPERTY) {
            return "INDEX_PROPERTY";
        }
        if (this == VERTEX_TYPE_PAIR) {
            return "VERTEX_TYPE_PAIR";
        }
        if (this == BIG_DECIMAL) {
            return "BIG_DECIMAL";
        }
        if(this == SUB_PATH){
            return "SUB_PATH";
        }

        // Reached only by a constant with no test above; at present every constant has one.
        return "UNKNOWN";
    }
}
