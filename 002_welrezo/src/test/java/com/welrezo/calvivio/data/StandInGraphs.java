package com.welrezo.calvivio.data;

import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Statements and queries on the stand-in server through the driver, as user calvivio.
 */
public final class StandInGraphs {
    /**
     * The user name is also the password, so the server must be started with this pair.
     */
    public static final String USER = "calvivio";

    private StandInGraphs() {
    }

    /** Runs the statements in one session on the graph ("" for none, e.g. to CREATE GRAPH then USE it). */
    public static void run(String address, String graph, String... statements) throws Exception {
        // Each call opens its own driver and session and closes both on return.
        try (Driver driver = GraphDatabase.driver(address, AuthTokens.basic(USER, USER));
             Session session = driver.session(graph)) {
            for (String statement : statements) {
                // list() drains each result before the next statement is sent.
                session.run(statement).list();
            }
        }
    }

    /** The rows of a query, values joined with '|', sorted. */
    public static List<String> rows(String address, String graph, String query) throws Exception {
        try (Driver driver = GraphDatabase.driver(address, AuthTokens.basic(USER, USER));
             Session session = driver.session(graph)) {
            List<String> rows = new ArrayList<>();
            for (GraphRecord record : session.run(query).list()) {
                // Every value goes through asString, so queries must return values that convert to
                // text.
                rows.add(record.values().stream().map(Value::asString).collect(Collectors.joining("|")));
            }
            // Sorting in natural order makes the result independent of the order in which the
            // server returns rows.
            rows.sort(null);
            return rows;
        }
    }
}
