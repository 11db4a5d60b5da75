/*
 * Gathers the records of one query that arrive from a gRPC client in batches. The first request is
 * sent and awaited on the caller's thread. Repeat requests carrying the latest statement id then
 * run on the executor until readCompleted is done. Each fetch hands query this object, the
 * statement id holder, a latch and an error queue. Rows reach the shared ResultQueue through
 * putRecord, and readers take them with getAll or all once readCompleted finishes.
 */
package com.calvivio.client.util;

import com.calvivio.client.GrpcQueryClient;
import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;

import common.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import query.Query;

/**
 * The records of one query. The vertex and edge schemas are handed to every record; the type
 * mapper is filled from the first msgpack batch and used for all batches of this result.
 */
public class ResultSet {
    private static final Logger logger = LoggerFactory.getLogger(ResultSet.class);
    private final GrpcQueryClient grpcQueryClient;
    private final Query.ClientRequest request;
    private final ResultQueue resultQueue;
    private final ExecutorService executor;
    /**
     * Must be the future that the ResultQueue completes in markComplete and markError; otherwise
     * allItemsAvailable never turns true and startFirstFetch keeps sending requests.
     */
    private final CompletableFuture<Void> readCompleted;
    /**
     * Supplies the graph id, query, vars, session id and result count of every repeat request;
     * request itself is sent only once.
     */
    private final Query.ClientRequest originalRequest;
    private final Common.ArrayMsg vertex_schemas;
    private final Common.ArrayMsg edge_schemas;
    private final VertexEdgeTypeMapper vertexEdgeTypeMapper = new VertexEdgeTypeMapper();
    /**
     * Volatile because batches are handled on different threads: the first fetch runs on the
     * caller's thread and later ones on the executor.
     */
    private volatile boolean first_batch = true;

    public ResultSet(GrpcQueryClient grpcQueryClient, Query.ClientRequest request, ResultQueue resultQueue,
                     ExecutorService executor, CompletableFuture<Void> readCompleted, Query.ClientRequest originalRequest) {
        // Passes null for both schemas, so every GraphRecord of this result gets null schemas.
        this(grpcQueryClient, request, resultQueue, executor, readCompleted, originalRequest, null, null);
    }

    public ResultSet(GrpcQueryClient grpcQueryClient, Query.ClientRequest request, ResultQueue resultQueue,
                     ExecutorService executor, CompletableFuture<Void> readCompleted, Query.ClientRequest originalRequest,
                     Common.ArrayMsg vertex_schemas, Common.ArrayMsg edge_schemas) {
        this.grpcQueryClient = grpcQueryClient;
        this.request = request;
        this.resultQueue = resultQueue;
        this.executor = executor;
        this.readCompleted = readCompleted;
        this.originalRequest = originalRequest;
        this.vertex_schemas = vertex_schemas;
        this.edge_schemas = edge_schemas;
    }

    /**
     * Sends the request and waits for the first batch, so its errors reach the caller. The later
     * batches are asked for on the executor with the statement id of the previous reply until the
     * server reports the statement finished; their errors complete the result exceptionally.
     */
    public void startFirstFetch() {
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
        // A one-element array so the client can store each reply's statement id and the executor
        // lambda, which cannot reassign a captured local, can read it.
        long[] stmtId = {0};
        // Runs on the caller's thread, so a failure here is thrown from startFirstFetch itself.
        fetch(request, stmtId, exceptions);
        // If the first reply already completed the result, no background task is started.
        if (!allItemsAvailable()) {
            executor.execute(() -> {
                try {
                    while (!allItemsAvailable()) {
                        // Rebuilt every round with the newest statement id; after a reply that
                        // stored 7 in stmtId, the next request is sent with stmt id 7.
                        Query.ClientRequest repeatRequest = Query.ClientRequest.newBuilder()
                                .setGraphId(originalRequest.getGraphId())
                                .setQuery(originalRequest.getQuery())
                                .putAllVars(originalRequest.getVarsMap())
                                .setSessionId(originalRequest.getSessionId())
                                .setStmtId(stmtId[0])
                                .setNumberResult(originalRequest.getNumberResult())
                                .build();
                        fetch(repeatRequest, stmtId, exceptions);
                    }
                } catch (Exception e) {
                    // A failure in any later fetch ends the loop and completes the queue's future
                    // exceptionally, so getAll fails instead of waiting.
                    resultQueue.markError(e);
                }
            });
        }
    }

    private void fetch(Query.ClientRequest req, long[] stmtId, ConcurrentLinkedQueue<Throwable> exceptions) {
        CountDownLatch finishLatch = new CountDownLatch(1);
        grpcQueryClient.query(req, this, stmtId, finishLatch, exceptions);
        try {
            // A timeout only logs a warning; fetch does not throw here and goes on to the error
            // check.
            if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("query cannot finish within 1 minutes");
            }
        } catch (InterruptedException ie) {
            logger.error("query was interrupted.");
            // Becomes an unchecked ClientGrpcException; on the executor path it reaches the catch
            // in startFirstFetch.
            throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
        }
        // Runs after the wait so that errors the client recorded during this fetch are seen.
        ExceptionHandler.handleExceptions(exceptions, "Client", "query");
    }

    public void putRecord(long requestId, Common.DataSetMsg result) {
        // Each row becomes one GraphRecord that shares the batch's header list and this result's
        // schemas; 3 rows add 3 records, and an empty batch adds none.
        List<String> headers = result.getHeaderList();
        for (Common.ArrayMsg row : result.getRowList()) {
            resultQueue.add(new GraphRecord(requestId, headers, row, vertex_schemas, edge_schemas));
        }
    }

    public boolean isFirstBatch() {
        return first_batch;
    }

    public void setFirstBatch(boolean first_batch) {
        this.first_batch = first_batch;
    }

    public VertexEdgeTypeMapper getVertexEdgeTypeMapper() {
        return vertexEdgeTypeMapper;
    }

    public boolean allItemsAvailable() {
        return readCompleted.isDone();
    }

    /**
     * Counts only records still queued; the count can grow while batches arrive and drops when
     * getAll drains.
     */
    public int getAvailableItemCount() {
        return resultQueue.size();
    }

    public void markCompleted() {
        // The empty summary map is ignored by ResultQueue.markComplete, which completes its future
        // with null.
        resultQueue.markComplete(new HashMap<>());
    }

    /**
     * Completes once every batch has arrived, with the records not yet taken.
     */
    public CompletableFuture<List<GraphRecord>> getAll() {
        // Each call drains whatever is still queued, so a second call returns an empty list; if
        // readCompleted failed, the returned future fails too and nothing is drained.
        return readCompleted.thenApplyAsync(unused -> {
            List<GraphRecord> list = new ArrayList<>();
            resultQueue.drainTo(list);
            return list;
        }, executor);
    }

    public List<GraphRecord> all() {
        // Blocks until every batch has arrived; a failed result surfaces as a CompletionException
        // from join.
        return getAll().join();
    }
}
