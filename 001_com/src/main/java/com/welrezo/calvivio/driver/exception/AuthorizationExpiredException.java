/*
 * A security error carrying a server code, tagged RetryableException; DESCRIPTION is a public
 * constant text kept apart from the message passed in.
 */
package com.welrezo.calvivio.driver.exception;

public class AuthorizationExpiredException extends SecurityException implements RetryableException {

    private static final long serialVersionUID = 5688002170978405558L;
    public static final String DESCRIPTION = "Authorization information kept on the server has expired, this connection is no longer valid.";

    public AuthorizationExpiredException(String code, String message) {
        super(code, message);
    }

}
