/*
 * Asks one server, over a given channel, for the cluster leader's address, waiting up to an hour
 * for the asynchronous gRPC call to report back. InternalDriver creates one for each server it
 * tries, passing its pool and auth token.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.AuthToken;
import com.welrezo.calvivio.driver.exception.ClientGrpcException;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.internal.grpcutils.GrpcQueryClient;

import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MetaClient implements AutoCloseable {
    private ThreadPoolExecutor executor;
    private AuthToken authToken;
    private GrpcQueryClient grpcQueryClient;
    long sessionId;

    public MetaClient(ThreadPoolExecutor executor, ManagedChannel channel, AuthToken authToken) {
        this.executor = executor;
        // The call timeout is fixed at 3600 seconds and does not depend on any session config.
        this.grpcQueryClient = new GrpcQueryClient(channel, 3600);
        this.authToken = authToken;
    }

    /**
     * getClusterLeader fills the list, counts down the latch and queues errors. After the wait,
     * queued errors go to ExceptionHandler, and then the first address is returned.
     */
    public String getLeaderAddress() throws Exception {
        List<String> leaderAddress = new ArrayList<>();
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
        grpcQueryClient.getClusterLeader(leaderAddress, finishLatch, exceptions);
        try {
            if (!finishLatch.await(3600, TimeUnit.SECONDS)) {
                throw new ClientGrpcException("getClusterLeader cannot finish within 3600 seconds");
            }
            ExceptionHandler.handleExceptions(exceptions, "MetaClient", "getLeaderAddress");
        } catch (InterruptedException ie) {
            // An interrupted wait is reported with the same message as a timeout.
            throw new ClientGrpcException("getClusterLeader cannot finish within 3600 seconds");
        }
        // A call that ended without an error but returned no address is still a failure.
        if (leaderAddress.isEmpty()) {
            throw new ClientGrpcException("No Leader Found");
        }
        return leaderAddress.get(0);
    }

    @Override
    public void close() {
        // nothing to release
    }
}
