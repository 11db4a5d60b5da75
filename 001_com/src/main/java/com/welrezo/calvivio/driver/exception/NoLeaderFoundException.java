/*
 * A ClientException carrying only a message, tagged with the RetriableException marker interface.
 */
package com.welrezo.calvivio.driver.exception;

public class NoLeaderFoundException extends ClientException implements RetriableException {
    private static final long serialVersionUID = -2831830142554054420L;

    public NoLeaderFoundException(String message) {
        super(message);
    }
}
