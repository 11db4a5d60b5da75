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

/**
 * Logs in when constructed and keeps the server session id and graph id. Queries go to the leader,
 * or to a random online server when the query contains ENABLE_FOLLOWER_READ.
 */
public class InternalSession implements Session {

    // used for sending message with server, set after login
    long sessionId;

    // used for sending message with server, set after login
    int graphId;

    SessionConfig sessionConfig;

    InternalDriver driver;

    GrpcQueryClient grpcQueryClient;

    Map<String, GrpcQueryClient> allGrpcQueryClient;

    AtomicBoolean isSessionAlive;

    String graphName;

    Random random = new Random(System.currentTimeMillis());

    private static Lock lock = new ReentrantLock();


    public InternalSession(InternalDriver driver) throws Exception {
        this(driver, "", SessionConfig.defaultConfig());
    }

    public InternalSession(InternalDriver driver, SessionConfig config) throws Exception {
        this(driver, "", config);
    }

    /**
     * Initialize a session with specified graph name
     * @param graphName specified graph name
     */
    public InternalSession(InternalDriver driver, String graphName) throws Exception {
        this(driver, graphName, SessionConfig.defaultConfig());
    }

    /**
     * Initialize a session with specified graph name and sessionConfig
     * @param graphName specified graph name
     * @param sessionConfig session config
     */
    public InternalSession(InternalDriver driver, String graphName, SessionConfig sessionConfig) throws Exception {
        this.driver = driver;
        this.sessionConfig = sessionConfig;
        // Direct connect uses a random configured server and skips the leader lookup.
        if(sessionConfig.isDirectConnect()){
            grpcQueryClient = new GrpcQueryClient(this.driver.getRandomChannel(), sessionConfig.getGrpcTimeoutInSeconds());
        }else{
            grpcQueryClient = new GrpcQueryClient(this.driver.getDDLLeaderChannel(), sessionConfig.getGrpcTimeoutInSeconds());
        }

        // These clients are built from the driver's channels as they are now. Channels the driver
        // adds later get no client here.
        allGrpcQueryClient = new HashMap<>();
        for(Map.Entry<String, ManagedChannel> entry : this.driver.getAllChannel().entrySet()) {
            allGrpcQueryClient.put(entry.getKey(), new GrpcQueryClient(entry.getValue(), sessionConfig.getGrpcTimeoutInSeconds()));
        }
        this.graphName = graphName;
        login(graphName);
    }

    private void login(String graphName) throws Exception{
        Query.LoginResponse loginResponse =  grpcQueryClient.login(driver.getAuthToken(), graphName);
        this.sessionId = loginResponse.getSessionId();
        // isSessionAlive is created only after a successful login, and close() relies on that.
        this.isSessionAlive = new AtomicBoolean(true);
        this.graphId = loginResponse.getGraphId();
    }

    /**
     * run calvivio query, user must call {@link Result#list()} to get result, and call {@link Result#keys()}
     * to get the key index of certain return result
     * @param query calvivio query
     * @return an calvivio result
     */
    public Result run(String query, TransactionConfig txCfg) throws Exception{
        // the transaction config is ignored
        return run(query);
    }

    /**
     * run calvivio query, user must call {@link Result#list()} to get result, and call {@link Result#keys()}
     * to get the key index of certain return result
     * @param queryData query as a byte array
     * @param charSet the charset of the query byte array
     * @return an calvivio result
     */
    @Override
    public Result run(byte[] queryData, Charset charSet) throws Exception{
        String query = new String(queryData, 0, queryData.length, charSet);
        return run(query);
    }

    /**
     * asynchronously run calvivio query, user must call {@link Result#list()} to get result
     * @param queryData query as a byte array
     * @param charSet charset of the query
     * @return an calvivio result
     */
    @Override
    public Result runAsync(byte[] queryData, Charset charSet) throws Exception {
        String query = new String(queryData, 0, queryData.length, charSet);
        return runAsync(query);
    }

    /**
     * run calvivio query, user must call {@link Result#list()} to get result
     * @param query calvivio query
     * @return an calvivio result
     */
    @Override
    public Result run(String query) throws Exception{
        return smartRun(query, true);    
    }

    /**
     * asynchronously run calvivio query, user must call {@link Result#list()} to get result
     * @param query calvivio query
     * @return an calvivio result
     */
    @Override
    public Result runAsync(String query) throws Exception {
        return smartRun(query, false);
    }

