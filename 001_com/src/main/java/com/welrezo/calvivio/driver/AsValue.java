package com.welrezo.calvivio.driver;

/* 
 Interface for objects that can be converted to Value
*/
public interface AsValue
{
    /**
     * Converts this object to its driver Value form.
     */
    Value asValue();
}
