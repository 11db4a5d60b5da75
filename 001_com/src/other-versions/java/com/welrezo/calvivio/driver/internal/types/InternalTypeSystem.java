/*
 * Supplies one shared Type object for each value kind the driver handles, reached through a method
 * named after that kind. Every field wraps a TypeConstructor constant in a TypeRepresentation
 * through constructType, once, while TYPE_SYSTEM is being created. Each accessor returns its field
 * unchanged, so callers always get the same object for a given kind. Constants are named through
 * the enum, e.g. TypeConstructor.INT32.
 */
package com.welrezo.calvivio.driver.internal.types;

import com.welrezo.calvivio.driver.types.Type;
import com.welrezo.calvivio.driver.types.TypeSystem;

public class InternalTypeSystem implements TypeSystem {

    /**
     * The only instance made in this class. The private constructor keeps other classes from
     * creating more, so every caller sees the same representations.
     */
    public static final InternalTypeSystem TYPE_SYSTEM = new InternalTypeSystem();

    /**
     * Field initializers run in declaration order during the constructor call that creates
     * TYPE_SYSTEM. constructType reads no field, so this order does not change any result.
     */
    private final TypeRepresentation nullType = constructType(TypeConstructor.NULL);
    private final TypeRepresentation booleanType = constructType(TypeConstructor.BOOLEAN);
    /**
     * Although INT64 is declared before INT32 in TypeConstructor, these fields pair with their
     * constants only through the argument, not by position.
     */
    private final TypeRepresentation int32Type = constructType(TypeConstructor.INT32);
    private final TypeRepresentation int64Type = constructType(TypeConstructor.INT64);
    /**
     * The unsigned kinds get their own representations, separate from the signed ones above.
     */
    private final TypeRepresentation uint32Type = constructType(TypeConstructor.UINT32);
    private final TypeRepresentation uint64Type = constructType(TypeConstructor.UINT64);
    private final TypeRepresentation floatType = constructType(TypeConstructor.FLOAT);
    private final TypeRepresentation doubleType = constructType(TypeConstructor.DOUBLE);
    private final TypeRepresentation stringType = constructType(TypeConstructor.STRING);
    private final TypeRepresentation vectorType = constructType(TypeConstructor.VECTOR);

    private final TypeRepresentation vertexKeyType = constructType(TypeConstructor.VERTEX_KEY);

    /**
     * Named without a Type suffix, but it is returned by SUB_PATH() like any other field.
     */
    private final TypeRepresentation subPath = constructType(TypeConstructor.SUB_PATH);

    private final TypeRepresentation vertexType = constructType(TypeConstructor.VERTEX);
    private final TypeRepresentation edgeKeyType = constructType(TypeConstructor.EDGE_KEY);
    private final TypeRepresentation edgeType = constructType(TypeConstructor.EDGE);
    private final TypeRepresentation pathType = constructType(TypeConstructor.PATH);

    private final TypeRepresentation partitionSchema = constructType(TypeConstructor.PARTITION_SCHEMA);

    private final TypeRepresentation propertyType = constructType(TypeConstructor.PROPERTY);
    private final TypeRepresentation pathWithPropertyType = constructType(TypeConstructor.PATH_WITH_PROPERTY);

    private final TypeRepresentation textType = constructType(TypeConstructor.TEXT);
    private final TypeRepresentation uuidType = constructType(TypeConstructor.UUID);
    private final TypeRepresentation blobType = constructType(TypeConstructor.BLOB);
    private final TypeRepresentation timestampType = constructType(TypeConstructor.TIMESTAMP);
    private final TypeRepresentation dateType = constructType(TypeConstructor.DATE);
    private final TypeRepresentation timeType = constructType(TypeConstructor.TIME);
    private final TypeRepresentation dateTimeType = constructType(TypeConstructor.DATETIME);
    private final TypeRepresentation jsonType = constructType(TypeConstructor.JSON);
    private final TypeRepresentation arrayType = constructType(TypeConstructor.ARRAY);
    private final TypeRepresentation graphSchemaType = constructType(TypeConstructor.GRAPH_SCHEMA);
    private final TypeRepresentation vertexSchemaType = constructType(TypeConstructor.VERTEX_SCHEMA);
    private final TypeRepresentation edgeSchemaType = constructType(TypeConstructor.EDGE_SCHEMA);
    private final TypeRepresentation indexSchemaType = constructType(TypeConstructor.INDEX_SCHEMA);
    private final TypeRepresentation indexProperty = constructType(TypeConstructor.INDEX_PROPERTY);

    private final TypeRepresentation vertexTypePairType = constructType(TypeConstructor.VERTEX_TYPE_PAIR);

    /**
     * Built last; each constant appears once in these initializers, so no two fields share a
     * constructor.
     */
    private final TypeRepresentation bigDecimalType = constructType(TypeConstructor.BIG_DECIMAL);

    /**
     * Empty and private: all setup happens in the field initializers.
     */
    private InternalTypeSystem() {
    }

    /**
     * Like every accessor below, this only reads a final field and never allocates.
     */
    @Override
    public Type NULL() {
        return nullType;
    }

    @Override
    public Type BOOLEAN() {
        return booleanType;
    }

    /**
     * Returns the representation built from TypeConstructor.INT32. INT64() below returns a
     * separate object built from INT64.
     */
    @Override
    public Type INT32() {
        return int32Type;
    }

    @Override
    public Type INT64() {
        return int64Type;
    }

    /**
     * Returns the UINT32 representation, a separate object from the INT32 one.
     */
    @Override
    public Type UINT32() {
        return uint32Type;
    }

    @Override
    public Type UINT64() {
        return uint64Type;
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
     * initializers, so this instance holds one object per constant listed there.
     */
    private TypeRepresentation constructType(TypeConstructor tyCon) {
        return new TypeRepresentation(tyCon);
    }

}
