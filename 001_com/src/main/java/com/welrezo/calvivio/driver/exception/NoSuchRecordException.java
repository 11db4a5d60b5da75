package com.welrezo.calvivio.driver.exception;

import java.util.NoSuchElementException;

/**
 * Raised when attempting to access a record
 * but no such record exist in the stream.
 */
public class NoSuchRecordException extends NoSuchElementException {
    private static final long serialVersionUID = 9091962868264042491L;

    /**
     * Takes a description only.
     */
    public NoSuchRecordException(String description) {
        super(description);
    }
}
