/*
 * Passes the message through unchanged and the code as decimal text, so 5 becomes "5", then keeps
 * both in package-private fields.
 */
package com.welrezo.calvivio.driver.exception.compute;

import com.welrezo.calvivio.driver.exception.CalvivioException;

public class ParamNotFoundException extends CalvivioException {
    int code;
    String message;

    public ParamNotFoundException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
