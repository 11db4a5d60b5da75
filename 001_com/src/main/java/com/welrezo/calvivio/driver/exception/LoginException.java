/*
 * A login failure whose code is always "-1", built with String.valueOf(-1).
 */
package com.welrezo.calvivio.driver.exception;

public class LoginException extends CalvivioException {

    private static final long serialVersionUID = 4591061578560201032L;

    public LoginException(String message) {
        super(String.valueOf(-1), message);
    }

}
