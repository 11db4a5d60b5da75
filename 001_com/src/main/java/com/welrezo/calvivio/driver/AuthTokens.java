package com.welrezo.calvivio.driver;

/**
 * Factory methods for authentication tokens.
 */
public final class AuthTokens {
    /**
     * Private so the class holds only static factories and is never instantiated.
     */
    private AuthTokens() {
    }

    /**
     * A token from a user name and password, as {@link AuthTokenFactory#create(String, String)}.
     */
    public static AuthToken basic(String userName, String password) {
        return AuthTokenFactory.create(userName, password);
    }
}
