/*
 * Passes the code as a string, so 81 becomes "81", and the message to the superclass, and stores
 * both values on the instance.
 */
package com.welrezo.calvivio.driver.exception.memoryengine;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class EdgeNotFoundException extends CalvivioException {
    int code;
    String message;

    public EdgeNotFoundException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
