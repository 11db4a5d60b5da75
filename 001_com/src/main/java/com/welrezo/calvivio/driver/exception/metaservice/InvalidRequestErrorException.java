/*
 * Stores an int code and message, and passes the code to CalvivioException as its decimal string,
 * so 7 becomes "7".
 */
package com.welrezo.calvivio.driver.exception.metaservice;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidRequestErrorException extends CalvivioException {
    int code;
    String message;

    public InvalidRequestErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
