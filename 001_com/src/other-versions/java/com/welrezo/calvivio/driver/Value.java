/*
 * A typed value in the Calvivio type system: type() names its kind, and paired hasX tests and asX
 * accessors return a Java primitive, a String or a typed value class. Every has method pairs with
 * an as method except hasType and hasNullValue. Integers come as 32-bit and 64-bit pairs. Through
 * MapAccessor it also offers size and keys, and get(int) reaches a nested item by position. asList
 * and computeOrDefault convert the content, optionally mapping each item or falling back to a
 * default.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.value.ArrayValue;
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
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;
import com.welrezo.calvivio.driver.internal.value.VertexValue;
import com.welrezo.calvivio.driver.internal.value.VidValue;
import com.welrezo.calvivio.driver.types.MapAccessor;
import com.welrezo.calvivio.driver.types.Type;

import java.util.List;
import java.util.function.Function;

public interface Value extends MapAccessor {

    @Override
    int size();

    @Override
    Iterable<String> keys();

    Value get(int index);

    Type type();

    /**
     * Takes the Type to compare as an argument, unlike the named hasX checks.
     */
    boolean hasType(Type type);

    boolean hasNullValue();

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    @Override
    String toString();

    boolean hasArray();

    ArrayValue asArray();

    boolean hasBoolean();

    boolean asBoolean();

    boolean hasDouble();

    double asDouble();

    boolean hasEdgeSchema();

    EdgeSchemaValue asEdgeSchema();

    boolean hasEdge();

    EdgeValue asEdge();

    boolean hasEid();

    EidValue asEid();

    boolean hasFloat();

    float asFloat();

    boolean hasGraphSchema();

    GraphValue asGraphSchema();

    boolean hasIndexProperty();

    IndexPropertyValue asIndexProperty();

    boolean hasIndexSchema();

    IndexSchemaValue asIndexSchema();

    /**
     * The width is chosen by method rather than by a parameter: this pair returns int, and the
     * pair below returns long.
     */
    boolean hasInteger32();

    int asInteger32();

    boolean hasInteger64();

    long asInteger64();

    boolean hasNull();

    NullValue asNull();

    boolean hasPartitionSchema();

    PartitionSchemaValue asPartitionSchema();

    boolean hasPath();

    PathValue asPath();

    boolean hasPathWithProperty();

    PathWithPropertyValue asPathWithProperty();

    boolean hasProperty();

    PropertyValue asProperty();

    boolean hasString();

    String asString();

    boolean hasSubPath();

    SubPathValue asSubPath();

    boolean hasVertexSchema();

    VertexSchemaValue asVertexSchema();

    boolean hasVertexTypePair();

    VertexTypePairValue asVertexTypePair();

    boolean hasVertex();

    VertexValue asVertex();

    boolean hasVid();

    VidValue asVid();

    List<Object> asList();

    /**
     * Overloads with a second argument supply a default list; those with a Function map each item
     * to T before collecting.
     */
    List<Object> asList(List<Object> objects);

    <T> List<T> asList(Function<Value, T> mapFunction);

    <T> List<T> asList(Function<Value, T> mapFunction, List<T> arrayList);

    /**
     * Returns the content as a plain Object, with no target type chosen by the caller.
     */
    Object asObject();

    <T> T computeOrDefault(Function<Value, T> mapper, T defaultValue);
}
