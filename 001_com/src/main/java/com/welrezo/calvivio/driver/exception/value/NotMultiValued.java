/*
 * Value error built from a message alone, which passes unchanged through ValueException to
 * ClientException.
 */
package com.welrezo.calvivio.driver.exception.value;

public class NotMultiValued extends ValueException {
    private static final long serialVersionUID = -7380569883011364090L;

    public NotMultiValued(String message) {
        super(message);
    }
}
