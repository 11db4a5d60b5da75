/*
 * A server-reported error whose status code and message both pass straight to CalvivioException.
 */
package com.welrezo.calvivio.driver.exception;

public class DatabaseException extends CalvivioException {
    private static final long serialVersionUID = 4591061578560201032L;

    public DatabaseException(String code, String message) {
        super(code, message);
    }
}
