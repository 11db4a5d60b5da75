/*
 * Wraps a numeric code and message, passing CalvivioException String.valueOf(code), for example
 * "19" for 19, along with the message.
 */
package com.welrezo.calvivio.driver.exception.compiler;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class UnmatchedExprTypesException extends CalvivioException {
    int code;
    String message;

    public UnmatchedExprTypesException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
