/*
 * Wraps a numeric code and message; CalvivioException receives the code in decimal, for example 21
 * as "21".
 */
package com.welrezo.calvivio.driver.exception.compiler;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class InvalidRankParamException extends CalvivioException {
    int code;
    String message;

    public InvalidRankParamException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
