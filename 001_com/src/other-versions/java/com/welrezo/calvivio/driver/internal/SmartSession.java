/*
 * Wraps an InternalSession so that run(String) survives transport and retriable errors by
 * sleeping, opening a fresh session through updateSession and running the statement again. run and
 * updateSession share one retry budget (counter, limit, interval), which resetRetryCount loads
 * from the SessionConfig and only a successful run restores. Statements sent as bytes or through
 * runAsync go straight to the current session without retries.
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

public class SmartSession implements Session, AutoCloseable {
    InternalDriver      driver;
    /**
     * Reused for every reconnect and refreshed after a USE statement, so a new session opens on
     * the graph last switched to.
     */
    String              graphName;
    SessionConfig       sessionConfig;
    InternalSession     session;
    long                maxNumOfRetry;
    /**
     * Sleep between attempts, doubled by waitAWhile late in a retry run and restored by
     * resetRetryCount.
     */
    long                retryIntervalInSeconds;
    AtomicLong          retryCounter;

    public SmartSession(InternalDriver driver) throws Exception {
        this(driver, "", SessionConfig.defaultConfig());
    }

    public SmartSession(InternalDriver driver, String graphName) throws Exception {
        this(driver, graphName, SessionConfig.defaultConfig());
    }

    public SmartSession(InternalDriver driver, SessionConfig sessionConfig) throws Exception {
        this(driver, "", sessionConfig);
    }

    public SmartSession(InternalDriver driver, String graphName, SessionConfig sessionConfig) throws Exception {
        this.driver = driver;
        this.graphName = graphName;
        this.sessionConfig = sessionConfig;
        // Loaded before the first updateSession, whose retry check reads the limit and counter.
        resetRetryCount();
        updateSession();
    }

    private void resetRetryCount() {
        this.retryCounter = new AtomicLong(0);
        this.maxNumOfRetry = this.sessionConfig.getMaxNumOfRetry();
        this.retryIntervalInSeconds = this.sessionConfig.getRetryIntervalInSeconds();
    }

    private boolean canRetry() {
        // A limit of 2 allows retries while the counter is 0 or 1; a limit of 0 or less allows
        // none.
        return this.retryCounter.get() < this.maxNumOfRetry;
    }

    private void waitAWhile() {
        try {
            Thread.sleep(this.retryIntervalInSeconds * 1000);
            // Checked before doubling, after more than 15 counted attempts and while under 60 s: 5
            // s grows to 10, 20, 40, 80 and then stays at 80.
            if (this.retryIntervalInSeconds < 60 && this.retryCounter.get() > 15) this.retryIntervalInSeconds *= 2; //back off
        } catch (InterruptedException e) {}
        // Incremented even after an interrupted sleep, so an interrupt costs one attempt.
        this.retryCounter.addAndGet(1);
    }

    private void closeExistingSession() {
        if (this.session != null) {
            // Close failures are ignored so that opening the next session still proceeds.
            try { this.session.close(); } catch (Exception e) {}
        }
    }

    /**
     * Replaces the current session. Retriable failures recurse until canRetry is false, after
     * which the failure is thrown.
     */
    public void updateSession() throws Exception {
        try {
            closeExistingSession();
            this.session = new InternalSession(this.driver, this.graphName, this.sessionConfig);
            // A failure of this setting statement is retried exactly like a failure to open the
            // session.
            this.session.run("set session request_timeout=60000");
            // A successful reconnect keeps the counter, so retries in run stay within the limit.
        } catch (Exception e) {
            if (e instanceof NoLeaderFoundException || e instanceof StatusRuntimeException 
                    || RetriableException.class.isAssignableFrom(e.getClass())) {
                if (canRetry()) {
                    waitAWhile();
                    updateSession();
                }
                else {
                    throw e;
                }
            }
            else {
                throw e;
            }
        }
    }

    @Override
    public Result run(String stmt) throws Exception {
        Result result = null;
        try {
            if (this.session == null) updateSession();
            result = this.session.run(stmt);
            // Case-insensitive prefix match; the graph name is taken from the session, not parsed
            // from the statement.
            if (stmt.toUpperCase().startsWith("USE")) this.graphName = this.session.getGraphName(); 
            // Success refills the budget and restores the configured interval for the next
            // statement.
            resetRetryCount();
            return result;
        }
        catch (Exception e) {
            // Status errors and retriable errors are retried while canRetry allows.
            if ((e instanceof StatusRuntimeException 
                || RetriableException.class.isAssignableFrom(e.getClass())) && canRetry()) {
                waitAWhile();
                updateSession();
                if (e instanceof RaftNotLeaderErrorException) System.err.println("Error: RaftNotLeaderErrorException, driver status: " + this.driver.debugInfo());
                // A failure inside updateSession propagates from run in place of the original
                // exception.
                return run(stmt);
            }
            else {
                throw e;
            }
        }
    }

    @Override
    public Result runAsync(String stmt) throws Exception {
        // No reconnect or retry here.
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
    public void close() {
        // Closes the underlying session only; the driver is untouched.
        if (this.session != null) this.session.close();
    }
    
}
