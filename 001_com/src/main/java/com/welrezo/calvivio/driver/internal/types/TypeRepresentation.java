/*
 * Wraps one TypeConstructor: the name comes from its toString and membership from its covers
 * method. Two wrappers are equal only when they hold the very same constructor object.
 */
package com.welrezo.calvivio.driver.internal.types;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.types.Type;

/**
 * A Type backed by one TypeConstructor; values belong to it when they report the same constructor.
 */
public class TypeRepresentation implements Type {
    private final TypeConstructor tyCon;

    public TypeRepresentation(TypeConstructor tyCon) {
        this.tyCon = tyCon;
    }

    @Override
    public String name() {
        return tyCon.toString();
    }

    @Override
    public boolean isTypeOf(Value value) {
        return tyCon.covers(value);
    }

    public TypeConstructor constructor() {
        return tyCon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Compares by reference; hashCode stays consistent with this because equal wrappers hold
        // one object and so share its hashCode.
        return tyCon == ((TypeRepresentation) o).tyCon;
    }

    @Override
    public int hashCode() {
        return tyCon.hashCode();
    }

    @Override
    public String toString() {
        return name();
    }
}
