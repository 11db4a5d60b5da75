/*
 * A ClientException carrying just a message; it adds no fields or behavior.
 */
package com.welrezo.calvivio.driver.exception;

public class ResultConsumedException extends ClientException {

    private static final long serialVersionUID = 944999841543178703L;

    public ResultConsumedException(String message) {
        super(message);
    }
}
