/*
 * Value error carrying only a message, which ValueException's constructor passes on.
 */
package com.welrezo.calvivio.driver.exception.value;

public class Unsizable extends ValueException {
    private static final long serialVersionUID = 741487155344252339L;

    public Unsizable(String message) {
        super(message);
    }
}
