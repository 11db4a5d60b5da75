/*
 * A ClientException carrying only a message, with no retry marker interface attached.
 */
package com.welrezo.calvivio.driver.exception;

public class NoServerFoundException extends ClientException {
    private static final long serialVersionUID = -2831830142554054420L;

    public NoServerFoundException(String message) {
        super(message);
    }
}
