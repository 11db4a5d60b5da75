/*
 * Carries a numeric code and a message; the superclass gets the code as decimal text, for example
 * 7 as "7".
 */
package com.welrezo.calvivio.driver.exception.ap;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class APJobResultsSavingErrorException extends CalvivioException {
    int code;
    String message;

    public APJobResultsSavingErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
