/*
 * Holds an int code and a message; the superclass receives the code as decimal text, so 100
 * becomes "100".
 */
package com.welrezo.calvivio.driver.exception.mvcc;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class MergeModifyErrorException extends CalvivioException {
    int code;
    String message;

    public MergeModifyErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
