/*
 * Error built from an int code and a message; the code reaches the parent as decimal text (e.g. 5
 * as "5"), and both values are kept here.
 */
package com.welrezo.calvivio.driver.exception.transaction;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class NotSupportInNonTransactionModeException extends CalvivioException {
    int code;
    String message;

    public NotSupportInNonTransactionModeException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
