/*
 * A ClientException carrying only a message, adding no fields or behavior.
 */
package com.welrezo.calvivio.driver.exception;

public class TransactionNestingException extends ClientException {

    private static final long serialVersionUID = -8264319542004457065L;

    public TransactionNestingException(String message) {
        super(message);
    }
}
