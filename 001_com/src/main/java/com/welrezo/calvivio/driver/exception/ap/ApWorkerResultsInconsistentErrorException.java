/*
 * Reports an error with an int code and message, handing CalvivioException the code turned into a
 * decimal string, with both kept in fields.
 */
package com.welrezo.calvivio.driver.exception.ap;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ApWorkerResultsInconsistentErrorException extends CalvivioException {
    int code;
    String message;

    public ApWorkerResultsInconsistentErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
