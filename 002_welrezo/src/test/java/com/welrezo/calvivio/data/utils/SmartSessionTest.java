/*
 * Checks that a SmartSession gives up with RetryExhaustedException when the server goes away. The
 * static SmartSession.maxNumOfRetry is lowered to 1 and the session is built with a driver-level
 * retry count of 0, so only SmartSession's own retry budget applies. The server is closed while
 * the session is still open, and the statement has to fail within 60 seconds. finally sets the
 * static back to 10, because it is shared by every SmartSession in the JVM.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.data.exceptions.RetryExhaustedException;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.standin.StandInServer;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The loaders' session when the server goes away: its statements are retried within the retry
 * budget (here one back-off, and none in the driver's own session), then fail.
 */
class SmartSessionTest {

    @Test
    void statementFailsOnceTheServerStaysAwayForTheWholeBudget() throws Exception {
        // A static field, so this changes every SmartSession in the JVM until it is reset in
        // finally.
        SmartSession.maxNumOfRetry = 1;
        StandInServer server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        try (Driver driver = GraphDatabase.driver(server.getAddress(), AuthTokens.basic(StandInGraphs.USER, StandInGraphs.USER));
             SmartSession session = new SmartSession(driver, "", SessionConfig.builder().withMaxNumOfRetry(0).build(), 0)) {
            // Closed while driver and session are still open, so the next statement cannot reach
            // the server.
            server.close();

            // assertTimeoutPreemptively runs the call on another thread and aborts it after 60
            // seconds, so a session that retries forever fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(60),
                    () -> assertThrows(RetryExhaustedException.class, () -> session.run("CREATE GRAPH gone")));
        } finally {
            // Set back even when the test fails, so later tests see the value 10.
            SmartSession.maxNumOfRetry = 10;
        }
    }
}
