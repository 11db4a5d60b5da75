/*
 * Stores an int code and message, and hands the code to CalvivioException as a decimal string, so
 * 5 becomes "5".
 */
package com.welrezo.calvivio.driver.exception.mvcc;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RollbackMvccErrorException extends CalvivioException {
    int code;
    String message;

    public RollbackMvccErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
