/*
 * Holds an int code and message; the superclass gets the code as its decimal string, so 8 becomes
 * "8".
 */
package com.welrezo.calvivio.driver.exception.mvcc;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class WriteConflictException extends CalvivioException {
    int code;
    String message;

    public WriteConflictException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
