/*
 * Holds an int code and message, and hands the code to CalvivioException as its decimal string, so
 * 69 becomes "69".
 */
package com.welrezo.calvivio.driver.exception.storage;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class SchemaAlreadyExistsException extends CalvivioException {
    int code;
    String message;

    public SchemaAlreadyExistsException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
