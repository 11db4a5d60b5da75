/*
 * Holds one server-side login (session id and graph id) and runs queries through it, fetching
 * results page by page into a ResultSet. smartRun routes each query: text containing
 * ENABLE_FOLLOWER_READ goes to a random online server through a separate short login, and
 * everything else goes to this session's own client. Synchronous runs fill the result before they
 * return. Asynchronous runs fill it from the driver's pool, one task at a time per session,
 * pausing while the result queue is full. close clears the alive flag, which ends every fetch loop
 * at its next check, and then logs out.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.TransactionConfig;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.internal.grpcutils.GrpcQueryClient;
import com.welrezo.calvivio.driver.internal.grpcutils.QueryServiceUtil;

import io.grpc.ManagedChannel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import query.Query;

public class InternalSession implements Session {
    /**
     * Set by login; it identifies this session in every request sent through grpcQueryClient.
     */
    long sessionId;
    /**
     * Set by login; it goes into leader requests and into every continuation request built by
     * runSync and runAsync.
     */
    int graphId;
    SessionConfig sessionConfig;
    InternalDriver driver;
    /**
     * Client for the channel chosen at construction: a random configured server or the current
     * leader.
     */
    GrpcQueryClient grpcQueryClient;
    /**
     * Clients keyed by driver address, taken from the driver's map once at construction, so
     * addresses added to the driver later are missing here.
     */
    Map<String, GrpcQueryClient> allGrpcQueryClient;
    /**
     * Created by login and switched off by close. The fetch loops and the flow-control wait poll
     * it so they can stop early.
     */
    AtomicBoolean isSessionAlive;
    /**
     * The graph used for follower logins; USE statements run through smartRun update it.
     */
    String graphName;
    /**
     * Used only to choose the follower server in run_on_follower.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Per-session lock held by each asynchronous fetch task, so this session's background fetches
     * run one at a time on the shared pool.
     */
    private Lock lock = new ReentrantLock();

    public InternalSession(InternalDriver driver) throws Exception {
        this(driver, "", SessionConfig.defaultConfig());
    }

    public InternalSession(InternalDriver driver, SessionConfig config) throws Exception {
        this(driver, "", config);
    }

    public InternalSession(InternalDriver driver, String graphName) throws Exception {
        this(driver, graphName, SessionConfig.defaultConfig());
    }

    /**
     * Login failures propagate, so no session object exists without a server session id. In the
     * non-direct case, getDDLLeaderChannel performs a fresh leader lookup.
     */
    public InternalSession(InternalDriver driver, String graphName, SessionConfig sessionConfig) throws Exception {
        this.driver = driver;
        this.sessionConfig = sessionConfig;
        // direct connection uses any configured server, otherwise the current leader
        if (sessionConfig.isDirectConnect()) {
            grpcQueryClient = new GrpcQueryClient(this.driver.getRandomChannel(), sessionConfig.getGrpcTimeoutInSeconds());
        } else {
            grpcQueryClient = new GrpcQueryClient(this.driver.getDDLLeaderChannel(), sessionConfig.getGrpcTimeoutInSeconds());
        }
        // Wraps the driver's own channels, so these clients share connections with the driver and
        // with other sessions.
        this.allGrpcQueryClient = new HashMap<>();
        for (Map.Entry<String, ManagedChannel> entry : this.driver.getAllChannel().entrySet()) {
            this.allGrpcQueryClient.put(entry.getKey(), new GrpcQueryClient(entry.getValue(), sessionConfig.getGrpcTimeoutInSeconds()));
        }
        this.graphName = graphName;
        login(graphName);
    }

    /**
     * The alive flag is created only when the login call returns; if login throws, the constructor
     * fails first.
     */
    private void login(String graphName) throws Exception {
        Query.LoginResponse loginResponse = grpcQueryClient.login(driver.getAuthToken(), graphName);
        this.sessionId = loginResponse.getSessionId();
        this.isSessionAlive = new AtomicBoolean(true);
        this.graphId = loginResponse.getGraphId();
    }

    /**
     * The transaction config has no effect; the query runs exactly as run(query) would.
     */
    public Result run(String query, TransactionConfig transactionConfig) throws Exception {
        return run(query);
    }

    @Override
    public Result run(byte[] queryData, Charset charset) throws Exception {
        // Decodes the whole array with the caller's charset, e.g. UTF-8 bytes for "MATCH" give the
        // string "MATCH".
        String query = new String(queryData, 0, queryData.length, charset);
        return run(query);
    }

    @Override
    public Result runAsync(byte[] queryData, Charset charset) throws Exception {
        String query = new String(queryData, 0, queryData.length, charset);
        return runAsync(query);
    }

    @Override
    public Result run(String query) throws Exception {
        return smartRun(query, true);
    }

    @Override
    public Result runAsync(String query) throws Exception {
        return smartRun(query, false);
    }

    /**
     * Routing is a case-insensitive substring test, so the marker counts anywhere in the text,
     * including inside a string literal or comment.
     */
    private Result smartRun(String query, boolean isSync) throws Exception {
        Result result = null;
        if (query.toUpperCase().contains("ENABLE_FOLLOWER_READ")) {
            result = run_on_follower(query, isSync);
        } else {
            result = run_on_leader(query, isSync);
        }

        // remember the graph selected by a USE statement
        if (query.trim().toUpperCase().startsWith("USE ")) {
            // Splits on single spaces: "USE g1" gives g1 and "USE GRAPH g1" gives g1. Forms with
            // doubled spaces produce another part count and leave graphName unchanged. The update
            // happens only after the query itself returned without throwing.
            String[] parts = query.split(" ");
            if (parts.length == 2) {
                this.graphName = parts[1].trim();
            } else if (parts.length == 3) {
                this.graphName = parts[2].trim();
            }
        }
        return result;
    }

    Result run_on_leader(String query, boolean isSync) throws Exception {
        // The configured fetch size goes into the request, which decides how many results each
        // page request asks for.
        Query.ClientRequest req = QueryServiceUtil.generateClientRequest(graphId, query, sessionId, sessionConfig.getFetchSize());
        // The result set is tied to the driver's pool, which it hands to later consumers of the
        // result.
        ResultSet result = new ResultSet(driver.getExecutor());
        // The sync path returns a filled result; the async path returns at once while a pool task
        // keeps filling it.
        if (isSync) {
            runSync(grpcQueryClient, req, result);
        } else {
            runAsync(grpcQueryClient, req, result);
        }
        return result;
    }

    Result run_on_follower(String query, boolean isSync) throws Exception {
        // Looks up the servers with a synchronous SHOW SERVERS on the leader path, before the
        // follower is chosen.
        Result checkServerResult = run_on_leader("SHOW SERVERS", true);
        List<String> onLineServers = new ArrayList<>();
        int statusIdx = 0;
        int serverAddressIdx = 0;
        // Checked only when assertions are enabled; otherwise an empty list makes get(0) below
        // throw IndexOutOfBoundsException.
        assert (!checkServerResult.list().isEmpty());
        List<GraphRecord> records = checkServerResult.list();
        GraphRecord record = records.get(0);
        // Finds the "status" and "service_address" columns by name in the first record; a missing
        // column leaves its index at 0.
        for (int idx = 0; idx < record.keys().size(); idx++) {
            if (record.keys().get(idx).equalsIgnoreCase("status")) {
                statusIdx = idx;
            }
            if (record.keys().get(idx).equalsIgnoreCase("service_address")) {
                serverAddressIdx = idx;
            }
        }
        // Keeps the trimmed address of each server whose status is "Online", ignoring case.
        for (GraphRecord serverRecord : records) {
            if (serverRecord.values().get(statusIdx).asString().equalsIgnoreCase("Online")) {
                onLineServers.add(serverRecord.values().get(serverAddressIdx).asString().trim());
            }
        }

        // With three online servers and nextInt returning 7, the index is 7 % 3 = 1. An empty list
        // makes the modulo throw ArithmeticException.
        String oneRandomOnLineServer = onLineServers.get(Math.abs(random.nextInt()) % onLineServers.size());
        // a server the driver was not given is read through this session's own connection
        GrpcQueryClient randomGrpcClient = allGrpcQueryClient.getOrDefault(oneRandomOnLineServer, grpcQueryClient);
        // A separate login on the chosen server, using the current graphName, gives a session and
        // graph id for this query alone.
        Query.LoginResponse loginResponse = randomGrpcClient.login(driver.getAuthToken(), this.graphName);
        long currentSessionId = loginResponse.getSessionId();
        int currentGraphId = loginResponse.getGraphId();
        Query.ClientRequest req = QueryServiceUtil.generateClientRequest(currentGraphId, query, currentSessionId, sessionConfig.getFetchSize());
        ResultSet result = new ResultSet(driver.getExecutor());
        if (isSync) {
            // Sync: all pages are fetched first, then the temporary login is ended below; a
            // failing logout is only printed.
            runSync(randomGrpcClient, req, result);
        } else {
            runAsync(randomGrpcClient, req, result);
            // the follower session is logged out once the result is read
            result.allItemsAvailableAsync().whenComplete((ignored, error) -> randomGrpcClient.logout(currentSessionId));
            return result;
        }
        try {
            randomGrpcClient.logout(currentSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The one-element stmtId array lets asyncQuery write back the statement id that continuation
     * requests need. Each round waits up to the gRPC timeout, queues a timeout error if the latch
     * is not released, and passes all queued errors to ExceptionHandler before the next round.
     */
    private void runSync(GrpcQueryClient grpcClient, Query.ClientRequest req, ResultSet result) throws Exception {
        try {
            ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
            long[] stmtId = {0};
            if (isSessionAlive.get() && !result.allItemsAvailable()) {
                CountDownLatch finishLatch = new CountDownLatch(1);
                grpcClient.asyncQuery(req, result, stmtId, finishLatch, exceptions);
                if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)) {
                    exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                }
                ExceptionHandler.handleExceptions(exceptions, "InternalSession", "run");
            }
            // Requests further pages with the stored statement id until the result reports all
            // items present or the session is closed.
            while (isSessionAlive.get() && !result.allItemsAvailable()) {
                Query.ClientRequest laterReq = Query.ClientRequest.newBuilder()
                                               .setGraphId(graphId)
                                               .setQuery(req.getQuery())
                                               .setSessionId(req.getSessionId())
                                               .setStmtId(stmtId[0])
                                               .setNumberResult(req.getNumberResult())
                                               .build();
                CountDownLatch finishLatch = new CountDownLatch(1);
                grpcClient.asyncQuery(laterReq, result, stmtId, finishLatch, exceptions);
                if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)) {
                    exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                }
                ExceptionHandler.handleExceptions(exceptions, "InternalSession", "run");
            }
        } catch (Exception e) {
            // After close, errors are dropped and the caller gets whatever the result holds; while
            // the session is alive they propagate.
            if (isSessionAlive.get()) {
                throw e;
            }
        }
    }

    /**
     * Returns as soon as the task is queued on the driver's pool; the Future is not kept, so
     * errors reach readers only through markError.
     */
    private void runAsync(GrpcQueryClient grpcClient, Query.ClientRequest req, ResultSet result) throws Exception {
        driver.getExecutor().submit(() -> {
            lock.lock();
            try {
                ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
                long[] stmtId = {0};
                if (isSessionAlive.get() && !result.allItemsAvailable()) {
                    CountDownLatch finishLatch = new CountDownLatch(1);
                    grpcClient.asyncQuery(req, result, stmtId, finishLatch, exceptions);
                    if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)) {
                        exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                    }
                    ExceptionHandler.handleExceptions(exceptions, "InternalSession", "run");
                }
                while (isSessionAlive.get() && !result.allItemsAvailable()) {
                    Query.ClientRequest laterReq = Query.ClientRequest.newBuilder()
                                                   .setGraphId(graphId)
                                                   .setQuery(req.getQuery())
                                                   .setSessionId(req.getSessionId())
                                                   .setStmtId(stmtId[0])
                                                   .setNumberResult(req.getNumberResult())
                                                   .build();
                    // wait until the consumer has drained the result queue or the session is closed
                    while (isSessionAlive.get() && result.isQueueFull()) {
                        // Polls every 10 ms; an interrupt during the sleep is ignored and the wait
                        // goes on.
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                    CountDownLatch finishLatch = new CountDownLatch(1);
                    grpcClient.asyncQuery(laterReq, result, stmtId, finishLatch, exceptions);
                    if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)) {
                        exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                    }
                    ExceptionHandler.handleExceptions(exceptions, "InternalSession", "run");
                }
            } catch (Exception e) {
                // Readers of the result get the error instead of waiting for records forever.
                result.markError(e);
                // The error is marked on the result either way, but it is rethrown only while the
                // session is alive.
                if (isSessionAlive.get()) {
                    throw new RuntimeException(e);
                }
            } finally {
                // Released in finally so this session's next async task can run even after a
                // failure.
                lock.unlock();
            }

        });
    }

    @Override
    public void close() {
        // The flag is cleared before logout, so running fetch loops stop at their next check
        // instead of sending requests for a closed session. Follower logins are ended separately
        // by run_on_follower.
        isSessionAlive.set(false);
        grpcQueryClient.logout(sessionId);
    }

    public String getGraphName() {
        return this.graphName;
    }
}
