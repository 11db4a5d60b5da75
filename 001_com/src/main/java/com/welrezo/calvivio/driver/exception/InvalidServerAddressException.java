package com.welrezo.calvivio.driver.exception;

/**
 * Raised when invalid ip address(es) are given
 */
public class InvalidServerAddressException extends CalvivioException {

    private static final long serialVersionUID = 4591061578560201032L;

    /**
     * The code is given by the caller.
     */
    public InvalidServerAddressException(String code, String message) {
        super(code, message);
    }

}
