package com.welrezo.calvivio.driver.exception;

/**
 * Marker for exceptions that can be retried.
 */
public interface RetriableException {
}
