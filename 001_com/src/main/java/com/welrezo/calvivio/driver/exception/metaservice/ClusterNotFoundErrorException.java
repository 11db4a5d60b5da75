/*
 * Carries an int code and message: the parent receives String.valueOf(code), so 131 becomes "131",
 * and both are held in package-private fields.
 */
package com.welrezo.calvivio.driver.exception.metaservice;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ClusterNotFoundErrorException extends CalvivioException {
    int code;
    String message;

    public ClusterNotFoundErrorException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
