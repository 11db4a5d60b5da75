/*
 * Forwards String.valueOf(code), so 101 becomes "101", and the message to CalvivioException, then
 * stores the raw int and message in package-private fields.
 */
package com.welrezo.calvivio.driver.exception.meta;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class DuplicatedIndexNameErrorException extends CalvivioException {
    int code;
    String message;

    public DuplicatedIndexNameErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
