package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.Value;

/**
 * Read-only view of a map keyed by strings whose entries are driver Value objects. It declares no
 * methods that add, remove or replace entries.
 */
public interface MapAccessor
{
    /**
    * Retrieve the keys of the underlying map.
    * @return an iterable over the keys
    */
    Iterable<String> keys();

    /**
     * Check if a specific key is contained in the underlying map
     * @param key the key
     * @return {@code true} if key exists, otherwise {@code false}
     */
    boolean containsKey( String key );

    /**
     * Retrieve the value for the given key
     * @param key the key
     * @return the value
     */
    Value get( String key );

    /**
     * Retrieve the number of entries in the map
     * @return number of entries
     */
    int size();

    /**
     * Retrieve the values of the underlying map
     * @return an iterable over the values
     */
    Iterable<Value> values();


}
