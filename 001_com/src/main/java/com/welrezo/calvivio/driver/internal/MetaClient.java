/*
 * Asks one server, over a given channel, for the cluster leader's address, and blocks until the
 * asynchronous gRPC call reports back or the wait runs out. InternalDriver opens one in
 * try-with-resources for each server it tries during leader lookup.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.exception.ClientGrpcException;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.internal.grpcutils.GrpcQueryClient;

import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MetaClient implements AutoCloseable {
    private GrpcQueryClient grpcQueryClient;

    public MetaClient(ManagedChannel channel) {
        // The per-call timeout comes from the default SessionConfig, not from any session's
        // settings.
        this.grpcQueryClient = new GrpcQueryClient(channel, SessionConfig.defaultConfig().getGrpcTimeoutInSeconds());
    }

    /**
     * getClusterLeader fills the list, counts down the latch and queues any errors. This method
     * waits for the latch, hands the queued errors to ExceptionHandler and returns the first
     * address.
     */
    public String getLeaderAddress() throws Exception {

        List<String> leaderAddress = new ArrayList<>();
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
        grpcQueryClient.getClusterLeader(leaderAddress, finishLatch, exceptions);

        try {
            // wait for finishing query or timeout (300 seconds)
            if (!finishLatch.await(300, TimeUnit.SECONDS)) {
                throw new ClientGrpcException("getClusterLeader cannot finish within 300 seconds");
            }

            ExceptionHandler.handleExceptions(exceptions, MetaClient.class.getSimpleName(), "getLeaderAddress");
        } catch (InterruptedException ie) {
            // Reached on thread interruption.
            throw new ClientGrpcException("getClusterLeader cannot finish within 300 seconds");
        }

        // A call that finished with no error but returned no address still fails here.
        if(leaderAddress.isEmpty()) {
            throw new ClientGrpcException("No Leader Found");
        }

        return leaderAddress.get(0);
    }

    /**
     * Has nothing to release, since the channel belongs to the driver.
     */
    @Override
    public void close() {
    }
}
