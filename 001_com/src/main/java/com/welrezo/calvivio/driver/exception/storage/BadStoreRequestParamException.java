/*
 * Keeps an int code and a message; the superclass gets the code as decimal text, so 55 becomes
 * "55".
 */
package com.welrezo.calvivio.driver.exception.storage;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class BadStoreRequestParamException extends CalvivioException {
    int code;
    String message;

    public BadStoreRequestParamException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
