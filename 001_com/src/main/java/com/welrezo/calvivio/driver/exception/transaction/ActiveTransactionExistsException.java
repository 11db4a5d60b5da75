/*
 * Error carrying an int code and a message; the parent receives the code as decimal text (42
 * becomes "42"), and this class also keeps both values.
 */
package com.welrezo.calvivio.driver.exception.transaction;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ActiveTransactionExistsException extends CalvivioException {
    int code;
    String message;

    public ActiveTransactionExistsException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
