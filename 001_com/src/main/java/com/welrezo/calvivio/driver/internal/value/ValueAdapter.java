/*
 * Subclasses override only type() and the check-and-conversion pair for their own kind, as
 * StringValue does, so callers ask hasX() before asX(). Both typeConstructor and every error text
 * read type(), which each shown subclass supplies. Indexed and keyed access throw Unsizable or
 * NotMultiValued, while keys and values act as empty. The list helpers that take defaults all go
 * through computeOrDefault, which decides on hasNullValue alone.
 */
package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.exception.value.NotMultiValued;
import com.welrezo.calvivio.driver.exception.value.Unsizable;
import com.welrezo.calvivio.driver.exception.value.ValueException;
import com.welrezo.calvivio.driver.internal.types.TypeConstructor;
import com.welrezo.calvivio.driver.internal.types.TypeRepresentation;
import com.welrezo.calvivio.driver.types.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Common base of the driver values. Every hasX() is false and every asX() throws ValueException
 * until a subclass overrides the pair for its own kind. No method here looks like a bean getter,
 * so the JSON form of a value is made of its own annotated fields only.
 */
public abstract class ValueAdapter implements InternalValue {

    @Override
    public TypeConstructor typeConstructor() {
        // Casts the result of type() to TypeRepresentation, so this works only while the reported
        // type is of that class; otherwise a ClassCastException is thrown.
        return ((TypeRepresentation) type()).constructor();
    }

    @Override
    public boolean hasType(Type type) {
        // Lets the given type judge this value rather than comparing it with type(), so the answer
        // follows the type's own rule. A null type throws NullPointerException.
        return type.isTypeOf(this);
    }

    @Override
    public boolean hasNullValue() {
        return false;
    }

    @Override
    public int size() {
        // The message names the value's type, so a value whose type name is N reports "N does not
        // have a size".
        throw new Unsizable(type().name() + " does not have a size");
    }

    @Override
    public Value get(int index) {
        throw new NotMultiValued(type().name() + " is not indexed");
    }

    @Override
    public Value get(String key) {
        throw new NotMultiValued(type().name() + " is not a keyed collection");
    }

    @Override
    public Iterable<String> keys() {
        // Returns a new empty list on each call. containsKey reads keys(), so a subclass that
        // overrides keys() gets a working containsKey with no further code.
        return new ArrayList<>();
    }

