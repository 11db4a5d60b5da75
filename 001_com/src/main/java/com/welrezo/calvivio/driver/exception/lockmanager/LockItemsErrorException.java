/*
 * Forwards the message and the code's decimal text, so 70 becomes "70", to CalvivioException, and
 * copies both into package-private fields.
 */
package com.welrezo.calvivio.driver.exception.lockmanager;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class LockItemsErrorException extends CalvivioException {
    int code;
    String message;

    public LockItemsErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
