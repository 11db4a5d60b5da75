package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.Value;

/**
 * A named value type whose members are recognised by testing a Value with isTypeOf.
 */
public interface Type
{
    /**
     * Returns the name of the type
     * @return the name of the type
     */
    String name();

    /**
     * Determines whether the given value belongs to the instance type
     * @param value the value to test if it belongs to the instance type
     * @return <code>TRUE</code> if the value is an instance of the type, <code>FALSE</code> otherwise
     */
    boolean isTypeOf( Value value );
}
