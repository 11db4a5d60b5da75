/*
 * Records each StatusReporter callback as an "event taskId" string, in call order, so tests can
 * compare the sequence of a load. The exception, line index, original data and message are all
 * dropped.
 */
package com.welrezo.calvivio.data;

import com.welrezo.loader.audit.StatusReporter;
import com.welrezo.loader.common.exception.LoadException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what a load reports, one "event taskId" entry per call.
 */
public class RecordingStatusReporter implements StatusReporter<String, String> {
    /**
     * CopyOnWriteArrayList allows adds and iteration from several threads without outside locking.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void updateStatus(String taskId, String newStatus, LoadException exception) {
        events.add("status " + taskId);
    }

    @Override
    public void reportStart(String taskId) {
        events.add("start " + taskId);
    }

    @Override
    public void reportError(String taskId, LoadException exception) {
        events.add("error " + taskId);
    }

    @Override
    public void reportFinish(String taskId) {
        events.add("finish " + taskId);
    }

    @Override
    public void dumpError(String taskId, int lineIndex, String originalData, String errorMessage) {
        events.add("dump " + taskId);
    }

    @Override
    public void reportFinishWithError(String taskId, LoadException exception) {
        events.add("finishWithError " + taskId);
    }
}
