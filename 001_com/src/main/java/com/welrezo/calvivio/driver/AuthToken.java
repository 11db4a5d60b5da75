/*
 * Credentials held as a user name and password pair, read through two getters.
 */
package com.welrezo.calvivio.driver;

public interface AuthToken {

    String getUserName();

    String getPassword();
}
