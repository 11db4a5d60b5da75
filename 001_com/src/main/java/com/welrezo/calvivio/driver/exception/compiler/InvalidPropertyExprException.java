/*
 * Reports an error with a numeric code and message; CalvivioException gets the code's decimal
 * string, and both are kept in fields.
 */
package com.welrezo.calvivio.driver.exception.compiler;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidPropertyExprException extends CalvivioException {
    int code;
    String message;

    public InvalidPropertyExprException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
