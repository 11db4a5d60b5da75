/*
 * A security error with a code and a message; it implements no retry marker interface.
 */
package com.welrezo.calvivio.driver.exception;

public class TokenExpiredException extends SecurityException {

    private static final long serialVersionUID = -5593851859769531234L;

    public TokenExpiredException(String code, String message) {
        super(code, message);
    }

}
