/*
 * Drives queries against one address over a plaintext gRPC channel. A GrpcQueryClient sends the
 * requests, and a two-thread scheduled pool is handed to every ResultSet it creates. login must
 * come before query, because query reads the session and instance ids that login stores. query
 * builds a request and then blocks in submitAsyncDetail, which sends the first request and
 * follow-ups until the ResultSet reports all items available or the limit is reached. close stops
 * the pool and the channel at once.
 */
package com.calvivio.client;

import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.exception.ExceptionHandler;
import com.calvivio.client.util.ResultQueue;
import com.calvivio.client.util.ResultSet;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import query.Query;

public class HAClient {
    private static final Logger logger = LoggerFactory.getLogger(HAClient.class);
    private String address;
    private ManagedChannel channel;
    private GrpcQueryClient grpcQueryClient;
    protected long sessionId;
    protected int instanceId;
    protected String graphName;
    /**
     * Upper bound on the row count asked for by each follow-up request.
     */
    protected long default_batch = 100000;
    protected long number_result_limit = 999999999;
    private final ScheduledThreadPoolExecutor executor;
    public HAClient(String address) {
        this.address = address;
        // Raising the inbound limit to Integer.MAX_VALUE lets large binary batches through.
        this.channel = ManagedChannelBuilder.forTarget(this.address).maxInboundMessageSize(Integer.MAX_VALUE)
                .usePlaintext()
                .build();
        this.grpcQueryClient = new GrpcQueryClient(this.channel);
        this.executor = new ScheduledThreadPoolExecutor(2,
                new BasicThreadFactory.Builder()
                        .namingPattern("calvivio-driver-worker-%d")
                        .build());
        // Cancelled tasks are removed from the pool's queue at once rather than waiting for their
        // delay to pass.
        this.executor.setRemoveOnCancelPolicy(true);
    }


    public void login(String user, String password, String graphName) {
        // If innerLogin throws, none of the session fields below are changed.
        Session session = this.innerLogin(user, password, graphName);
        this.graphName = graphName;
        this.sessionId = session.getSessionId();
        this.instanceId = session.getInstanceId();
    }


    public ResultSet query(String query) {
        UUID.randomUUID();
        Query.ClientRequest.Builder requestBuilder = Query.ClientRequest.newBuilder().setGraphId(this.instanceId)
                .setQuery(query)
                .putAllVars(new HashMap<>())
                .setSessionId(this.sessionId)
                .setNumberResult(10000L);
        Query.ClientRequest request = requestBuilder.build();
        ResultQueue resultQueue = new ResultQueue(new LinkedBlockingQueue<>(), new CompletableFuture<>());
        ResultSet resultSet = new ResultSet(this.grpcQueryClient,  request,resultQueue,this.executor, resultQueue.getReadComplete(), request);
        return this.submitAsyncDetail(request, resultSet, 10000);
    }


    private ResultSet submitAsyncDetail(Query.ClientRequest req, ResultSet resultSet, long result_limit ){
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
        int send_ct = 0;
        long[] stmtId={0};

        // One round-trip per pass. Each pass gets its own latch, while stmtId and the exception
        // queue are shared by all passes.
        while(!resultSet.allItemsAvailable()){
            logger.debug("grpcClient Sent query "+ send_ct);
            CountDownLatch finishLatch = new CountDownLatch(1);
            if(send_ct==0){
                this.grpcQueryClient.query(req, resultSet, stmtId, finishLatch, exceptions);
            }else{
                // For example, with a limit of 10000 and 3000 rows available, 7000 are still
                // needed, and min(7000, 100000) asks for 7000. With 10000 rows available the
                // result is completed and returned.
                long result_needed = result_limit - resultSet.getAvailableItemCount();
                if (result_needed==0) {
                    resultSet.markCompleted();
                    logger.debug("query has obtained enough data record");
                    return resultSet;
                }
                long new_result_limit = Math.min(result_needed, this.default_batch);
                Query.ClientRequest.Builder repeatRequestBuilder = Query.ClientRequest.newBuilder().setGraphId(this.instanceId)
                        .setQuery(req.getQuery())
                        .putAllVars(req.getVarsMap())
                        .setSessionId(req.getSessionId())
                        .setStmtId(stmtId[0])
                        .setNumberResult(new_result_limit);
                Query.ClientRequest repeatRequest = repeatRequestBuilder.build();
                this.grpcQueryClient.query(repeatRequest, resultSet, stmtId, finishLatch, exceptions);
            }
            try {
                // Here a timeout only logs a warning and the loop goes on, unlike login, which
                // throws.
                if(!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                    logger.warn("query cannot finish within 1 minutes");
                }
                ExceptionHandler.handleExceptions(exceptions,"Client", "query");
                send_ct++;
            } catch (InterruptedException ie) {
                logger.error("query was interrupted.");
                // The interrupt flag is restored before the exception is thrown, so callers up the
                // stack still see it.
                Thread.currentThread().interrupt();
                throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
            }
        }
        return resultSet;
    }


    private Session innerLogin(String userid, String password, String graph_name) {
        Session[] session = new Session[1];
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();

        logger.debug("try to send login request.");
        this.grpcQueryClient.login(userid, password, graph_name, session, finishLatch, exceptions);
        try {
            // A login that does not answer within the timeout is an error.
            if(!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("login cannot finish within 1 minutes");
                throw new ClientGrpcException("login cannot finish within 1 minutes");
            }
            ExceptionHandler.handleExceptions(exceptions,"Client", "login");
            return session[0];
        } catch (InterruptedException ie) {
            logger.error("login was interrupted.");
            Thread.currentThread().interrupt();
            throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
        }
    }


    public void close() {
        // Neither shutdownNow waits for running work or calls in flight to end.
        this.executor.shutdownNow();
        this.channel.shutdownNow();
    }
}
