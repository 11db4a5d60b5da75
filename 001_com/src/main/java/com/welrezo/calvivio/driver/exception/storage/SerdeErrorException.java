/*
 * Keeps an int code and a message; the superclass gets the code as decimal text, so 79 becomes
 * "79".
 */
package com.welrezo.calvivio.driver.exception.storage;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class SerdeErrorException extends CalvivioException {
    int code;
    String message;

    public SerdeErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
