/*
 * StatusReporter that only writes task events to an SLF4J logger. Start, status changes and finish
 * are logged at info level, errors at error level, and a finish with error is also logged at info
 * level.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.loader.audit.StatusReporter;
import com.welrezo.loader.common.exception.LoadException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoStatusReporter implements StatusReporter {
    private static final Logger logger = LoggerFactory.getLogger(DemoStatusReporter.class);

    @Override
    public void updateStatus(Object taskId, Object newStatus, LoadException exception) {
        // The %s conversion prints a null exception as null.
        logger.info(String.format("taskId: %s, newStatus: %s, exception: %s", taskId, newStatus, exception));
    }

    @Override
    public void reportStart(Object taskId) {
        // Each message is built with String.format before the call, so formatting happens even
        // when the level is disabled.
        logger.info(String.format("Task %s started......", taskId));
    }

    @Override
    public void reportError(Object taskId, LoadException exception) {
        logger.error(String.format("Task %s, exception %s", taskId, exception));
    }

    @Override
    public void reportFinish(Object taskId) {
        logger.info(String.format("Task %s finished", taskId));
    }

    @Override
    public void dumpError(Object taskId, int lineIndex, String originalData, String errorMessage) {

    }

    @Override
    public void reportFinishWithError(String taskId, LoadException exception) {
        logger.info(String.format("Task %s finished with exception %s", taskId, exception));
    }
}
