package com.welrezo.calvivio.driver.exception;

/**
 * Base of the authentication and authorization errors.
 */
public class SecurityException extends ClientException {
    private static final long serialVersionUID = -5964665406806523214L;

    /**
     * Shares its simple name with java.lang.SecurityException, so other packages must import it
     * explicitly.
     */
    public SecurityException(String code, String message) {
        super(code, message);
    }
}
