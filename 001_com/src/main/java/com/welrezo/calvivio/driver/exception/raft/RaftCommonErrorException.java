/*
 * Holds an int code and a message, and hands the code to the superclass as decimal text, so 11
 * becomes "11".
 */
package com.welrezo.calvivio.driver.exception.raft;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RaftCommonErrorException extends CalvivioException {
    int code;
    String message;

    public RaftCommonErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
