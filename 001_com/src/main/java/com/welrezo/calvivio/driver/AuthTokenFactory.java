/*
 * Builds AuthToken instances backed by InternalAuthToken; one overload takes a user name and
 * password, the other also passes magicKey to the constructor.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.security.InternalAuthToken;

/**
 * Contains factory methods for authentication tokens.
 */
public class AuthTokenFactory {
    public static AuthToken create(String userName, String password) {
        return new InternalAuthToken(userName, password);
    }

    public static AuthToken create(String userName, String password, String magicKey) {
        return new InternalAuthToken(userName, password, magicKey);
    }
}
