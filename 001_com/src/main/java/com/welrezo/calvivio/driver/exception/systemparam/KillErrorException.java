/*
 * Keeps an int code and message, and passes the code to the superclass as decimal text, so 97
 * becomes "97".
 */
package com.welrezo.calvivio.driver.exception.systemparam;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class KillErrorException extends CalvivioException {
    int code;
    String message;

    public KillErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
