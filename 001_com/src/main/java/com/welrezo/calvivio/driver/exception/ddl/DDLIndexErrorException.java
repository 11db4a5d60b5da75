/*
 * Wraps a code and message; String.valueOf turns the code into text for CalvivioException, so 11
 * becomes "11", and both are kept here.
 */
package com.welrezo.calvivio.driver.exception.ddl;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class DDLIndexErrorException extends CalvivioException {
    int code;
    String message;

    public DDLIndexErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
