/*
 * Contract for runnable work that reports completion, percentage progress and a boolean result.
 */
package com.welrezo.calvivio.data.tools;

public interface Task extends Runnable{
    boolean isFinished();
    int getProgress();

    boolean getResult();
}
