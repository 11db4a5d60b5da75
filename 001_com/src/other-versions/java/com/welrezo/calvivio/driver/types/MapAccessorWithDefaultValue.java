package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.Value;

/**
 * Extends MapAccessor with lookups that fall back to a caller-supplied default. The overload is
 * chosen at compile time from the static type of the default. For example, get("n", 0) binds to
 * the int version, get("n", 0L) to long, get("n", 0.0f) to float and get("n", 0.0) to double. A
 * bare null default matches both the Value and String versions, so the call does not compile
 * without a cast.
 */
public interface MapAccessorWithDefaultValue extends MapAccessor
{
    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    Value get( String key, Value defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    int get( String key, int defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    long get( String key, long defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    boolean get( String key, boolean defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    String get( String key, String defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    float get( String key, float defaultValue );

    /**
     * Retrieve the given value from the underlying map or return a default value.
     * @param key key to retrieve a value for
     * @param defaultValue default value to use
     * @return the value for the given key
     */
    double get( String key, double defaultValue );
}
