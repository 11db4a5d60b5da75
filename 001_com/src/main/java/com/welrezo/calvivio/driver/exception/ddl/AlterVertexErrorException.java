/*
 * Hands super the decimal form of the code, so 22 becomes "22", plus the message, and copies both
 * arguments into package-private fields.
 */
package com.welrezo.calvivio.driver.exception.ddl;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class AlterVertexErrorException extends CalvivioException {
    int code;
    String message;

    public AlterVertexErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
