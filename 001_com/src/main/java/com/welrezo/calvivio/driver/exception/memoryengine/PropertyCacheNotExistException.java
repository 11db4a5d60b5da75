/*
 * Converts the int code to text for CalvivioException, so 90 becomes "90", and stores both
 * arguments unchanged in its package-private fields.
 */
package com.welrezo.calvivio.driver.exception.memoryengine;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class PropertyCacheNotExistException extends CalvivioException {
    int code;
    String message;

    public PropertyCacheNotExistException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
