/*
 * Stores the int code and message, and gives the parent the code as a string, so 71 becomes "71",
 * with no argument checks.
 */
package com.welrezo.calvivio.driver.exception.lockmanager;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class LockTimeOutErrorException extends CalvivioException {
    int code;
    String message;

    public LockTimeOutErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
