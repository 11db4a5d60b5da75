/*
 * Stores a numeric code and message, handing CalvivioException the code converted to a decimal
 * string along with the message.
 */
package com.welrezo.calvivio.driver.exception.bincode;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class BincodeErrorException extends CalvivioException {
    int code;
    String message;

    public BincodeErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
