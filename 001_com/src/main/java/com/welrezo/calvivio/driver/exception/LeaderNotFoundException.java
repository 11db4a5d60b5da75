/*
 * A ServiceUnavailableException subtype with one shared INSTANCE, built once at class load; the
 * constructor is marked @Deprecated, so INSTANCE is the non-deprecated way to obtain one.
 */
package com.welrezo.calvivio.driver.exception;

public class LeaderNotFoundException extends ServiceUnavailableException {
    private static final long serialVersionUID = -9222586212813330140L;
    public static final LeaderNotFoundException INSTANCE = new LeaderNotFoundException("Connection read timed out due to it taking longer than the server-supplied timeout value via configuration hint.");

    @Deprecated
    public LeaderNotFoundException(String message) {
        super(message);
    }

}
