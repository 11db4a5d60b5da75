// Stand-in for the loader platform's API, which can't be had here: the interface through which the
// platform follows the import tool's load tasks.
package com.welrezo.loader.audit;

import com.welrezo.loader.common.exception.LoadException;

/**
 * The platform hands the import tool an implementation of this interface to follow a load task. Only
 * the members the tool calls or implements are declared.
 */
public interface StatusReporter<T, S> {
    void updateStatus(T taskId, S newStatus, LoadException exception);

    void reportStart(T taskId);

    void reportError(T taskId, LoadException exception);

    void reportFinish(T taskId);

    void dumpError(T taskId, int lineIndex, String originalData, String errorMessage);

    void reportFinishWithError(String taskId, LoadException exception);
}
