/*
 * Carries a numeric code and a message: the superclass receives String.valueOf(code), so 2 becomes
 * "2", and both values stay in fields here.
 */
package com.welrezo.calvivio.driver.exception.compute;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class GrpcTransportErrorException extends CalvivioException {
    int code;
    String message;

    public GrpcTransportErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
