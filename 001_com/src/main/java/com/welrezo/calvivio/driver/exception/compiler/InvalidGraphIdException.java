/*
 * Takes only a message, with no numeric code, and passes it to the one-argument CalvivioException
 * constructor before storing it.
 */
package com.welrezo.calvivio.driver.exception.compiler;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidGraphIdException extends CalvivioException {
    String message;

    public InvalidGraphIdException(String message) {
        super(message);
        this.message = message;
    }
}
