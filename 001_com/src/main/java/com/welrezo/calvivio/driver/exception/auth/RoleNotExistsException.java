/*
 * Signals an error with a numeric code and message; the code is passed up in decimal, so 30
 * becomes "30".
 */
package com.welrezo.calvivio.driver.exception.auth;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RoleNotExistsException extends CalvivioException {
    int code;
    String message;

    public RoleNotExistsException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
