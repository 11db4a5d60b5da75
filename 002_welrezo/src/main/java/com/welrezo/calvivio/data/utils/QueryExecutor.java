/*
 * Keeps one shared connection to a graph database: the private constructor opens a driver with
 * basic username/password credentials and a session on the named graph, and the static accessor
 * builds that object once under a lock.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.Session;

public class QueryExecutor {
    /**
     * Volatile so that the unlocked null check in getInstance cannot see a partly built executor.
     */
    private volatile static QueryExecutor instance = null;
    private Driver driver;
    private Session session;
    private String graphName;

    private QueryExecutor(String serverAddress, String userName, String password, String graphName) throws Exception {
        this.graphName = graphName;
        driver = GraphDatabase.driver(serverAddress, AuthTokens.basic(userName, password));
        session = driver.session(graphName);
    }

    // Lazily creates the shared executor; later calls return the first instance regardless of their arguments.
    public static QueryExecutor getInstance(String serverAddress, String username, String password, String graphName) throws Exception {
        if (instance==null) {
            synchronized (QueryExecutor.class) {
                // Rechecked inside the lock so threads that raced past the first check build
                // nothing more; if the constructor throws, instance stays null and a later call
                // tries again.
                if (instance == null) {
                    instance = new QueryExecutor(serverAddress, username, password, graphName);
                }
            }
        }
        return instance;
    }
}
