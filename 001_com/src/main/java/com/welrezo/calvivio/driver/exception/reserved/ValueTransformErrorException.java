/*
 * Keeps an int code and message, and hands the code to the superclass through String.valueOf, so
 * 37 becomes "37".
 */
package com.welrezo.calvivio.driver.exception.reserved;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ValueTransformErrorException extends CalvivioException {
    int code;
    String message;

    public ValueTransformErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
