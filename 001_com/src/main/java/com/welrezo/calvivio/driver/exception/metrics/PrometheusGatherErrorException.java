/*
 * Keeps an int code and message, and passes the code to the superclass as a decimal string, so 9
 * becomes "9".
 */
package com.welrezo.calvivio.driver.exception.metrics;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class PrometheusGatherErrorException extends CalvivioException {
    int code;
    String message;

    public PrometheusGatherErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
