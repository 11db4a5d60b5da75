/*
 * Supplies one shared Type object for each kind of value the driver handles, reached by calling a
 * method named after that kind. Each field is built once, while TYPE_SYSTEM is being created, by
 * wrapping a TypeConstructor constant in a TypeRepresentation through constructType. Each accessor
 * then just returns its field, so repeated calls hand back the same object. The static import of
 * TypeConstructor lets the initializers name constants bare, e.g. UNKNOWN rather than
 * TypeConstructor.UNKNOWN.
 */
package com.welrezo.calvivio.driver.internal.types;

import static com.welrezo.calvivio.driver.internal.types.TypeConstructor.*;

import com.welrezo.calvivio.driver.types.Type;
import com.welrezo.calvivio.driver.types.TypeSystem;

public class InternalTypeSystem implements TypeSystem {
    /**
     * The only instance made in this class. The constructor is private, so every caller going
     * through TYPE_SYSTEM sees the same TypeRepresentation objects.
     */
    public static final InternalTypeSystem TYPE_SYSTEM = new InternalTypeSystem();
    /**
     * Instance field initializers run in declaration order inside the constructor call that builds
     * TYPE_SYSTEM, before its empty body. Each one calls constructType, which reads no other
     * field, so this order has no effect on the results.
     */
    private final TypeRepresentation unknownType = constructType(UNKNOWN);
    private final TypeRepresentation nullType = constructType(NULL);
    private final TypeRepresentation booleanType = constructType(BOOLEAN);
    private final TypeRepresentation floatType = constructType(FLOAT);
    private final TypeRepresentation doubleType = constructType(DOUBLE);
    private final TypeRepresentation byteType = constructType(BYTE);
    private final TypeRepresentation integerType = constructType(INTEGER);
    private final TypeRepresentation longType = constructType(LONG);
    private final TypeRepresentation unsignedIntegerType = constructType(UNSIGNED_INTEGER);
    private final TypeRepresentation unsignedLongType = constructType(UNSIGNED_LONG);
    private final TypeRepresentation stringType = constructType(STRING);
    private final TypeRepresentation dateType = constructType(DATE);
    private final TypeRepresentation timeType = constructType(TIME);
    private final TypeRepresentation vectorType = constructType(VECTOR);
    private final TypeRepresentation vertexKeyType = constructType(VERTEX_KEY);
    /**
     * Field order does not follow TypeConstructor's declaration order. Each field is tied to its
     * constant only by the argument passed here.
     */
    private final TypeRepresentation subPath = constructType(SUB_PATH);
    private final TypeRepresentation vertexType = constructType(VERTEX);
    private final TypeRepresentation edgeKeyType = constructType(EDGE_KEY);
    private final TypeRepresentation edgeType = constructType(EDGE);
    private final TypeRepresentation pathType = constructType(PATH);
    private final TypeRepresentation partitionSchema = constructType(PARTITION_SCHEMA);
    private final TypeRepresentation propertyType = constructType(PROPERTY);
    private final TypeRepresentation pathWithPropertyType = constructType(PATH_WITH_PROPERTY);
    private final TypeRepresentation textType = constructType(TEXT);
    private final TypeRepresentation uuidType = constructType(UUID);
    private final TypeRepresentation blobType = constructType(BLOB);
    private final TypeRepresentation timestampType = constructType(TIMESTAMP);
    private final TypeRepresentation dateTimeType = constructType(DATETIME);
    private final TypeRepresentation jsonType = constructType(JSON);
    private final TypeRepresentation arrayType = constructType(ARRAY);
    private final TypeRepresentation graphSchemaType = constructType(GRAPH_SCHEMA);
    private final TypeRepresentation vertexSchemaType = constructType(VERTEX_SCHEMA);
    private final TypeRepresentation edgeSchemaType = constructType(EDGE_SCHEMA);
    private final TypeRepresentation indexSchemaType = constructType(INDEX_SCHEMA);
    private final TypeRepresentation indexProperty = constructType(INDEX_PROPERTY);
    private final TypeRepresentation vertexTypePairType = constructType(VERTEX_TYPE_PAIR);
    private final TypeRepresentation bigDecimalType = constructType(BIG_DECIMAL);
    /**
     * Built last, although its accessor sits among the numeric ones below. Neither field order nor
     * method order changes what any accessor returns.
     */
    private final TypeRepresentation geometryType = constructType(GEOMETRY);

