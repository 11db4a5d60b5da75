/*
 * Stores an int code and a message; the superclass receives the code as decimal text, so 35
 * becomes "35".
 */
package com.welrezo.calvivio.driver.exception.reserved;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class Utf8ErrorException extends CalvivioException {
    int code;
    String message;

    public Utf8ErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
