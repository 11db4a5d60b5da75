/*
 * Keeps an int code and a message; the superclass gets the code as decimal text, so 29 becomes
 * "29".
 */
package com.welrezo.calvivio.driver.exception.reserved;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class UnReachableErrorException extends CalvivioException {
    int code;
    String message;

    public UnReachableErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