    /**
     * Empty and private: all setup happens in the field initializers, and no other class can
     * create a second table.
     */
    private InternalTypeSystem() {
    }

    /**
     * Returns the representation built from UNKNOWN. Like each accessor below, it only reads a
     * final field, so it never allocates.
     */
    @Override
    public Type UNKNOWN() {
        return unknownType;
    }

    @Override
    public Type NULL() {
        return nullType;
    }

    @Override
    public Type BOOLEAN() {
        return booleanType;
    }

    @Override
    public Type INTEGER() {
        return integerType;
    }

    @Override
    public Type BYTE() {
        return byteType;
    }

    @Override
    public Type LONG() {
        return longType;
    }

    @Override
    public Type UNSIGNED_INTEGER() {
        return unsignedIntegerType;
    }

    @Override
    public Type UNSIGNED_LONG() {
        return unsignedLongType;
    }

    /**
     * Placed among the numeric accessors but returns geometryType, the field built from GEOMETRY.
     */
    @Override
    public Type GEOMETRY() {
        return geometryType;
    }

    @Override
    public Type FLOAT() {
        return floatType;
    }

    @Override
    public Type DOUBLE() {
        return doubleType;
    }

    @Override
    public Type STRING() {
        return stringType;
    }

    @Override
    public Type VECTOR() {
        return vectorType;
    }

    @Override
    public Type VERTEX_KEY() {
        return vertexKeyType;
    }

    /**
     * Returns the field named subPath, which wraps SUB_PATH.
     */
    @Override
    public Type SUB_PATH() {
        return subPath;
    }

    @Override
    public Type PROPERTY() {
        return propertyType;
    }

    @Override
    public Type VERTEX() {
        return vertexType;
    }

    @Override
    public Type EDGE_KEY() {
        return edgeKeyType;
    }

    @Override
    public Type EDGE() {
        return edgeType;
    }

    @Override
    public Type PATH() {
        return pathType;
    }

    /**
     * partitionSchema has no Type suffix but is built from PARTITION_SCHEMA like the others.
     */
    @Override
    public Type PARTITION_SCHEMA() {
        return partitionSchema;
    }

    @Override
    public Type PATH_WITH_PROPERTY() {
        return pathWithPropertyType;
    }

    @Override
    public Type TEXT() {
        return textType;
    }

    @Override
    public Type UUID() {
        return uuidType;
    }

    @Override
    public Type BLOB() {
        return blobType;
    }

    @Override
    public Type TIMESTAMP() {
        return timestampType;
    }

    @Override
    public Type DATE() {
        return dateType;
    }

    @Override
    public Type TIME() {
        return timeType;
    }

    @Override
    public Type DATETIME() {
        return dateTimeType;
    }

    @Override
    public Type JSON() {
        return jsonType;
    }

    @Override
    public Type ARRAY() {
        return arrayType;
    }

    @Override
    public Type GRAPH_SCHEMA() {
        return graphSchemaType;
    }

    @Override
    public Type VERTEX_SCHEMA() {
        return vertexSchemaType;
    }

    @Override
    public Type EDGE_SCHEMA() {
        return edgeSchemaType;
    }

    @Override
    public Type INDEX_SCHEMA() {
        return indexSchemaType;
    }

    @Override
    public Type INDEX_PROPERTY() {
        return indexProperty;
    }

    @Override
    public Type VERTEX_TYPE_PAIR() {
        return vertexTypePairType;
    }

    @Override
    public Type BIG_DECIMAL() {
        return bigDecimalType;
    }

    /**
     * Allocates a new TypeRepresentation on every call. It is called only from the field
     * initializers above, each with a different constant, so this instance holds one object per
     * constant listed there.
     */
    private TypeRepresentation constructType(TypeConstructor tyCon) {
        return new TypeRepresentation(tyCon);
    }
}
