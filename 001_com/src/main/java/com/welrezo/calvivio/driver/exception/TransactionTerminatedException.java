/*
 * A ClientException with three constructors: message alone, code with message, or message with
 * cause, each calling the ClientException constructor of the same signature.
 */
package com.welrezo.calvivio.driver.exception;

public class TransactionTerminatedException extends ClientException {

    private static final long serialVersionUID = 7639191706067500206L;

    public TransactionTerminatedException(String message) {
        super(message);
    }

    public TransactionTerminatedException(String code, String message) {
        super(code, message);
    }

    public TransactionTerminatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
