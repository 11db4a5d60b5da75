package com.welrezo.calvivio.driver.exception;

public class CalvivioException extends RuntimeException {
    private static final long serialVersionUID = -80579062276712566L;
    private final String code;

    public CalvivioException(String message) {
        // Without a code, "N/A" is stored as the code.
        this("N/A", message);
    }

    public CalvivioException(String message, Throwable cause) {
        this("N/A", message, cause);
    }

    public CalvivioException(String code, String message) {
        this(code, message, null);
    }

    /**
     * All constructors end here; cause may be null.
     */
    public CalvivioException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * Fetch the status code that caused this exception.
     *
     * @return the status code that caused this exception.
     */
    public String code() {
        return code;
    }
}
