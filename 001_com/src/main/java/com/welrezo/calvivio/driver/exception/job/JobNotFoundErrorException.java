/*
 * Converts the code with String.valueOf for CalvivioException, so 62 becomes "62", and stores the
 * int and the message in fields.
 */
package com.welrezo.calvivio.driver.exception.job;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class JobNotFoundErrorException extends CalvivioException {
    int code;
    String message;

    public JobNotFoundErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
