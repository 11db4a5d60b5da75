/*
 * Builds a CalvivioException from an int code rendered as text, so 60 becomes "60", and a message,
 * retaining both values on the instance.
 */
package com.welrezo.calvivio.driver.exception.job;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class CancelRunningJobErrorException extends CalvivioException {
    int code;
    String message;

    public CancelRunningJobErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
