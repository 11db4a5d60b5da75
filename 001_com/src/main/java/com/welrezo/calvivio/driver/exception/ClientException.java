package com.welrezo.calvivio.driver.exception;

/**
 * An error on the driver side rather than on the server.
 */
public class ClientException extends CalvivioException {
    /**
     * Changing this value breaks reading back instances serialized with the old one.
     */
    private static final long serialVersionUID = -6425838460366271423L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String code, String message) {
        super(code, message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
