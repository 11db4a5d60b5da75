/*
 * A server error carrying a code and message, tagged with the RetryableException marker interface.
 */
package com.welrezo.calvivio.driver.exception;

public class TransientException extends CalvivioException implements RetryableException {

    private static final long serialVersionUID = -2744576986358599923L;

    public TransientException(String code, String message) {
        super(code, message);
    }
}
