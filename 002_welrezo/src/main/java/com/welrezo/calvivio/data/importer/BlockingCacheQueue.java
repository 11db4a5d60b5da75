package com.welrezo.calvivio.data.importer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bounded hand-off between file readers and loaders. add blocks once 200 packs are queued, and
 * remove blocks until data arrives or markFinished() is called.
 */
public class BlockingCacheQueue<T> {

    int QUEUE_MAX_SIZE = 200;
    int QUEUE_MIN_SIZE = 100;
    Queue<T> queue = new ConcurrentLinkedQueue<>();
    private boolean isEmpty = true;

    private boolean isTerminate = false;

    public synchronized void add(T onePack) {
        while (queue.size() >= QUEUE_MAX_SIZE) {
            try {
                // Interrupts are swallowed and the thread goes back to waiting.
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        queue.add(onePack);
        isEmpty = false;
        notify();
    }

    public synchronized T remove() {
        while (isEmpty && !isTerminate) { //wait for the queue is not empty.
            try {
                wait(); // wait for the notification from producer;
            } catch (InterruptedException ignored) {
            }
        }
        if (queue.size() == 1) //the last element is about to be taken, so mark the queue as empty.
            isEmpty = true;
        // Once markFinished() has been called and the queue is drained, remove returns null to
        // mark end of input.
        if (queue.isEmpty() && isTerminate) { // if queue is empty and terminate is true, we return a null to the consumer to stop poling more data.
            return null;
        }
        if (queue.size() < QUEUE_MIN_SIZE) {// if the queue is smaller, wake up all threads waiting for notifications
            notifyAll();
        }
        return queue.remove();
    }

    public synchronized void markFinished() {
        isTerminate = true;
        notifyAll();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }


}
