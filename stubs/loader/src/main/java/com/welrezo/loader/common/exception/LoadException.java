// Stand-in for the loader platform's API, which can't be had here: the platform's load error.
package com.welrezo.loader.common.exception;

/**
 * The error the import tool reports to the platform's StatusReporter.
 */
public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
