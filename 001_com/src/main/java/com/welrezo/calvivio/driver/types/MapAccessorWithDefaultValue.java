package com.welrezo.calvivio.driver.types;

import com.welrezo.calvivio.driver.Value;

/**
 * Similar to {@link MapAccessor}, but instead of explicitly failing
 * on nulls this interface returns a default value specified by the caller.
 * <p>
 * Implementors of this interface should strive to return the default value
 * whenever a {@link Value} for the given {@code key} can't be retrieved,
 * for example, when entry is missing or {@link Value#isNull()} is {@code true} for the given {@code key}.
 */
public interface MapAccessorWithDefaultValue extends MapAccessor {

    /**
     * Extract a value from a map by key and return it in the form of a {@link Value}.
     * @param key the key
     * @param defaultValue the default value
     * @return the value
     */
    Value get(String key, Value defaultValue);

    /**
     * Extract an integer property value from a map by key, defaulting to a provided value if none
     * found.
     *
     * @param key          the key
     * @param defaultValue the default value to be returned in case of a missing value
     * @return the retrieved value or the provided default value if entry is {@code null} or not found
     */
    long get(String key, long defaultValue);

    /**
     * Extract a Boolean property value from a map by key, defaulting to a provided value if none
     * found.
     *
     * @param key          the key
     * @param defaultValue the default value to be returned in case of a missing value
     * @return the retrieved value or the provided default value if entry is {@code null} or not found
     */
    boolean get(String key, boolean defaultValue);

    /**
     * Extract a string property value from a map by key, defaulting to a provided value if none
     * found.
     *
     * @param key          the key
     * @param defaultValue the default value to be returned in case of a missing value
     * @return the retrieved value or the provided default value if entry is {@code null} or not found
     */
    String get(String key, String defaultValue);

    /**
     * Extract a float property value from a map by key, defaulting to a provided value if none
     * found.
     *
     * @param key          the key
     * @param defaultValue the default value to be returned in case of a missing value
     * @return the retrieved value or the provided default value if entry is {@code null} or not found
     */
    double get(String key, double defaultValue);
}
