/*
 * Wraps a code and message in a CalvivioException whose code is text, so 400 becomes "400"; the
 * int copy stays readable within the package.
 */
package com.welrezo.calvivio.driver.exception.compute;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidDatasetException extends CalvivioException {
    int code;
    String message;

    public InvalidDatasetException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
