/*
 * Keeps an int code and a message; the code reaches the superclass through String.valueOf, so 21
 * becomes "21".
 */
package com.welrezo.calvivio.driver.exception.mvcc;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class TransactionNotCommittedException extends CalvivioException {
    int code;
    String message;

    public TransactionNotCommittedException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