    private Result smartRun(String query, boolean isSync) throws Exception{
    	Result result = null;
    	// The hint is matched anywhere in the text, without regard to case, including inside
    	// string literals.
    	if(query.toUpperCase().contains("ENABLE_FOLLOWER_READ")){
            result =  run_on_follower(query, isSync);
        } else{
            result = run_on_leader(query, isSync);
        }
        // graphName is updated only after the query has run, so a failing USE throws first and
        // leaves graphName unchanged. The untrimmed query is split on single spaces, so extra
        // spaces change the part count. Any count other than 2 or 3 leaves graphName unchanged.
        if(query.trim().toUpperCase().startsWith("USE ")){
            String[] parts = query.split(" ");
            if(parts.length == 2){ // USE graphName
                graphName = parts[1].trim();
            }else if(parts.length == 3){ // USE GRAPH graphName
                graphName = parts[2].trim();
            }
        }
        return result;
    }
    
    Result run_on_leader(String query, boolean isSync) throws Exception{
        // generate request body
        Query.ClientRequest req = QueryServiceUtil.generateClientRequest(graphId, query, sessionId, sessionConfig.getFetchSize());
        // The result buffer is sized from the fetch size carried in the request.
        ResultSet result = new ResultSet(this.driver.getExecutor(), req.getNumberResult());
        if (isSync) { // synchronize
            runSync(grpcQueryClient, req, result);
        }else { // asynchronous
            runAsync(grpcQueryClient, req, result);
        }
        
        return result;
    }
    
    Result run_on_follower(String query, boolean isSync) throws Exception{
        // 0. check online servers
        Result checkServerResult = run_on_leader("SHOW SERVERS", true);
        List<String> onLineServers = new ArrayList<>();
        int statusIdx = 0;
        int serverAddressIdx = 0;
        List<GraphRecord > records = checkServerResult.list();
        // Assertions are usually disabled. With no rows, get(0) throws IndexOutOfBoundsException.
        assert(!records.isEmpty());
        GraphRecord record = records.get(0);
        // Column positions are looked up by name in the first record. A missing column leaves its
        // index at 0.
        for(int i=0; i < record.keys().size(); i++){
            if(record.keys().get(i).equalsIgnoreCase("status")){
                statusIdx = i;
            }
            if(record.keys().get(i).equalsIgnoreCase("service_address")){
                serverAddressIdx = i;
            }
        }
        for(GraphRecord serverRecord: records){
            if(serverRecord.values().get(statusIdx).asString().equalsIgnoreCase("Online")){
                onLineServers.add(serverRecord.values().get(serverAddressIdx).asString().trim());
            }
        }

        // If no server reports Online, the modulo by a size of zero throws ArithmeticException.
        String oneRandomOnLineServer = onLineServers.get(Math.abs(random.nextInt())%onLineServers.size());
        // a server the driver was not given is read through this session's own connection
        GrpcQueryClient randomGrpcClient = allGrpcQueryClient.getOrDefault(oneRandomOnLineServer, grpcQueryClient);
        // A separate login on the chosen server creates its own session and graph id, using the
        // graph most recently selected with USE.
        Query.LoginResponse loginResponse =  randomGrpcClient.login(driver.getAuthToken(), graphName);
        long currentSessionId = loginResponse.getSessionId();
        int currentGraphId = loginResponse.getGraphId();

        Query.ClientRequest req = QueryServiceUtil.generateClientRequest(currentGraphId, query, currentSessionId, sessionConfig.getFetchSize());
        ResultSet result = new ResultSet(this.driver.getExecutor(), req.getNumberResult());
        if (isSync) { // synchronize
            runSync(randomGrpcClient, req, result);
        }else { // asynchronous, the follower session is logged out once the result is read
            runAsync(randomGrpcClient, req, result);
            result.allItemsAvailableAsync().whenComplete((ignored, error) -> randomGrpcClient.logout(currentSessionId));
            return result;
        }
        // A failed logout after a synchronous read is ignored, so the result that was already read
        // is still returned.
        try{
            randomGrpcClient.logout(currentSessionId);
        }catch (Exception ignore){

        }
        return result;
    }

