package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;

/**
 * Catalogue of the value types the driver exposes, one accessor per type. The accessors are
 * upper-case like constants but are abstract methods. Adding one forces every implementing class
 * to supply it, so any implementation outside this package stops compiling until it does.
 */
public interface TypeSystem {

    /**
     * Entry point for callers that do not hold a TypeSystem. It only reads the static
     * InternalTypeSystem.TYPE_SYSTEM field, so no new instance is built per call and all such
     * callers share whatever that field holds. This ties the public interface to the internal
     * types package. If the field is still unset while InternalTypeSystem is being initialised,
     * the result would be null.
     */
    static TypeSystem getDefault() {
        return InternalTypeSystem.TYPE_SYSTEM;
    }

    /**
     * Represents the Null type containing the null value
     * @return the Null type
     */
    Type NULL();

    /**
     * Represents the Boolean type containing the true and false values.
     * @return the Boolean type
     */
    Type BOOLEAN();

    /**
     * Represents the Integer 32 type containing signed 32-bit integers.
     * @return the Integer 32 type
     */
    Type INT32();

    /**
     * Represents the Integer 64 type containing signed 64-bit integers.
     * @return the Integer 64 type
     */
    Type INT64();

    /**
     * Represents the Unsigned Integer 32 type containing unsigned 32-bit integers.
     * @return the Unsigned Integer 32 type
     */
    Type UINT32();

    /**
     * Represents the Unsigned Integer 64 type containing unsigned 64-bit integers.
     * @return the Unsigned Integer 64 type
     */
    Type UINT64();

    /**
     * Represents the Float type containing 32-bit floating-point numbers.
     * @return the Float type
     */
    Type FLOAT();

    /**
     * Represents the Double type containing floating-point numbers.
     * @return the Double type
     */
    Type DOUBLE();

    /**
     * Represents the String type containing Unicode text.
     * @return the String type
     */
    Type STRING();

    /**
     * Represents the vector type.
     * @return the VECTOR type
     */
    Type VECTOR();
    /**
     * Key of a Vertex
     * @return VERTEX_KEY
     */
    Type VERTEX_KEY();

    /**
     * Represents the Vertex type containing a key, properties and labels
     * @return the Vertex type
     */
    Type VERTEX();

    /**
     * Key of an Edge
     * @return EDGE_KEY
     */
    Type EDGE_KEY();

    /**
     * Represents an Edge type containing properties, key and so on
     * @return the Edge type
     */
    Type EDGE();

    /**
     * Represents the Path type containing a sequence of edges.
     * @return the Path type
     */
    Type PATH();
    /**
     * Represents the Path type containing a sequence of edges and property.
     * @return the Path type
     */
    Type PATH_WITH_PROPERTY();

    /**
     * Represents a Text type containing Unicode long text.
     * @return the Text type
     */
    Type TEXT();

    /**
     * Represents the UUID type.
     * @return the UUID type
     */
    Type UUID();

    /**
     * Represents a Blob type .
     * @return the BLOB type
     */
    Type BLOB();

    /**
     * Represents the timestamp type.
     * @return the TIMESTAMP type
     */
    Type TIMESTAMP();

    /**
     * Represents the date type.
     * @return the DATE type
     */
    Type DATE();

    /**
     * Represents the time type.
     * @return the TIME type
     */
    Type TIME();

    /**
     * Represents the datetime type.
     * @return the DATETIME type
     */
   Type DATETIME();

    /**
     * Represents the json type.
     * @return the JSON type
     */
    Type JSON();

    /**
     * Represents the array type.
     * @return the ARRAY type
     */
    Type ARRAY();

    /**
     * Represents the graph schema type.
     * @return the GRAPH_SCHEMA type
     */
    Type GRAPH_SCHEMA();

    /**
     * Represents the vertex schema type.
     * @return the VERTEX_SCHEMA
     */
    Type VERTEX_SCHEMA();

    /**
     * Represents the edge schema type.
     * @return the EDGE_SCHEMA type
     */
    Type EDGE_SCHEMA();

    /**
     * Represents the index schema type.
     * @return the INDEX_SCHEMA type
     */
    Type INDEX_SCHEMA();

    /**
     * Represents the vertex type pair type.
     * @return the VERTEX_TYPE_PAIR type
     */
    Type VERTEX_TYPE_PAIR();

    /**
     * Represents the big decimal type.
     * @return the BIG_DECIMAL type
     */
    Type BIG_DECIMAL();

    /**
     * Represents the sub path type.
     * @return the SUB_PATH type
     */
    Type SUB_PATH();

    /**
     * Represents the property type.
     * @return the PROPERTY type
     */
    Type PROPERTY();

    /**
     * Represents the partition schema type.
     * @return the PARTITION_SCHEMA type
     */
    Type PARTITION_SCHEMA();

    /**
     * Represents the index property type.
     * @return the INDEX_PROPERTY type
     */
    Type INDEX_PROPERTY();
}
