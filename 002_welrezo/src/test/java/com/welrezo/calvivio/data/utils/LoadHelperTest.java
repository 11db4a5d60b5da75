/*
 * Runs two LoadHelper.load calls one after the other against graph test2 on a StandInServer,
 * sharing one ServerConfig and one RecordingStatusReporter. The first loads person vertices from
 * three of the file's four columns, and the second loads temporal knows edges with columns 0 and 1
 * as ends and column 2 as creationDate. The two knows rows join the same pair of persons and
 * differ only in their timestamp, and both must be kept, matching Graphs.EdgeKey, where ts is part
 * of an edge's identity. The test then checks the graph's rows, the reporter's event order and
 * that no file is left open.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrezo.calvivio.data.OpenFiles;
import com.welrezo.calvivio.data.RecordingStatusReporter;
import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Single-file loads with a status reporter, configured as DemoLoadVertex and DemoLoadRankableEdge
 * configure them: chosen columns, and a temporal edge whose last column is its timestamp. Each file
 * is closed once loaded.
 */
class LoadHelperTest {

    @Test
    void chosenColumnsAreLoadedAndEachTaskReportsStartAndFinish(@TempDir Path dir) throws Exception {
        // setSkipCSVHeader(true) on the load drops this header line, so only the two data rows are
        // loaded.
        Path persons = Files.writeString(dir.resolve("person_0_0.csv"),
                "id|firstName|lastName|gender\n933|Mahinda|Perera|male\n1129|Carmen|Lepland|female\n");
        Path knows = Files.writeString(dir.resolve("person_knows_person_0_0_rankable.csv"),
                "Person.id|Person.id|creationDate|_ts\n933|1129|2010-03-13|1268465841718\n933|1129|2011-03-13|1300001841718\n");
        RecordingStatusReporter reporter = new RecordingStatusReporter();

        StandInServer server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        try {
            StandInGraphs.run(server.getAddress(), "", "CREATE GRAPH test2", "USE GRAPH test2",
                    "CREATE VERTEX person (PRIMARY KEY id INT64, firstName STRING NULL, lastName STRING NULL, gender STRING NULL)",
                    "CREATE TEMPORAL EDGE knows (creationDate STRING NULL, FROM person TO person)");
            // This is the data tool's ServerConfig, filled through setters, not the API's
            // singleton.
            ServerConfig serverConfig = new ServerConfig();
            serverConfig.setServerAddress(server.getAddress());
            serverConfig.setUserName(StandInGraphs.USER);
            serverConfig.setPassword(StandInGraphs.USER);

            // Only id, firstName and lastName are mapped to columns 0 to 2; with
            // setStopWhenFailed(false) a failed row does not stop the load.
            LoadHelper.load("10001", serverConfig, LoadConfig.builder().setGraphName("test2").setLoadVertexType().setVertexType("person")
                    .setFilePath(persons.toString()).setStopWhenFailed(false).setSkipCSVHeader(true)
                    .addPropertyToCSVColumnMap("id", 0).addPropertyToCSVColumnMap("firstName", 1).addPropertyToCSVColumnMap("lastName", 2)
                    .setBatchSize(100).build(), new CSVConfig(), reporter);
            // setTsColumnIdx(-1) is the edge setting that, per the class comment, takes the
            // timestamp from the last column, _ts here.
            LoadHelper.load("10002", serverConfig, LoadConfig.builder().setLoadEdgeType().setGraphName("test2").setSrcVertexType("person")
                    .setSrcVertexColumnIdx(0).setDstVertexType("person").setDstVertexColumnIdx(1).setEdgeType("knows").setTsColumnIdx(-1)
                    .setFilePath(knows.toString()).setStopWhenFailed(false).setSkipCSVHeader(true)
                    .addPropertyToCSVColumnMap("creationDate", 2).setBatchSize(100).build(), new CSVConfig(), reporter);

            // Gender sits in column 3, which was never mapped, so it comes back empty for both
            // persons.
            assertEquals(List.of("1129|Carmen|Lepland|", "933|Mahinda|Perera|"), StandInGraphs.rows(server.getAddress(), "test2",
                    "match (n:person) return n.id, n.firstName, n.lastName, n.gender"));
            // Both edges between 933 and 1129 are present, one per timestamp.
            assertEquals(List.of("933|1129|2010-03-13|1268465841718", "933|1129|2011-03-13|1300001841718"), StandInGraphs.rows(
                    server.getAddress(), "test2",
                    "match (a:person)-[e:knows]->(b:person) return a.id, b.id, e.creationDate, temporal(e) temporal all"));
            // The order shows each task reported its start and finish before the next task began.
            assertEquals(List.of("start 10001", "finish 10001", "start 10002", "finish 10002"), reporter.events);
            // An empty list means that both loaded files were closed.
            assertEquals(List.of(), OpenFiles.in(dir));
        } finally {
            server.close();
        }
    }
}
