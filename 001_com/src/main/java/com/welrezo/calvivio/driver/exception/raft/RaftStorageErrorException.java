/*
 * Stores an int code and a message; the superclass receives the code as decimal text, so 31
 * becomes "31".
 */
package com.welrezo.calvivio.driver.exception.raft;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RaftStorageErrorException extends CalvivioException {
    int code;
    String message;

    public RaftStorageErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