    @Override
    public boolean containsKey(String key) {
        // Linear scan over keys(). With the default empty keys it returns false for every key, and
        // a null argument never matches because k.equals(null) is false.
        for (String k : keys()) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterable<Value> values() {
        return new ArrayList<>();
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    @Override
    public ArrayValue asArray() {
        throw uncoercible("Array");
    }

    @Override
    public boolean hasBoolean() {
        return false;
    }

    @Override
    public boolean asBoolean() {
        throw uncoercible("Boolean");
    }

    @Override
    public boolean hasByte() {
        return false;
    }

    @Override
    public byte asByte() {
        throw uncoercible("Byte");
    }

    @Override
    public boolean hasFloat() {
        return false;
    }

    @Override
    public float asFloat() {
        throw uncoercible("Float");
    }

    @Override
    public boolean hasDouble() {
        return false;
    }

    @Override
    public double asDouble() {
        throw uncoercible("Double");
    }

    @Override
    public boolean hasDate() {
        return false;
    }

    @Override
    public DateValue asDate() {
        throw uncoercible("Date");
    }

    @Override
    public boolean hasTime() {
        return false;
    }

    @Override
    public TimeValue asTime() {
        throw uncoercible("Time");
    }

    @Override
    public boolean hasDateTime() {
        return false;
    }

    @Override
    public DateTimeValue asDateTime() {
        throw uncoercible("DateTime");
    }

    @Override
    public boolean hasTimeStamp() {
        return false;
    }

    @Override
    public TimeStampValue asTimeStamp() {
        throw uncoercible("TimeStamp");
    }

    @Override
    public boolean hasUnsignedInteger() {
        return false;
    }

    @Override
    public long asUnsignedInteger() {
        throw uncoercible("UnsignedInteger");
    }

    @Override
    public boolean hasUnsignedLong() {
        return false;
    }

    @Override
    public String asUnsignedLong() {
        throw uncoercible("UnsignedLong");
    }

    @Override
    public boolean hasEdgeSchema() {
        return false;
    }

    @Override
    public EdgeSchemaValue asEdgeSchema() {
        throw uncoercible("EdgeSchema");
    }

    @Override
    public boolean hasEdge() {
        return false;
    }

    @Override
    public EdgeValue asEdge() {
        throw uncoercible("Edge");
    }

    @Override
    public boolean hasEid() {
        return false;
    }

    @Override
    public EidValue asEid() {
        throw uncoercible("Eid");
    }

    @Override
    public boolean hasGraphSchema() {
        return false;
    }

    @Override
    public GraphValue asGraphSchema() {
        throw uncoercible("GraphSchema");
    }

    @Override
    public boolean hasIndexProperty() {
        return false;
    }

    @Override
    public IndexPropertyValue asIndexProperty() {
        throw uncoercible("IndexProperty");
    }

    @Override
    public boolean hasIndexSchema() {
        return false;
    }

    @Override
    public IndexSchemaValue asIndexSchema() {
        throw uncoercible("IndexSchema");
    }

    @Override
    public boolean hasInteger() {
        return false;
    }

    @Override
    public int asInteger() {
        throw uncoercible("Integer");
    }

    @Override
    public boolean hasLong() {
        return false;
    }

    @Override
    public long asLong() {
        throw uncoercible("Long");
    }

    @Override
    public boolean hasPartitionSchema() {
        return false;
    }

    @Override
    public PartitionSchemaValue asPartitionSchema() {
        throw uncoercible("PartitionSchema");
    }

    @Override
    public boolean hasPath() {
        return false;
    }

    @Override
    public PathValue asPath() {
        throw uncoercible("Path");
    }

    @Override
    public boolean hasPathWithProperty() {
        return false;
    }

    @Override
    public PathWithPropertyValue asPathWithProperty() {
        throw uncoercible("PathWithProperty");
    }

    @Override
    public boolean hasProperty() {
        return false;
    }

    @Override
    public PropertyValue asProperty() {
        throw uncoercible("Property");
    }

    @Override
    public boolean hasSubPath() {
        return false;
    }

    @Override
    public SubPathValue asSubPath() {
        throw uncoercible("SubPath");
    }

    @Override
    public boolean hasVertexSchema() {
        return false;
    }

    @Override
    public VertexSchemaValue asVertexSchema() {
        throw uncoercible("VertexSchema");
    }

    @Override
    public boolean hasVertexTypePair() {
        return false;
    }

    @Override
    public VertexTypePairValue asVertexTypePair() {
        throw uncoercible("VertexTypePair");
    }

    @Override
    public boolean hasVertex() {
        return false;
    }

    @Override
    public VertexValue asVertex() {
        throw uncoercible("Vertex");
    }

    @Override
    public boolean hasVid() {
        return false;
    }

    @Override
    public VidValue asVid() {
        throw uncoercible("Vid");
    }

    @Override
    public boolean hasNull() {
        return false;
    }

    @Override
    public NullValue asNull() {
        throw uncoercible("Null");
    }

    @Override
    public boolean hasString() {
        return false;
    }

    @Override
    public String asString() {
        throw uncoercible("String");
    }

    @Override
    public List<Object> asList() {
        // Maps each element with asObject. The mapped overload below throws in this class, so only
        // values that override it produce a list.
        return asList(Value::asObject);
    }

    @Override
    public List<Object> asList(List<Object> defaultValue) {
        // Returns the default for a null value only. For any other value asList() runs, so a kind
        // that is not a list still throws instead of falling back to the default.
        return computeOrDefault(Value::asList, defaultValue);
    }

    @Override
    public <T> List<T> asList(Function<Value, T> mapFunction) {
        throw uncoercible("List");
    }

    @Override
    public <T> List<T> asList(Function<Value, T> mapFunction, List<T> defaultValue) {
        // Same rule with the caller's mapping: the default covers a null value, never a value of
        // the wrong kind.
        return computeOrDefault(value -> value.asList(mapFunction), defaultValue);
    }

    /**
     * The default is returned for a null value only.
     */
    @Override
    public <T> T computeOrDefault(Function<Value, T> mappingFunction, T defaultValue) {
        // hasNullValue is false in this class, so here the mapping runs unless a subclass reports
        // a null value.
        if (hasNullValue()) {
            return defaultValue;
        }
        // The mapping receives this value itself, so any exception it throws, such as a failed
        // coercion, reaches the caller unchanged.
        return mappingFunction.apply(this);
    }

    /**
     * Returns the exception instead of throwing it, so each asX can write throw uncoercible(...)
     * and still satisfy the compiler in methods with a return value. Example: asInteger on a value
     * whose type name is N gives "Cannot coerce N to Integer".
     */
    private ValueException uncoercible(String targetType) {
        return new ValueException(String.format("Cannot coerce %s to %s", type().name(), targetType));
    }
}
