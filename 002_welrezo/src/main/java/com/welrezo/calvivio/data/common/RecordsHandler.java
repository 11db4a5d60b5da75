/*
 * Regroups single CSV records into lists of at most batchSize and republishes them through a
 * SubmissionPublisher, linking a record-level publisher to batch subscribers. One record is
 * requested at a time and queued. A batch is submitted once more than batchSize records are
 * waiting. onComplete drains what is left in batches and closes the publisher, and onError closes
 * it exceptionally.
 */
package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.data.config.ImportExportConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Flow;
import java.util.concurrent.SubmissionPublisher;
import java.util.concurrent.atomic.AtomicLong;

public class RecordsHandler implements Flow.Subscriber<CSVRecord>{

    private final SubmissionPublisher publisher;

    private Flow.Subscription subscription;

    private final int batchSize;

    /**
     * Counts every record received.
     */
    private final AtomicLong atomicLong = new AtomicLong();

    private ConcurrentLinkedQueue<CSVRecord> csvRecordsQueue = new ConcurrentLinkedQueue<>();

    private ImportExportConfig importExportConfig;

    public RecordsHandler(ImportExportConfig importExportConfig) {
        this.importExportConfig = importExportConfig;
        publisher = new SubmissionPublisher<ArrayList<CSVRecord>>();
        batchSize = this.importExportConfig.getBatchSize();
    }

    /**
     * This constructor leaves importExportConfig null.
     */
    public RecordsHandler(int batchSize) {
        publisher = new SubmissionPublisher<ArrayList<CSVRecord>>();
        this.batchSize = batchSize;
    }

    public Flow.Publisher asPublisher() {
        return publisher;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        this.subscription.request(1);
    }

    @Override
    public synchronized void onNext(CSVRecord item) {
        csvRecordsQueue.add(item);
        atomicLong.addAndGet(1);

        // Strictly greater: with batchSize 3, the fourth record sends records 1 to 3 and leaves
        // record 4 queued; submit blocks while the subscriber's buffer is full.
        if (csvRecordsQueue.size() > batchSize) {
            ArrayList<CSVRecord> recordsToSend = new ArrayList<>();
            for (int i = 0; i < batchSize && !csvRecordsQueue.isEmpty(); i++) {
                recordsToSend.add(csvRecordsQueue.poll());
            }

            publisher.submit(recordsToSend);
        }
        this.subscription.request(1);
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        publisher.closeExceptionally(throwable);
    }

    @Override
    public void onComplete() {
        // Leftover records go out in lists of at most batchSize; close then signals completion
        // after the items already submitted.
        while (!csvRecordsQueue.isEmpty()) {
            ArrayList<CSVRecord> recordsToSend = new ArrayList<>();
            for (int i = 0; i < batchSize && !csvRecordsQueue.isEmpty(); i++) {
                recordsToSend.add(csvRecordsQueue.poll());
            }
            publisher.submit(recordsToSend);
        }
        publisher.close();
    }
}
