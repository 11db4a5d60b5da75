/*
 * An error whose code and message pass unchanged to CalvivioException, for code() and
 * getMessage().
 */
package com.welrezo.calvivio.driver.exception;

public class InvalidExpressionException extends CalvivioException {

    private static final long serialVersionUID = 4591061578560201032L;

    public InvalidExpressionException(String code, String message) {
        super(code, message);
    }
}
