/*
 * Carries an int code and message; the parent receives the code converted to text (e.g. 11 as
 * "11"), and both values are also kept here.
 */
package com.welrezo.calvivio.driver.exception.transaction;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class TransactionFailedToRollbackException extends CalvivioException {
    int code;
    String message;

    public TransactionFailedToRollbackException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
