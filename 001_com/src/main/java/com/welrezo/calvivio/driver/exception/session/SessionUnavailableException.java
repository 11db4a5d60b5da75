/*
 * Stores an int code and message, and hands the code to the superclass as a decimal string, so 53
 * becomes "53".
 */
package com.welrezo.calvivio.driver.exception.session;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class SessionUnavailableException extends CalvivioException {
    int code;
    String message;

    public SessionUnavailableException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
