/*
 * Tracks the import's vertex and edge phases through one process-wide instance. Worker code flips
 * volatile flags as CSV processing, Cypher generation and Cypher execution finish, and other
 * threads poll the is* getters. Finishing a Cypher run also opens a one-shot latch, so a
 * waitUntil* caller blocks until the matching mark*RunComplete call. updateImportStatus turns a
 * progress object into JSON and hands it to ErrorLogHandler to overwrite the status file.
 */
package com.welrezo.calvivio.data.status;

import com.alibaba.fastjson2.JSONObject;
import com.welrezo.calvivio.data.common.ImportProgressStatus;
import com.welrezo.calvivio.data.importer.ErrorLogHandler;

import java.util.concurrent.CountDownLatch;

/**
 * 监控任务的运行状态
 *
 */
@SuppressWarnings("WeakerAccess")
public class StatusMonitor {

    /**
     * Name of the file that every updateImportStatus call overwrites in full with the latest
     * progress JSON.
     */
    static String STATUS_LOG_FILE_NAME = "status.json";

    /**
     * 顶点/边 CSV 处理是否完成
     */
    private volatile boolean vertexCSVProcessComplete = false;
    private volatile boolean edgeCSVProcessComplete = false;

    /**
     * 顶点/边 Cypher 生成是否完成
     */
    private volatile boolean vertexCypherGenerationComplete = false;
    private volatile boolean edgeCypherGenerationComplete = false;

    /**
     * 顶点/边 Cypher 执行完毕后置为 true
     */
    private volatile boolean vertexHandleStopped = false;
    private volatile boolean edgeHandleStopped = false;

    /**
     * 重试次数是否已用尽
     */
    private volatile boolean retryExhausted = false;

    /**
     * 顶点/边 Cypher 执行完毕时 countDown，供等待方解除阻塞
     */
    private final CountDownLatch vertexCypherRunComplete = new CountDownLatch(1);
    /**
     * Each latch starts at 1, so one countDown opens it for good: later waits return at once, and
     * further countDown calls change nothing.
     */
    private final CountDownLatch edgeCypherRunComplete = new CountDownLatch(1);

    private StatusMonitor() {
    }

    /**
     * The holder class is initialised on the first call, so the JVM's class-initialisation rules
     * create exactly one instance even when threads race here.
     */
    public static StatusMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final StatusMonitor instance = new StatusMonitor();
    }

    public void markVertexCSVProcessComplete() {
        this.vertexCSVProcessComplete = true;
    }

    public void markEdgeCSVProcessComplete() {
        this.edgeCSVProcessComplete = true;
    }

    public void markVertexCypherGenerationComplete() {
        this.vertexCypherGenerationComplete = true;
    }

    public void markEdgeCypherGenerationComplete() {
        this.edgeCypherGenerationComplete = true;
    }

    public void markVertexCypherRunComplete() {
        // The flag is set before countDown, so a thread released from
        // waitUntilVertexCypherRunComplete already sees isVertexHandleStopped as true.
        this.vertexHandleStopped = true;
        this.vertexCypherRunComplete.countDown();
    }

    /**
     * 阻塞当前线程，直到顶点 Cypher 执行完毕；被中断时直接返回
     */
    public void waitUntilVertexCypherRunComplete() {
        try {
            this.vertexCypherRunComplete.await();
        } catch (InterruptedException ignored) {
        }
    }

    public void markEdgeCypherRunComplete() {
        this.edgeHandleStopped = true;
        this.edgeCypherRunComplete.countDown();
    }

    /**
     * 阻塞当前线程，直到边 Cypher 执行完毕；被中断时直接返回
     */
    public void waitUntilEdgeCypherRunComplete() {
        try {
            this.edgeCypherRunComplete.await();
        } catch (InterruptedException ignored) {
        }
    }

    public synchronized void setRetryExhausted() {
        this.retryExhausted = true;
    }

    public void updateImportStatus(ImportProgressStatus importProgressStatus) {
        ErrorLogHandler errorLogHandler = ErrorLogHandler.getInstance();
        // Bean properties of the status object become JSON fields, and the whole text replaces the
        // file's previous contents.
        JSONObject jsonObject = JSONObject.from(importProgressStatus);
        errorLogHandler.overwriteStatus(STATUS_LOG_FILE_NAME, jsonObject.toString());
    }

    public boolean isVertexCSVProcessComplete() {
        return vertexCSVProcessComplete;
    }

    public boolean isEdgeCSVProcessComplete() {
        return edgeCSVProcessComplete;
    }

    public boolean isVertexCypherGenerationComplete() {
        return vertexCypherGenerationComplete;
    }

    public boolean isEdgeCypherGenerationComplete() {
        return edgeCypherGenerationComplete;
    }

    public boolean isVertexHandleStopped() {
        return vertexHandleStopped;
    }

    public boolean isEdgeHandleStopped() {
        return edgeHandleStopped;
    }

    public boolean isRetryExhausted() {
        return retryExhausted;
    }

    /**
     * Exposes the raw latch so callers can await with a timeout or check getCount instead of
     * blocking forever.
     */
    public CountDownLatch getVertexCypherRunComplete() {
        return vertexCypherRunComplete;
    }
}
