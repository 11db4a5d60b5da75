/*
 * Holds an int code and message; the code reaches CalvivioException as decimal text, and both are
 * also stored in fields.
 */
package com.welrezo.calvivio.driver.exception.backuprestore;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class BackupErrorException extends CalvivioException {
    int code;
    String message;

    public BackupErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
