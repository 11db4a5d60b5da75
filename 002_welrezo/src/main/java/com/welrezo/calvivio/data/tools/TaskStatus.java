/*
 * Read-only view of a task's progress percentage, its completion and its success.
 */
package com.welrezo.calvivio.data.tools;

public interface TaskStatus {
    int getProgressPercentage();

    boolean isFinished();

    boolean isSucceeded();
}
