package com.calvivio.client.util;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records of one result, filled by the gRPC thread and drained by readers once readComplete is
 * done. An error completes readComplete exceptionally.
 */
public class ResultQueue {
    private final LinkedBlockingQueue<GraphRecord> records;
    private final CompletableFuture<Void> readComplete;

    public ResultQueue(LinkedBlockingQueue<GraphRecord> records, CompletableFuture<Void> readComplete) {
        this.records = records;
        this.readComplete = readComplete;
    }

    public CompletableFuture<Void> getReadComplete() {
        return readComplete;
    }

    /**
     * Called from the gRPC thread. LinkedBlockingQueue.add throws IllegalStateException if a
     * capacity-bounded queue is full.
     */
    public void add(GraphRecord record) {
        records.add(record);
    }

    public int size() {
        return records.size();
    }

    /**
     * Moves only the records present now; records added afterwards stay queued.
     */
    public void drainTo(Collection<GraphRecord> collection) {
        records.drainTo(collection);
    }

    /**
     * Only the first completion counts, so a later markError has no effect.
     */
    public void markComplete(Map<String, Object> summary) {
        readComplete.complete(null);
    }

    public void markError(Throwable error) {
        readComplete.completeExceptionally(error);
    }
}
