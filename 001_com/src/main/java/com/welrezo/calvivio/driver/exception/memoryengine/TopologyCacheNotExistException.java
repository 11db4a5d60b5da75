/*
 * Hands the parent the decimal form of the code, so 91 becomes "91", with the message, and keeps
 * both values readable within the package.
 */
package com.welrezo.calvivio.driver.exception.memoryengine;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class TopologyCacheNotExistException extends CalvivioException {
    int code;
    String message;

    public TopologyCacheNotExistException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
