package com.welrezo.calvivio.driver.internal.value;

import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.types.TypeConstructor;

/**
 * A driver value that reports the TypeConstructor its Type tests against.
 */
public interface InternalValue extends Value {
    /**
     * ValueAdapter derives this from type(), which must be a TypeRepresentation.
     */
    TypeConstructor typeConstructor();
}
