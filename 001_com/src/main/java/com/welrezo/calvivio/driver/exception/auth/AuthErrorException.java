/*
 * Takes only a message, with no numeric code, and passes it to the one-argument CalvivioException
 * constructor.
 */
package com.welrezo.calvivio.driver.exception.auth;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class AuthErrorException extends CalvivioException {
    String message;

    public AuthErrorException(String message) {
        super(message);
        this.message = message;
    }
}
