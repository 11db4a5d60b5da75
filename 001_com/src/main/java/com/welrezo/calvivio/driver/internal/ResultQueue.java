package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.GraphRecord;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/**
 * Records of one result, filled by the gRPC thread and drained by readers. A reader waiting in
 * await is served as soon as records arrive, or with an empty list once reading is complete, or
 * with the error once reading failed and the queue is drained.
 */
public class ResultQueue {
    /**
     * Guarded by this object's monitor, like waiters and error; every method touching them is
     * synchronized.
     */
    private final Queue<GraphRecord> records = new ArrayDeque<>();
    private final Queue<Waiter> waiters = new ArrayDeque<>();
    private final CompletableFuture<Void> readComplete = new CompletableFuture<>();
    /**
     * Set only by markError; even after it is set, queued records are handed out before the error.
     */
    private Throwable error;

    private static class Waiter {
        /**
         * Upper bound on the records handed to this waiter; it may receive fewer.
         */
        final int items;
        final CompletableFuture<List<GraphRecord>> future = new CompletableFuture<>();

        Waiter(int items) {
            this.items = items;
        }
    }

    /**
     * Completes normally on markComplete or exceptionally on markError, whichever comes first.
     */
    public CompletableFuture<Void> getReadComplete() {
        return readComplete;
    }

    public synchronized void add(GraphRecord record) {
        records.add(record);
        serveWaiters();
    }

    public synchronized int size() {
        return records.size();
    }

    /**
     * Completes with up to items records, or with an empty list once reading is complete and the
     * queue is drained.
     */
    public synchronized CompletableFuture<List<GraphRecord>> await(int items) {
        // A waiter asking for zero or fewer items gets an empty list as soon as any record is
        // queued or reading ends.
        Waiter waiter = new Waiter(items);
        waiters.add(waiter);
        serveWaiters();
        return waiter.future;
    }

    /**
     * Bypasses waiters: records taken here are no longer available to pending await calls.
     */
    public synchronized void drainTo(List<GraphRecord> list) {
        list.addAll(records);
        records.clear();
    }

    public synchronized void markComplete(Map<String, Object> summary) {
        // Has no effect after markError, since the future keeps its first outcome.
        readComplete.complete(null);
        serveWaiters();
    }

    public synchronized void markError(Throwable error) {
        // Stored before completing readComplete so serveWaiters can tell a failed read from a
        // finished one.
        this.error = error;
        readComplete.completeExceptionally(error);
        serveWaiters();
    }

    private void serveWaiters() {
        // Serves waiters in arrival order and stops once the queue is empty while reading is still
        // open.
        while (!waiters.isEmpty() && (!records.isEmpty() || readComplete.isDone())) {
            Waiter waiter = waiters.poll();
            // Remaining records go out first; the error reaches only waiters that find the queue
            // empty.
            if (records.isEmpty() && error != null) {
                waiter.future.completeExceptionally(error);
                continue;
            }
            List<GraphRecord> taken = new ArrayList<>();
            // Takes at most items records, e.g. with 5 queued and items 3, 2 are left for the next
            // waiter.
            while (taken.size() < waiter.items && !records.isEmpty()) {
                taken.add(records.poll());
            }
            // Completing inside the lock runs the future's non-async dependents on this thread
            // while the monitor is held.
            waiter.future.complete(taken);
        }
    }

    @Override
    public synchronized String toString() {
        return "ResultQueue{records: " + records.size() + ", waiters: " + waiters.size()
                + ", readComplete: " + readComplete.isDone() + "}";
    }
}
