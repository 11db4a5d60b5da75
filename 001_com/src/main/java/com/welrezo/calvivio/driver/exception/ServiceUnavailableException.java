package com.welrezo.calvivio.driver.exception;

/**
 * The server cannot be reached or cannot serve the request.
 */
public class ServiceUnavailableException extends CalvivioException {
    private static final long serialVersionUID = 8316077882191697974L;

    /**
     * Extends CalvivioException directly, so a catch of ClientException does not catch this.
     */
    public ServiceUnavailableException(String message) {
        super(message);
    }
}
