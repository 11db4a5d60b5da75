/*
 * Holds an int code and a message; the parent gets the code as a string (7 becomes "7"), and both
 * values are also stored here.
 */
package com.welrezo.calvivio.driver.exception.transaction;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class NoactiveTransactionException extends CalvivioException {
    int code;
    String message;

    public NoactiveTransactionException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
