/*
 * Writes a schema for graph bad, whose tagged type has an int32 array property, and a data file
 * whose only row holds the unfinished array "[1,". ImportHelper.load must fail with an exception,
 * and the refused file, header included, must be written to _tmp_import_error/tagged_0_0.csv. That
 * folder is resolved against the working directory, not the temporary folder.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A pack the server refuses ends its insert worker; the import then fails to its caller (a class of
 * its own, since the tool's status latches are process-wide).
 */
class ImportHelperFailureTest {

    @Test
    void refusedPackFailsTheImportAndKeepsItsRows(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("schema"));
        Files.createDirectories(dir.resolve("data"));
        Files.writeString(dir.resolve("schema/schema.cql"), "CREATE GRAPH IF NOT EXISTS bad;\nUSE GRAPH bad;\n"
                + "CREATE VERTEX IF NOT EXISTS tagged (PRIMARY KEY id INT64, tags array(int32) NULL);\n");
        Files.writeString(dir.resolve("data/tagged_0_0.csv"), "id|tags\n1|[1,\n");
        // Deleted first, so a file left by an earlier run cannot make the check at the end pass.
        Path rejected = Path.of("_tmp_import_error", "tagged_0_0.csv");
        Files.deleteIfExists(rejected);

        StandInServer server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        try {
            PlatformImportConfig config = PlatformImportConfig.builder().setServerAddress(server.getAddress())
                    .setUserName(StandInGraphs.USER).setPassword(StandInGraphs.USER).setGraphName("bad")
                    .setDataFolder(dir.toString()).build();

            // Any Exception is accepted; the test pins down only that the load fails to its
            // caller.
            assertThrows(Exception.class, () -> ImportHelper.load(config));
            // The rejected file keeps the header line as well as the refused row, byte for byte.
            assertEquals("id|tags\n1|[1,\n", Files.readString(rejected));
        } finally {
            server.close();
        }
    }
}
