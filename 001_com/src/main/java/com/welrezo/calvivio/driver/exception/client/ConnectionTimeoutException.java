/*
 * Wraps an int code and message; the code is passed up as decimal text, and both are kept in
 * package-private fields.
 */
package com.welrezo.calvivio.driver.exception.client;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ConnectionTimeoutException extends CalvivioException {
    int code;
    String message;

    public ConnectionTimeoutException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
