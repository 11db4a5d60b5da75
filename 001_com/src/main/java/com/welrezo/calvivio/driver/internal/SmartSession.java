/*
 * Keeps an InternalSession open and reruns statements given to run(String) after transport or
 * retriable failures. On such a failure it sleeps, replaces the underlying session through
 * updateSession, and calls run again. The retry counter, limit and interval come from the
 * SessionConfig through resetRetryCount. run and updateSession share them, so reconnect attempts
 * and statement retries spend one budget that only a successful run restores. The other run and
 * runAsync methods hand work to the current session without this retry handling.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.exception.NoLeaderFoundException;
import com.welrezo.calvivio.driver.exception.RetriableException;
import com.welrezo.calvivio.driver.exception.raft.RaftNotLeaderErrorException;

import io.grpc.StatusRuntimeException;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Session with Retry
 */
public class SmartSession implements Session, AutoCloseable {
    InternalDriver driver;

    /**
     * Passed to every new InternalSession; run refreshes it after a USE statement so a reconnect
     * reopens the graph last switched to.
     */
    String graphName;

    SessionConfig sessionConfig;

    InternalSession session;

    long maxNumOfRetry;

    /**
     * Current sleep between attempts; waitAWhile may double it and resetRetryCount restores the
     * configured value.
     */
    long retryIntervalInSeconds;

    /**
     * Attempts made since the last successful run; canRetry compares it with maxNumOfRetry.
     */
    AtomicLong retryCounter;

    public SmartSession(InternalDriver driver) throws Exception {
        this(driver, "", SessionConfig.defaultConfig());
    }

    public SmartSession(InternalDriver driver, String graphName) throws Exception {
        this(driver, graphName, SessionConfig.defaultConfig());
    }

    public SmartSession(InternalDriver driver, SessionConfig sessionConfig) throws Exception {
        this(driver, "", sessionConfig);
    }

    public SmartSession(InternalDriver driver,
                        String graphName,
                        SessionConfig sessionConfig) throws Exception {
        this.driver = driver;
        this.graphName = graphName;
        this.sessionConfig = sessionConfig;
        // The counters are loaded first because updateSession's retry path reads them while
        // opening the first session.
        resetRetryCount();
        updateSession();
    }

    private void resetRetryCount() {
        retryCounter = new AtomicLong(0);
        maxNumOfRetry = sessionConfig.getMaxNumOfRetry();
        retryIntervalInSeconds = sessionConfig.getRetryIntervalInSeconds();
    }

    private boolean canRetry() {
        // With a limit of 3 the counter may be 0, 1 or 2, giving three retries; a limit of 0 or
        // less allows none.
        return retryCounter.get() < maxNumOfRetry;
    }

    private void waitAWhile() {
        // Wait to retry.
        try {
            Thread.sleep(retryIntervalInSeconds * 1000);

            // Only extend the retry interval after 15 retries, while it is below 60 seconds.
            if (retryIntervalInSeconds < 60 && retryCounter.get() > 15) {
                // The test uses the value before doubling, so the interval can pass 60 once: from
                // 5 it goes 10, 20, 40, 80 and then stays at 80.
                retryIntervalInSeconds *= 2;
            }
        } catch (InterruptedException exception) {
            // ignore
        }
        // Counted even when the sleep was interrupted, so an interrupt shortens the wait but still
        // uses one attempt.
        retryCounter.addAndGet(1);
    }

    /**
     * Close failures are dropped so a broken old session cannot stop a new one from being opened.
     */
    private void closeExistingSession() {
        if (session != null) {
            try{
                session.close();
            } catch (Exception exception) {
                // ignore
            }
        }
    }

    /**
     * NoLeaderFoundException is retried here as well as transport and retriable errors; each retry
     * sleeps and recurses, so the call depth grows with the retry limit.
     */
    public void updateSession() throws Exception {
        try {
            closeExistingSession();
            this.session = new InternalSession(driver, this.graphName, this.sessionConfig);
            // A failure of this setting statement goes through the same retry decision as a
            // failure to open the session.
            this.session.run("set session request_timeout=60000");
            // A successful reconnect keeps the counter, so retries in run stay within the limit.
        } catch(Exception exception) {
            if(exception instanceof NoLeaderFoundException
                    || exception instanceof StatusRuntimeException
                    || RetriableException.class.isAssignableFrom(exception.getClass())) {
                if(canRetry()) {
                    waitAWhile();
                    updateSession();
                } else {
                    throw exception;
                }
            } else {
                throw exception;
            }
        }
    }


    @Override
    public Result run(String stmt) throws Exception {
        Result result = null;
        try {
            if(session == null) {
                updateSession();
            }
            result = this.session.run(stmt);
            // Case-insensitive prefix test, so "use g1" matches; the name is read back from the
            // session rather than parsed from the statement.
            if(stmt.toUpperCase().startsWith("USE")) {
                this.graphName = session.getGraphName();
            }
            // Reached only after success, so the next statement starts with the full budget and
            // the configured interval.
            resetRetryCount();
            return result;
        } catch (Exception exception) {
            // Only transport errors and retriable exceptions are retried.
            if (exception instanceof StatusRuntimeException
                    || RetriableException.class.isAssignableFrom(exception.getClass())) {
                if(canRetry()) {
                    waitAWhile();
                    updateSession();
                    if(exception instanceof RaftNotLeaderErrorException) {
                        System.err.println("Error: RaftNotLeaderErrorException, driver status: " + this.driver.debugInfo());
                    }
                    // If updateSession throws, that exception leaves run in place of the original
                    // one.
                    return run(stmt);
                }
            }
            throw exception;
        }
    }

    @Override
    public Result runAsync(String stmt) throws Exception {
        // Uses whatever session is current, with no reconnect or retry.
        return this.session.runAsync(stmt);
    }

    @Override
    public Result run(byte[] bytes, Charset charset) throws Exception {
        return this.session.run(bytes, charset);
    }

    @Override
    public Result runAsync(byte[] bytes, Charset charset) throws Exception {
        return this.session.runAsync(bytes, charset);
    }

    @Override
    public void close()  {
        // Closes only the underlying session; the driver stays open.
        if(session != null) {
            this.session.close();
        }
    }
}
