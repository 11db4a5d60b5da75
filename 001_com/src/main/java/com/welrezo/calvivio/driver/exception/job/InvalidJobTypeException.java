/*
 * Hands the parent the decimal string of the code, so 61 becomes "61", plus the message, and keeps
 * the raw int for package access.
 */
package com.welrezo.calvivio.driver.exception.job;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidJobTypeException extends CalvivioException {
    int code;
    String message;

    public InvalidJobTypeException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
