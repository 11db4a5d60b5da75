/*
 * Holds an int code and message, and hands the code to CalvivioException as decimal text, so 45
 * becomes "45".
 */
package com.welrezo.calvivio.driver.exception.session;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class FailToCloseSessionException extends CalvivioException {
    int code;
    String message;

    public FailToCloseSessionException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
