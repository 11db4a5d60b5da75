/*
 * Keeps an int code and a message, and passes the code to the superclass through String.valueOf,
 * so 2 becomes "2".
 */
package com.welrezo.calvivio.driver.exception.raft;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RaftNoFollowerNodeErrorException extends CalvivioException {
    int code;
    String message;

    public RaftNoFollowerNodeErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
