/*
 * Opens sessions, optionally naming a database and a SessionConfig; close narrows AutoCloseable's
 * signature so it throws no checked exception.
 */
package com.welrezo.calvivio.driver;

public interface Driver extends AutoCloseable {

    Session session(String database) throws Exception;

    Session session() throws Exception;

    Session session(String database, SessionConfig sessionConfig) throws Exception;

    Session session(SessionConfig sessionConfig) throws Exception;

    @Override
    void close();
}
