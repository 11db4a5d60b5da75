/*
 * Wraps a driver Session so that statements survive leader loss, transport errors and other
 * failures by waiting, rebuilding the session and running again. updateSession opens the session
 * and applies a request timeout. runCypherPack walks a pack's statements; on a failure it may
 * amend an INSERT with an OVERWRITE suffix, rebuild the session and rerun the whole pack. run
 * retries a single statement on the same session. All paths share retryCounter, the growing retry
 * interval and the per-statement counts in retryStmtCounter, which together bound the retries
 * before RetryExhaustedException or the original error is thrown.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.CSVRecord;
import com.welrezo.calvivio.data.common.CSVRecordPack;
import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.common.CypherPack;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.exceptions.FailedToSetupSessionException;
import com.welrezo.calvivio.data.exceptions.RetryExhaustedException;
import com.welrezo.calvivio.data.importer.ErrorLogHandler;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.exception.NoLeaderFoundException;
import com.welrezo.calvivio.driver.exception.RetriableException;

import io.grpc.StatusRuntimeException;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartSession implements Session, AutoCloseable {

    Driver driver;
    String graphName;
    SessionConfig sessionConfig;
    Session session;
    /**
     * Static, so it is shared by every instance; retriable compares retryCounter against it.
     */
    static long maxNumOfRetry = 10;
    /**
     * Back-off in seconds that is never reset, so it keeps growing over the object's lifetime. The
     * first ten waits sleep 2, 4, ..., 20 seconds, 110 seconds in all, and later waits top out at
     * 120.
     */
    long     retryIntervalInSeconds = 2;
    /**
     * Counts waits since the last success or session setup; waitAWhile is the only place it goes
     * up.
     */
    AtomicLong retryCounter = new AtomicLong(0);
    /**
     * Maps statement text to attempt counts; an entry is removed once its statement succeeds, so
     * only failing statements stay.
     */
    ConcurrentHashMap<String, Long> retryStmtCounter;
    private ErrorLogHandler errorLogHandler;
    private int dataLoadOperationType;
    private static final Logger logger = LoggerFactory.getLogger(SmartSession.class);

    public SmartSession(Driver driver, String graphName, SessionConfig sessionConfig,
                        int dataLoadOperationType) {
        this.driver = driver;
        this.graphName = graphName;
        this.sessionConfig = sessionConfig;
        this.errorLogHandler = ErrorLogHandler.getInstance();
        this.retryStmtCounter = new ConcurrentHashMap<>();
        this.dataLoadOperationType = dataLoadOperationType;
        // Setup runs here, so a RetryExhaustedException or FailedToSetupSessionException from
        // updateSession propagates out of the constructor.
        updateSession();
    }

    /**
     * True while fewer than maxNumOfRetry (10) back-offs have happened since the last success or
     * session setup; a session replaced for a leader or transport retry keeps the count.
     */
    private boolean retriable() {
        return retryCounter.get() < maxNumOfRetry;
    }

    private void waitAWhile() {
        try {
            Thread.sleep(retryIntervalInSeconds*1000);
            if(retryIntervalInSeconds < 120) {
                retryIntervalInSeconds += 2;
            }
        } catch (InterruptedException e) {
            errorLogHandler.reportError(Constants.ERROR_LOG_LOG, e.getMessage());
        }
        // Counted even when the sleep is interrupted, so an interruption still spends one unit of
        // the retry budget.
        retryCounter.addAndGet(1);
    }

    /**
     * Replaces the current session and resets the retry budget. Leader or transport failures are
     * retried recursively until the budget is spent. Other CalvivioExceptions become
     * FailedToSetupSessionException, and any remaining exception is only logged, which leaves
     * session possibly null.
     */
    public void updateSession() {
        try {
            if (session != null) {
                try {
                    // Errors from closing the old session are ignored so that a broken session can
                    // still be replaced.
                    session.close();
                } catch (Exception e) {}
            }
            session = driver.session(graphName, sessionConfig);
            // The timeout statement runs on the new session; if it fails, the catch treats the
            // failure like a failed open.
            session.run("set session request_timeout=60000");
            // Reached only after both the open and the timeout statement succeed, which is what
            // restores the full budget.
            retryCounter.set(0);
        } catch (Exception e) {
            errorLogHandler.reportError(Constants.ERROR_LOG_LOG, e.getMessage());
            if (e instanceof NoLeaderFoundException || e instanceof StatusRuntimeException
                    || RetriableException.class.isAssignableFrom(e.getClass())) {
                errorLogHandler.reportError(Constants.ERROR_LOG_LOG, String.format("Failed to find leader. Error Message: %s", e.getMessage()));
                errorLogHandler.reportError(Constants.ERROR_LOG_LOG, "Try to re-setup session");
                if (!retriable()) {
                    throw new RetryExhaustedException(e.getMessage());
                }
                waitAWhile();
                // Recursion depth is bounded because retryCounter keeps rising until retriable
                // returns false and the exception above is thrown.
                updateSession();
            } else if(e instanceof CalvivioException) {
                errorLogHandler.reportError(Constants.ERROR_LOG_LOG, "Failed to setup session");
                throw new FailedToSetupSessionException();
            }

        }
    }

    public Result runCypherPack(CypherPack cypherPack) throws Exception{
        Result result = null;
        for (String stmt : cypherPack.getCypherStmts()) {
            try {
                // A first visit stores 0 and later visits add one, so a value above 0 after
                // success means the statement was rerun.
                if (retryStmtCounter.containsKey(stmt)) {
                    long value = retryStmtCounter.get(stmt) + 1;
                    retryStmtCounter.put(stmt, value);
                } else {
                    retryStmtCounter.put(stmt, 0L);
                }
                result = session.run(stmt);
                // Any successful statement restores the shared budget.
                retryCounter.set(0);
                if (retryStmtCounter.containsKey(stmt)) {
                    long value = retryStmtCounter.get(stmt);
                    if (value > 0) {
                        errorLogHandler.reportError(Constants.ERROR_CYPHER_LOG, String.format("Number of Retry: %d => %s", value, stmt));
                    }
                    retryStmtCounter.remove(stmt);
                }
            } catch (Exception e) {
                // Only an INSERT that does not already end in OVERWRITE or OVERWRITE ALL is
                // amended, ignoring case and outer spaces. UPSERT loads get OVERWRITE ALL and all
                // other loads get OVERWRITE.
                if (stmt.trim().toUpperCase().startsWith("INSERT") && (!stmt.trim().toUpperCase().endsWith("OVERWRITE ALL") && !stmt.trim().toUpperCase().endsWith("OVERWRITE"))) {
                    // indexOf finds the first equal statement, so when the pack holds duplicates,
                    // the first copy is the one replaced.
                    int stmtIdx = cypherPack.getCypherStmts().indexOf(stmt);
                    if (dataLoadOperationType == LoadConfig.ActionType.UPSERT) {
                        stmt += " OVERWRITE ALL";
                    }
                    else{
                        stmt += " OVERWRITE";
                    }
                    // The retry reruns the pack, so the pack takes the amended statement.
                    cypherPack.getCypherStmts().set(stmtIdx, stmt);
                }
                // If handleExceptionFromErrorMsg returns without throwing, this plain
                // RuntimeException matches none of the retriable types below, so e alone decides
                // the branch.
                Exception parsedException = new RuntimeException();
                try {
                    ExceptionHandler.handleExceptionFromErrorMsg(e.getMessage());
                } catch (Exception ee) {
                    parsedException = ee;
                }

                // Leader loss, transport errors and RetriableException cases are retried until
                // retryCounter reaches maxNumOfRetry; the new session keeps the count.
                if ((e instanceof NoLeaderFoundException || parsedException instanceof NoLeaderFoundException
                        || e instanceof StatusRuntimeException || parsedException instanceof StatusRuntimeException
                        || RetriableException.class.isAssignableFrom(e.getClass())
                        || RetriableException.class.isAssignableFrom(parsedException.getClass())) && retriable()) {
                    waitAWhile();
                    long numOfRetry = retryCounter.get();
                    // updateSession sets retryCounter to 0 on success, so the count is saved
                    // before the call and written back after it.
                    updateSession();
                    retryCounter.set(numOfRetry);
                    // The rerun starts again from the pack's first statement, so statements that
                    // already succeeded run again.
                    return this.runCypherPack(cypherPack);
                } else {
                    // Other errors get a per-statement retry limit: up to three attempts (two for
                    // an INSERT, whose retry runs the amended statement) before the error is
                    // logged and rethrown.
                    if (!retryStmtCounter.containsKey(stmt)) {
                        // An amended INSERT is not yet a key, so it starts at 1. The increment
                        // below raises it to 2 and the rerun raises it to 3, which stops any
                        // further attempts.
                        retryStmtCounter.put(stmt, 1L);
                    }

                    if (retryStmtCounter.containsKey(stmt)) {
                        long count = retryStmtCounter.get(stmt);
                        if (count < 3) {
                            retryStmtCounter.put(stmt, count + 1);
                            waitAWhile();
                            updateSession();
                            return this.runCypherPack(cypherPack);
                        }
                    }

                    // With the budget spent, RetryExhaustedException is thrown and the per-record
                    // logging below is skipped.
                    if (!retriable()) {
                        session.close();
                        throw new RetryExhaustedException(e.getMessage());
                    } else {
                        errorLogHandler.reportError(Constants.ERROR_LOG_LOG, e.getMessage());
                        errorLogHandler.reportError(Constants.ERROR_CYPHER_LOG, stmt);
                        session.close();
                    }

                    // Each record of the pack is written to the error log under its source file
                    // path, together with the column header line, before the original exception is
                    // rethrown.
                    CSVRecordPack csvRecordPack = cypherPack.getCsvRecordPack();
                    for (CSVRecord record : csvRecordPack.getCsvRecordList()) {
                        errorLogHandler.reportError(csvRecordPack.getFilePath(), Constants.getCSVRecordInOneLine(csvRecordPack.getColumns(), csvRecordPack.getDataSplit()), Constants.getCSVRecordInOneLine(record.getContents(), csvRecordPack.getDataSplit()));
                    }
                    throw e;
                }
            }
        }
        // Holds the last statement's result; an empty pack returns null.
        return result;
    }
    @Override
    public Result run(String stmt) throws Exception {
        Result result = null;
        try {
            // Unlike runCypherPack, a first visit stores 1, so the count logged after any success,
            // including a first-try success, is the number of attempts.
            if (retryStmtCounter.containsKey(stmt)) {
                long value = retryStmtCounter.get(stmt) + 1;
                retryStmtCounter.put(stmt, value);
            } else {
                retryStmtCounter.put(stmt, 1L);
            }


            // Allows up to 300 rounds for a session when setup left it null. Each round spends
            // budget, but a successful updateSession sets the budget back to 0.
            for (int i = 0; i < 300 && session == null; ++i) {
                updateSession();
                waitAWhile();
            }
            result = session.run(stmt);
            retryCounter.set(0);
            if (retryStmtCounter.containsKey(stmt)) {
                long value = retryStmtCounter.get(stmt);
                errorLogHandler.reportError(Constants.ERROR_CYPHER_LOG, String.format("Number of Retry: %d => %s", value, stmt));
                retryStmtCounter.remove(stmt);
            }
            return result;
        } catch (Exception e) {
            if (stmt.trim().toUpperCase().startsWith("INSERT") && (!stmt.trim().toUpperCase().endsWith("OVERWRITE ALL") && !stmt.trim().toUpperCase().endsWith("OVERWRITE"))) {
                if (dataLoadOperationType == LoadConfig.ActionType.UPSERT) {
                    stmt += " OVERWRITE ALL";
                }
                else{
                    stmt += " OVERWRITE";
                }
            }

            // The session is not rebuilt here; the statement, amended if it was a plain INSERT, is
            // retried on the same session after a wait.
            if ((e instanceof NoLeaderFoundException || e instanceof StatusRuntimeException || RetriableException.class.isAssignableFrom(e.getClass())) && retriable()) {
                waitAWhile();
                return this.run(stmt);
            } else {
                errorLogHandler.reportError(Constants.ERROR_LOG_LOG, e.getMessage());
                errorLogHandler.reportError(Constants.ERROR_CYPHER_LOG, stmt);
                if (!retriable()) {
                    if (session != null) {
                        session.close();
                    }
                    throw new RetryExhaustedException(e.getMessage());
                }
                waitAWhile();
                return this.run(stmt);
            }

        }
    }

    @Override
    public Result runAsync(String stmt) throws Exception {
        // Passes straight through with no retry handling and relies on session having been set up.
        return session.runAsync(stmt);
    }

    @Override
    public Result run(byte[] stmt, Charset charset) throws Exception {
        // Both byte-array overloads always throw.
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Result runAsync(byte[] stmt, Charset charset) throws Exception {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void close() {
        if (session != null) {
            session.close();
        }
    }
}
