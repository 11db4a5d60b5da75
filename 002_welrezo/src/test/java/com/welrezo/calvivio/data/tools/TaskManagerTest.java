/*
 * Checks that an import task from TaskManager.createImportTask loads a '|'-separated person file
 * into a StandInServer graph and reports how it ended. One server and the "tasks" graph, with its
 * person vertex type, are created once and shared by both tests, so rows inserted by one test stay
 * in the graph for the other. runTask writes the CSV into the per-test temporary folder, opens a
 * driver and session, runs the task and polls it. Each test then checks getResult, getProgress,
 * the events the RecordingStatusReporter recorded and the rows now in the graph.
 */
package com.welrezo.calvivio.data.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.data.RecordingStatusReporter;
import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import task as the platform uses it: run it, then poll isFinished, getProgress and getResult.
 */
class TaskManagerTest {
    /**
     * Shared by every test: started in startServer and closed in stopServer.
     */
    private static StandInServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, and getAddress then reports the bound
        // address. The same USER value serves as user name and password, matching AuthTokens.basic
        // in runTask.
        server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        // The person primary key id is what the refused-row test collides with, by inserting id 11
        // before its file is loaded.
        StandInGraphs.run(server.getAddress(), "", "CREATE GRAPH tasks", "USE GRAPH tasks",
                "CREATE VERTEX person (PRIMARY KEY id INT64, firstName STRING NULL)");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /** Runs an import task for a person file and waits until it reports finished. */
    private Task runTask(String taskId, String csv, RecordingStatusReporter reporter) throws Exception {
        // The file is named after the task id, so each test gets its own data file and its own
        // error file.
        Path file = Files.writeString(dir.resolve(taskId + ".csv"), csv);
        // The batch size of 2 is smaller than the three data rows of the first test's file.
        LoadConfig loadConfig = LoadConfig.builder().setGraphName("tasks").setVertexType("person").setFilePath(file.toString())
                .setErrorFilePath(dir.resolve(taskId + "_error.csv").toString()).setBatchSize(2).build();
        // try-with-resources closes the session and then the driver once runTask returns, so the
        // polling has to stay inside this block while the task still uses the session.
        try (Driver driver = GraphDatabase.driver(server.getAddress(), AuthTokens.basic(StandInGraphs.USER, StandInGraphs.USER));
             Session session = driver.session("tasks")) {
            Task task = TaskManager.createImportTask(session, new CSVConfig(), loadConfig, taskId, reporter);
            task.run();
            // Polls at most 300 times, 100 ms apart, which gives the task about 30 seconds to
            // finish.
            for (int i = 0; i < 300 && !task.isFinished(); i++) {
                Thread.sleep(100);
            }
            // Fails the test if the task was still running when the polling budget ran out.
            assertTrue(task.isFinished());
            return task;
        }
    }

    @Test
    void taskLoadsTheFileAndEndsAtFullProgress() throws Exception {
        RecordingStatusReporter reporter = new RecordingStatusReporter();
        Task task = runTask("7", "id|firstName\n1|Ann\n2|Bob\n3|Cid\n", reporter);

        // A clean load must give a true result, progress of exactly 100, and exactly one start and
        // one finish event, both carrying the task id "7".
        assertTrue(task.getResult());
        assertEquals(100, task.getProgress());
        assertEquals(List.of("start 7", "finish 7"), reporter.events);
        // The filter n.id < 4 leaves out persons 10 and 11, which the other test inserts into the
        // same shared graph.
        assertEquals(List.of("1|Ann", "2|Bob", "3|Cid"),
                StandInGraphs.rows(server.getAddress(), "tasks", "match (n:person) where n.id < 4 return n.id, n.firstName"));
    }

    @Test
    void refusedRowEndsTheTaskWithoutResult() throws Exception {
        // Person 11 exists before the load, so the file's second row repeats an existing primary
        // key.
        StandInGraphs.run(server.getAddress(), "tasks", "INSERT (:person{id:11})");
        RecordingStatusReporter reporter = new RecordingStatusReporter();
        Task task = runTask("8", "id|firstName\n10|Dee\n11|Eve\n", reporter);

        // Only the last event is checked, so any events recorded before finishWithError are not
        // pinned down.
        assertFalse(task.getResult());
        assertEquals("finishWithError 8", reporter.events.get(reporter.events.size() - 1));
    }
}
