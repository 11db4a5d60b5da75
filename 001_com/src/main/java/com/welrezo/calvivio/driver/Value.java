package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.DateTimeValue;
import com.welrezo.calvivio.driver.internal.value.DateValue;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.EdgeValue;
import com.welrezo.calvivio.driver.internal.value.EidValue;
import com.welrezo.calvivio.driver.internal.value.GraphValue;
import com.welrezo.calvivio.driver.internal.value.IndexPropertyValue;
import com.welrezo.calvivio.driver.internal.value.IndexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.NullValue;
import com.welrezo.calvivio.driver.internal.value.PartitionSchemaValue;
import com.welrezo.calvivio.driver.internal.value.PathValue;
import com.welrezo.calvivio.driver.internal.value.PathWithPropertyValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.SubPathValue;
import com.welrezo.calvivio.driver.internal.value.TimeStampValue;
import com.welrezo.calvivio.driver.internal.value.TimeValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.welrezo.calvivio.driver.internal.value.VidValue;
import com.welrezo.calvivio.driver.types.MapAccessor;
import com.welrezo.calvivio.driver.types.Type;

import java.util.List;
import java.util.function.Function;

/**
 * A unit of data that adheres to the Calvivio type system.
 *
 */
public interface Value extends MapAccessor {
    /**
     * Value content size.
     *
     * @return size of the contained value
     */
    @Override
    int size();

    /**
     * Get the keys for this Value in un-specified order
     *
     * @return An iterable over all keys available in this value
     */
    @Override
    Iterable<String> keys();

    /**
     * Get the item at the given index.
     *
     * @param index the index of the item
     * @return The internal value
     */
    Value get(int index);

    Type type();

    boolean hasType(Type type);

    /**
     * @return Whether internal value is {@code null}
     * @see NullValue
     */
    boolean hasNullValue();

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();

    @Override
    String toString();

    boolean hasArray();

    /**
     * Get internal values as a array.
     *
     * @return the internal value of type {@link ArrayValue}
     */
    ArrayValue asArray();

    boolean hasBoolean();

    boolean asBoolean();

    boolean hasByte();

    byte asByte();

    boolean hasFloat();

    float asFloat();

    boolean hasDouble();

    double asDouble();

    boolean hasDate();

    /**
     * Get internal values as a date.
     *
     * @return the internal value of type {@link DateValue}
     */
    DateValue asDate();

    boolean hasTime();

    /**
     * Get internal values as a time.
     *
     * @return the internal value of type {@link TimeValue}
     */
    TimeValue asTime();

    boolean hasDateTime();

    /**
     * Get internal values as a datetime.
     *
     * @return the internal value of type {@link DateTimeValue}
     */
    DateTimeValue asDateTime();

    boolean hasTimeStamp();

    /**
     * Get internal values as a timestamp.
     *
     * @return the internal value of type {@link TimeStampValue}
     */
    TimeStampValue asTimeStamp();

    boolean hasUnsignedInteger();

    long asUnsignedInteger();

    boolean hasUnsignedLong();

    String asUnsignedLong();

    boolean hasEdgeSchema();

    /**
     * Get internal values as a EdgeSchema.
     *
     * @return the internal value of type {@link EdgeSchemaValue}
     */
    EdgeSchemaValue asEdgeSchema();

    boolean hasEdge();

    /**
     * Get internal values as a Edge.
     *
     * @return the internal value of type {@link EdgeValue}
     */
    EdgeValue asEdge();

    boolean hasEid();

    /**
     * Get internal values as a Eid.
     *
     * @return the internal value of type {@link EidValue}
     */
    EidValue asEid();

    boolean hasGraphSchema();

    /**
     * Get internal values as a GraphSchema.
     *
     * @return the internal value of type {@link GraphValue}
     */
    GraphValue asGraphSchema();

    boolean hasIndexProperty();

    /**
     * Get internal values as a IndexProperty.
     *
     * @return the internal value of type {@link IndexPropertyValue}
     */
    IndexPropertyValue asIndexProperty();

