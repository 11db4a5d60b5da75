/*
 * Builds a CalvivioException with the code rendered by String.valueOf, so 7 becomes "7", keeping
 * the int and message visible within the package.
 */
package com.welrezo.calvivio.driver.exception.ddl;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class DDLActionConflictException extends CalvivioException {
    int code;
    String message;

    public DDLActionConflictException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
