/*
 * Keeps an int code and message, and passes the code to the superclass as decimal text, so 23
 * becomes "23".
 */
package com.welrezo.calvivio.driver.exception.reserved;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class PanicErrorException extends CalvivioException {
    int code;
    String message;

    public PanicErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
