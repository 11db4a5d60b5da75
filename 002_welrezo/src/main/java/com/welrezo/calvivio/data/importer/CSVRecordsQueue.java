/*
 * Bounded hand-off queue of record lists between producer and consumer threads, guarded by this
 * object's monitor. add waits while 200 lists are held, and remove waits until a list arrives or
 * terminate is called. After terminate, remove still hands out the remaining lists, then returns
 * null. An interrupt does not end a wait, because the loop checks its condition again.
 */
package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.common.CSVRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CSVRecordsQueue {

    int QUEUE_MAX_SIZE = 200;
    int QUEUE_MIN_SIZE = 100;
    Queue<List<CSVRecord>> queue = new LinkedList<>();
    private boolean isEmpty = true;

    private boolean isTerminate = false;

    public synchronized void add(List<CSVRecord> onePack) {
        while (queue.size() == QUEUE_MAX_SIZE) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        queue.add(onePack);
        isEmpty = false;
        notify();
    }

    public synchronized List<CSVRecord> remove() {
        while (isEmpty && !isTerminate) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        if (queue.size() == 1)
            isEmpty = true;
        if(queue.isEmpty() && isTerminate) {
            return null;
        }
        // Dropping below 100 lists wakes every waiter, including producers held at the limit.
        if(queue.size() < QUEUE_MIN_SIZE) {
            notifyAll();
        }
        return queue.remove();
    }

    public synchronized void terminate() {
        isTerminate = true;
        notifyAll();
    }
}
