/*
 * Holds an int code and a message, giving CalvivioException the code written as a decimal string
 * together with the message.
 */
package com.welrezo.calvivio.driver.exception.auth;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class RoleAlreadyExistsException extends CalvivioException {
    int code;
    String message;

    public RoleAlreadyExistsException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
