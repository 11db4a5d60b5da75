package com.welrezo.loader.common.exception;

/**
 * Replaces the loader platform's API: the error the import tool reports to the platform's
 * StatusReporter.
 */
public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
