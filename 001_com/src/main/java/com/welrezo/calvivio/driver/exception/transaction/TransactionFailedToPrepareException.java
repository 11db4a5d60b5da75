/*
 * Error with an int code and message; the parent gets the code as a decimal string (e.g. 9 as
 * "9"), and both values are also stored here.
 */
package com.welrezo.calvivio.driver.exception.transaction;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class TransactionFailedToPrepareException extends CalvivioException {
    int code;
    String message;

    public TransactionFailedToPrepareException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
