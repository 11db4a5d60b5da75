/*
 * Keeps an int code and message; the superclass receives the code as a decimal string, so 0
 * becomes "0".
 */
package com.welrezo.calvivio.driver.exception.other;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class OtherErrorException extends CalvivioException {
    int code;
    String message;

    public OtherErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
