/*
 * Holds an int code and a message; CalvivioException gets the code as decimal text, so 15 becomes
 * "15".
 */
package com.welrezo.calvivio.driver.exception.reserved;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ContextException extends CalvivioException {
    int code;
    String message;

    public ContextException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
