/*
 * Declares one accessor per kind of value the driver can tell apart, each returning a Type whose
 * isTypeOf lets callers test a Value's kind. A static getDefault hands out the internal
 * implementation, so callers compare against its types without building a type system themselves.
 */
package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;

public interface TypeSystem {
    /**
     * Reads the static TYPE_SYSTEM field of InternalTypeSystem rather than constructing anything
     * on each call.
     */
    public static TypeSystem getDefault() {
        return InternalTypeSystem.TYPE_SYSTEM;
    }

    Type UNKNOWN();

    Type NULL();

    Type BOOLEAN();

    Type BYTE();

    Type INTEGER();

    Type LONG();

    Type UNSIGNED_INTEGER();

    Type UNSIGNED_LONG();

    Type GEOMETRY();

    Type FLOAT();

    Type DOUBLE();

    Type STRING();

    Type VECTOR();

    Type VERTEX_KEY();

    Type VERTEX();

    Type EDGE_KEY();

    Type EDGE();

    Type PATH();

    Type PATH_WITH_PROPERTY();

    Type TEXT();

    Type UUID();

    Type BLOB();

    Type TIMESTAMP();

    Type DATE();

    Type TIME();

    Type DATETIME();

    Type JSON();

    Type ARRAY();

    Type GRAPH_SCHEMA();

    Type VERTEX_SCHEMA();

    Type EDGE_SCHEMA();

    Type INDEX_SCHEMA();

    Type VERTEX_TYPE_PAIR();

    Type BIG_DECIMAL();

    Type SUB_PATH();

    Type PROPERTY();

    Type PARTITION_SCHEMA();

    Type INDEX_PROPERTY();
}