    boolean hasIndexSchema();

    /**
     * Get internal values as a IndexSchema.
     *
     * @return the internal value of type {@link IndexSchemaValue}
     */
    IndexSchemaValue asIndexSchema();

    boolean hasInteger();

    /**
     * Get the internal as a 32-bit integer.
     *
     * @return the internal value of type Integer
     */
    int asInteger();

    boolean hasLong();

    /**
     * Get the internal as a 64-bit integer.
     *
     * @return the internal value of type Long
     */
    long asLong();

    boolean hasNull();

    /**
     * Get the internal as a null.
     *
     * @return the internal value of type NullValue
     */
    NullValue asNull();

    boolean hasPartitionSchema();

    /**
     * Get internal values as a PartitionSchema.
     *
     * @return the internal value of type {@link PartitionSchemaValue}
     */
    PartitionSchemaValue asPartitionSchema();

    boolean hasPath();

    /**
     * Get the internal as a path.
     *
     * @return the internal value of type PathValue
     */
    PathValue asPath();

    boolean hasPathWithProperty();

    /**
     * Get the internal as a path with property.
     *
     * @return the internal value of type PathWithPropertyValue
     */
    PathWithPropertyValue asPathWithProperty();

    boolean hasProperty();

    /**
     * Get the internal as a property.
     *
     * @return the internal value of type PropertyValue
     */
    PropertyValue asProperty();

    boolean hasString();

    /**
     * Get the internal value as a {@link String}
     *
     * @return the internal value
     */
    String asString();

    boolean hasSubPath();

    /**
     * Get the internal as a sub path.
     *
     * @return the internal value of type SubPathValue
     */
    SubPathValue asSubPath();

    boolean hasVertexSchema();

    /**
     * Get internal values as a VertexSchema.
     *
     * @return the internal value of type {@link VertexSchemaValue}
     */
    VertexSchemaValue asVertexSchema();

    boolean hasVertexTypePair();

    /**
     * Get the internal as a vertexTypePair.
     *
     * @return the internal value of type VertexTypePairValue
     */
    VertexTypePairValue asVertexTypePair();

    boolean hasVertex();

    /**
     * Get the internal as a vertex.
     *
     * @return the internal value of type VertexValue
     */
    VertexValue asVertex();

    boolean hasVid();

    /**
     * Get the internal as a Vid.
     *
     * @return the internal value of type VidValue
     */
    VidValue asVid();

    /**
     * Get the internal value as a list of values.
     *
     * @return a List containing the converted values
     */
    List<Object> asList();

    /**
     * Get the internal value as a list of values.
     *
     * @param defaultValue default value
     * @return a List containing the converted values
     */
    List<Object> asList(List<Object> defaultValue);

    /**
     * Get the internal value as a list of values. Each value will be converted by the given
     * function {@code mapFunction}.
     *
     * @param mapFunction a mapping function for mapping {@link Value} to another object
     * @param <T>         the type of the converted object
     * @return a List containing the converted values
     */
    <T> List<T> asList(Function<Value, T> mapFunction);

    /**
     * Get the internal value as a list of values. Each value will be converted by the given
     * function {@code mapFunction}.
     *
     * @param mapFunction a mapping function for mapping {@link Value} to another object
     * @param defaultValue default value
     * @param <T>         the type of the converted object
     * @return a List containing the converted values
     */
    <T> List<T> asList(Function<Value, T> mapFunction, List<T> defaultValue);

    /**
     * Get internal values as a object.
     *
     * @return the stored internal value
     */
    Object asObject();

    /**
     * Obtain the internal value of given value converted by mappingFunction.
     *
     * @param <T>             the object type of internal value
     * @param mappingFunction the function used to mapping
     * @param defaultValue    default value
     * @return the converted value
     */
    <T> T computeOrDefault(Function<Value, T> mappingFunction, T defaultValue);
}
