/*
 * Records a code and message, forwarding the code to CalvivioException as a decimal string, so 1
 * becomes "1", with the message unchanged.
 */
package com.welrezo.calvivio.driver.exception.compute;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class TokioOneShotErrorException extends CalvivioException {
    int code;
    String message;

    public TokioOneShotErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
