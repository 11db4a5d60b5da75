/*
 * Wraps an int code and message; the superclass gets the decimal string of the code, so 21 becomes
 * "21", and the fields retain both.
 */
package com.welrezo.calvivio.driver.exception.ddl;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class AlterEdgeErrorException extends CalvivioException {
    int code;
    String message;

    public AlterEdgeErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
