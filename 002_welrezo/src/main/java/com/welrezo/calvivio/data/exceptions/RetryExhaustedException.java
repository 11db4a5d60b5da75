/*
 * Unchecked exception whose only state is the message given to it.
 */
package com.welrezo.calvivio.data.exceptions;

public class RetryExhaustedException extends RuntimeException {
    public RetryExhaustedException(String msg) {
        super(msg);
    }
}
