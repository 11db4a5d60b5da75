/*
 * Builds a folder in the shape DemoImport loads, with schema/schema.cql for graph snb and two
 * comma-separated data files, and runs ImportHelper.load against a fresh StandInServer. It then
 * checks the loaded vertices and temporal edges by query, checks that the short row landed in
 * _tmp_import_error/person_0_0.csv under the working directory, and checks that no file under the
 * temporary folder is still open. The server is closed in finally, after the assertions, since
 * they query it.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrezo.calvivio.data.OpenFiles;
import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A platform import of a folder as DemoImport loads it (schema/schema.cql and data/*.csv), here
 * ','-separated, whose files are closed once read. The tool's status latches are process-wide, so
 * one import per test class.
 */
class ImportHelperTest {

    @Test
    void folderWithItsSchemaIsLoadedAndRejectedRowsAreKept(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("schema"));
        Files.createDirectories(dir.resolve("data"));
        // The trailing empty string makes the joined schema end with a newline after its last
        // statement.
        Files.writeString(dir.resolve("schema/schema.cql"), String.join("\n", "CREATE GRAPH IF NOT EXISTS snb;", "USE GRAPH snb;",
                "CREATE VERTEX IF NOT EXISTS person (PRIMARY KEY id INT64, firstName STRING NULL, birthday DATE NULL);",
                "CREATE TEMPORAL EDGE IF NOT EXISTS knows (creationDate STRING NULL, FROM person TO person);", ""));
        // "5,Few" has two fields for three columns and is expected to be rejected; "Car,men" is
        // quoted because it holds the separator; 1129 has an empty birthday.
        Files.writeString(dir.resolve("data/person_0_0.csv"), "id,firstName,birthday\n933,Mahinda,1989-12-03\n1129,\"Car,men\",\n5,Few\n");
        // Both end columns are named person.id because source and target have the same type; _ts
        // is the last column and carries each edge's timestamp.
        Files.writeString(dir.resolve("data/person_knows_person_0_0.csv"),
                "person.id,person.id,creationDate,_ts\n933,1129,2010-03-13,1268465841718\n1129,933,,1270182047000\n");
        // Deleted first, so a stale file from an earlier run cannot satisfy the check on rejected
        // rows.
        Path rejected = Path.of("_tmp_import_error", "person_0_0.csv");
        Files.deleteIfExists(rejected);

        StandInServer server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        try {
            // setSplitChar(',') is needed because these files use commas, not the '|' the other
            // tests use.
            ImportHelper.load(PlatformImportConfig.builder().setServerAddress(server.getAddress()).setUserName(StandInGraphs.USER)
                    .setPassword(StandInGraphs.USER).setGraphName("snb").setDataFolder(dir.toString()).setSplitChar(',').build());

            // Person 5 is absent, and the empty birthday of 1129 comes back as an empty field.
            assertEquals(List.of("1129|Car,men|", "933|Mahinda|1989-12-03"),
                    StandInGraphs.rows(server.getAddress(), "snb", "match (n:person) return n.id, n.firstName, n.birthday"));
            assertEquals(List.of("1129|933||1270182047000", "933|1129|2010-03-13|1268465841718"), StandInGraphs.rows(server.getAddress(),
                    "snb", "match (a:person)-[e:knows]->(b:person) return a.id, b.id, e.creationDate, temporal(e) temporal all"));
            // The rejected file holds the header followed by only the refused row.
            assertEquals("id,firstName,birthday\n5,Few\n", Files.readString(rejected));
            // An empty list means that every file under the temporary folder was closed after the
            // load.
            assertEquals(List.of(), OpenFiles.in(dir));
        } finally {
            server.close();
        }
    }
}
