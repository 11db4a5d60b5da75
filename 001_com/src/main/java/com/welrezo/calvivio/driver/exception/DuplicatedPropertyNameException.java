/*
 * Keeps the numeric code in its own int field and passes its decimal string to CalvivioException,
 * so code() returns "7" for 7.
 */
package com.welrezo.calvivio.driver.exception;

public class DuplicatedPropertyNameException extends CalvivioException {

    private static final long serialVersionUID = 4591061578560201032L;

    int code;
    String message;

    public DuplicatedPropertyNameException(int code, String message) {
        super(String.valueOf(code), message);
        this.code = code;
        this.message = message;
    }
}
