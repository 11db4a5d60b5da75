package com.welrezo.calvivio.driver.exception;

/**
 * Raised when the server is not trusted.
 */
public class UntrustedServerException extends RuntimeException {
    private static final long serialVersionUID = 3196604305660766197L;

    /**
     * Extends RuntimeException directly, outside the CalvivioException tree.
     */
    public UntrustedServerException(String message) {
        super(message);
    }
}