    /**
     * Fetches the first batch, then repeats with the statement id set by the server until the
     * result is complete or the session is closed.
     */
    private void runSync(GrpcQueryClient grpcClient, Query.ClientRequest req, ResultSet result) throws Exception {
        String methodName = "run";
        String className = "InternalSession";
        try {
            // 1. create the exception queue and statement id holder, used in asyncQuery method
            ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
            // A one-element array lets the asyncQuery callback write back the statement id.
            long[] stmtId = new long[1];
            stmtId[0] = 0L;
            // 2. request to server
            if(isSessionAlive.get() && !result.allItemsAvailable()){
                CountDownLatch finishLatch = new CountDownLatch(1);
                grpcClient.asyncQuery(req, result, stmtId, finishLatch, exceptions);
                // Each round trip is limited to the gRPC timeout. A timeout is queued as an
                // exception, and handleExceptions then raises it.
                if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)){
                    exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                }
                ExceptionHandler.handleExceptions(exceptions, className, methodName);
            }
            // 3. check stmtId, for large result set
            while(isSessionAlive.get() && !result.allItemsAvailable()) {
                // construct ClientRequest with given stmtId
                Query.ClientRequest laterReq = Query.ClientRequest.newBuilder().setGraphId(graphId).setQuery(req.getQuery()).setSessionId(req.getSessionId()).setStmtId(stmtId[0]).setNumberResult(req.getNumberResult()).build();
                CountDownLatch finishLatch = new CountDownLatch(1);
                grpcClient.asyncQuery(laterReq, result, stmtId, finishLatch, exceptions);
                if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)){
                    exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                }
                ExceptionHandler.handleExceptions(exceptions, className, methodName);
            }
        } catch (Exception e) {
        	// Errors raised after close() are swallowed, so closing the session during a read ends
        	// the read quietly.
        	if(isSessionAlive.get()) throw e;
        }
    }

    private void runAsync(GrpcQueryClient grpcClient, Query.ClientRequest req, ResultSet result) throws Exception {
        String methodName = "run";
        String className = "InternalSession";

        // Returns at once, and the result is filled from the driver's worker pool.
        this.driver.getExecutor().submit(() -> {
            try {
                // 1. create the exception queue and statement id holder, used in asyncQuery method
                ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
                long[] stmtId = new long[1];
                stmtId[0] = 0L;
                // 2. request to server
                if(isSessionAlive.get() && !result.allItemsAvailable()){
                    CountDownLatch finishLatch = new CountDownLatch(1);
                    grpcClient.asyncQuery(req, result, stmtId, finishLatch, exceptions);
                    if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)){
                        exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                    }
                    ExceptionHandler.handleExceptions(exceptions, className, methodName);
                }
                // 3. check stmtId, for large result set
                while(isSessionAlive.get() && !result.allItemsAvailable()) {
                    // construct ClientRequest with given stmtId
                    Query.ClientRequest laterReq = Query.ClientRequest.newBuilder().setGraphId(graphId).setQuery(req.getQuery()).setSessionId(req.getSessionId()).setStmtId(stmtId[0]).setNumberResult(req.getNumberResult()).build();
                    // Backpressure: polls every 10 ms until the reader drains the queue, or stops
                    // if the session closes.
                    while(isSessionAlive.get() && result.isQueueFull()) { // from client side, flow control, until the session is closed
                        try {
                            Thread.sleep(10);
                        } catch(Exception e){
                        }
                    }
                    CountDownLatch finishLatch = new CountDownLatch(1);
                    grpcClient.asyncQuery(laterReq, result, stmtId, finishLatch, exceptions);
                    if (!finishLatch.await(sessionConfig.getGrpcTimeoutInSeconds(), TimeUnit.SECONDS)){
                        exceptions.add(new RuntimeException(String.format("query cannot finish within %d seconds", sessionConfig.getGrpcTimeoutInSeconds())));
                    }
                    ExceptionHandler.handleExceptions(exceptions, className, methodName);
                }
            } catch (Exception e) {
                // Readers of the result get the error instead of waiting for records forever.
                result.markError(e);
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void close()  {
        // The flag is cleared first so that fetch loops still running stop, and their errors are
        // swallowed.
        this.isSessionAlive.set(false);
        grpcQueryClient.logout(sessionId);
    }

    public String getGraphName(){
        return this.graphName;
    }
}
