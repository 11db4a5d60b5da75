/*
 * Wraps a cause with a message; through CalvivioException the code falls back to "N/A".
 */
package com.welrezo.calvivio.driver.exception;

public class DiscoveryException extends CalvivioException {

    private static final long serialVersionUID = 6711564351333659090L;


    public DiscoveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
