/*
 * Holds an int code and a message; the superclass receives the code's decimal string, and both
 * values stay in package-private fields.
 */
package com.welrezo.calvivio.driver.exception.compiler;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class UnknownFunctionException extends CalvivioException {
    int code;
    String message;

    public UnknownFunctionException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
