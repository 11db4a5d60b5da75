/*
 * Stores an int code and a message, and passes the code to CalvivioException as decimal text, so 6
 * becomes "6".
 */
package com.welrezo.calvivio.driver.exception.opensearch;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class OpenSearchErrorException extends CalvivioException {
    int code;
    String message;

    public OpenSearchErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
