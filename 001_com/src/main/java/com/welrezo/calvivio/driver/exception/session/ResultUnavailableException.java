/*
 * Keeps an int code and message, and passes the code to the superclass as its decimal string, so
 * 49 becomes "49".
 */
package com.welrezo.calvivio.driver.exception.session;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ResultUnavailableException extends CalvivioException {
    int code;
    String message;

    public ResultUnavailableException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
