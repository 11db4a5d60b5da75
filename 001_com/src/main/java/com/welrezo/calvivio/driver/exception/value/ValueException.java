/*
 * Base of the value errors: it forwards a message to ClientException and adds no state of its own.
 */
package com.welrezo.calvivio.driver.exception.value;

import com.welrezo.calvivio.driver.exception.ClientException;

public class ValueException extends ClientException {
    private static final long serialVersionUID = -1269336313727174998L;

    public ValueException(String message) {
        super(message);
    }
}
