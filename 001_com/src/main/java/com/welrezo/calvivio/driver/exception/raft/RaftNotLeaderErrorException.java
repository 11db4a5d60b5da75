/*
 * Holds an int code and message, passing the code to CalvivioException as a decimal string, so 4
 * becomes "4"; it also implements the RetriableException interface.
 */
package com.welrezo.calvivio.driver.exception.raft;

import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.exception.RetriableException;

public class RaftNotLeaderErrorException extends CalvivioException implements RetriableException {
    int code;
    String message;

    public RaftNotLeaderErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
