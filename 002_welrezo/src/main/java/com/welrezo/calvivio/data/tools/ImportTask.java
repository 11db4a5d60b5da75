/*
 * Runs one CSV load as a Task. It counts the file's data lines up front, then runs RecordsLoader
 * on a separate thread while callers poll the atomic flags. run reads loadConfig at once, so
 * session, csvConfig and loadConfig must be set first. The processed count is written only after
 * the loader returns, so progress reads 0 and then jumps to 100.
 */
package com.welrezo.calvivio.data.tools;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.utils.RecordsLoader;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.loader.audit.StatusReporter;
import com.welrezo.loader.common.exception.LoadException;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ImportTask implements Task {

    private static final Logger logger = LoggerFactory.getLogger(ImportTask.class);
    Session session;
    CSVConfig csvConfig;
    LoadConfig loadConfig;
    /**
     * Data-line total used as the progress denominator. The header is excluded when skipCSVHeader
     * is set, and the value stays 0 if counting fails.
     */
    private long numOfFileLines = 0;
    private AtomicInteger numOfLinesProcessed = new AtomicInteger(0);
    private AtomicInteger progressPercentage = new AtomicInteger(0);
    CountDownLatch countDownLatch = new CountDownLatch(1);
    Thread fileProcessTask;

    public ImportTask(String taskId, StatusReporter<String, String> statusReporter) {
        this.result = new AtomicBoolean(false);
        this.taskId = taskId;
        this.statusReporter = statusReporter;
    }

    private AtomicBoolean isTaskComplete = new AtomicBoolean(false);
    private AtomicBoolean result;
    private String taskId;

    private StatusReporter<String, String> statusReporter;

    /**
     * Counts the file's lines, then loads it on fileProcessTask and returns; the task is finished
     * when that thread ends, with a result of true only if the loader returned without error.
     */
    @Override
    public void run() {
        updateFileLineNumbers();
        fileProcessTask = new Thread(() -> {
            try {
                new RecordsLoader(taskId, session, loadConfig, csvConfig, statusReporter).run();
                numOfLinesProcessed.set((int) numOfFileLines);
                result.set(true);
            } catch (Exception e) {
                logger.error(String.format("Task %s failed: %s", taskId, e.getMessage()));
                if (statusReporter != null)
                    statusReporter.reportFinishWithError(taskId, new LoadException(e.getMessage()));
            } finally {
                isTaskComplete.set(true);
                // Done in finally, so the latch opens and isFinished turns true whether the loader
                // succeeded or threw.
                countDownLatch.countDown();
            }
        }, "importTask-" + taskId);
        fileProcessTask.start();
    }

    @Override
    public boolean isFinished() {
        return this.isTaskComplete.get();
    }

    @Override
    public int getProgress() {
        // Example: 0 of 1000 lines gives 0, and after success 1000 of 1000 gives 100. If the count
        // is 0, the division yields NaN, which the int cast turns into 0.
        double progress = this.numOfLinesProcessed.get() * 100.0 / this.numOfFileLines;
        this.progressPercentage.set((int) progress);
        return this.progressPercentage.get();
    }

    @Override
    public boolean getResult() {
        return result.get();
    }

    private void updateFileLineNumbers() {
        try (LineNumberReader lineNumberReader = new LineNumberReader(
                new FileReader(this.loadConfig.getFilePath()));) {
            // Skipping to the end counts line terminators. A three-line file ending in a newline
            // gives 3, or 2 once the header is removed.
            lineNumberReader.skip(Long.MAX_VALUE);
            this.numOfFileLines = lineNumberReader.getLineNumber();
            if (this.loadConfig.isSkipCSVHeader()) {
                this.numOfFileLines -= 1;
            }
        } catch (IOException e) {
            // Only the stack trace is printed; numOfFileLines stays 0 and run still starts the
            // loader thread.
            e.printStackTrace();
        }
    }
}
