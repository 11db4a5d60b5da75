/*
 * Turns the numeric code into text for CalvivioException, so 50 becomes "50", and stores the
 * original int and message in its own fields.
 */
package com.welrezo.calvivio.driver.exception.dml;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class EdgeAlreadyExistException extends CalvivioException {
    int code;
    String message;

    public EdgeAlreadyExistException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
