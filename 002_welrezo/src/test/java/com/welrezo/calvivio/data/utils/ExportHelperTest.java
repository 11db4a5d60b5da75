/*
 * Builds graph g1 on a StandInServer with two vertex types and a temporal edge, exports it with
 * ExportHelper.export into a temporary folder, and compares the written files line by line. The
 * server is closed in finally before any assertion runs, so the checks read only what is on disk.
 * The expected layout is schema/schema.cql with IF NOT EXISTS statements, and one '|'-separated
 * CSV per type under data, named type_0_0.csv for vertices and src_edge_dst_0_0.csv for edges.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A platform export, as DemoExport runs it, into the layout the platform import reads.
 */
class ExportHelperTest {

    @Test
    void graphIsWrittenAsSchemaAndOneFilePerType(@TempDir Path dir) throws Exception {
        // This test starts its own server and closes it right after the export.
        StandInServer server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        try {
            // The data covers the awkward cases: firstName "Car|men" holds the separator, person
            // 1129 has no friends array, and the second livesIn edge has no rent.
            StandInGraphs.run(server.getAddress(), "", "CREATE GRAPH g1", "USE GRAPH g1",
                    "CREATE VERTEX person (PRIMARY KEY id INT64, firstName STRING NULL, friends array(int64) NULL)",
                    "CREATE VERTEX city (PRIMARY KEY name STRING(20))",
                    "CREATE TEMPORAL EDGE livesIn (rent INT32 NULL, FROM person TO city)",
                    "INSERT (:person{id:933,firstName:\"Mahinda\",friends:[1129]}),(:person{id:1129,firstName:\"Car|men\"}),(:city{name:\"Rome\"})",
                    "INSERT (:person{id:933})-[:livesIn{rent:500,_ts:1700000000000}]->(:city{name:\"Rome\"}),"
                            + "(:person{id:1129})-[:livesIn{_ts:1700000000001}]->(:city{name:\"Rome\"})");

            // Server address, user name, password, graph name and output folder are all the export
            // needs here.
            ExportHelper.export(PlatformExportConfig.builder().setServerAddress(server.getAddress()).setUserName(StandInGraphs.USER)
                    .setPassword(StandInGraphs.USER).setGraphName("g1").setDataFolder(dir.toString()).build());
        } finally {
            server.close();
        }

        // The graph line gains the defaults PARTITION_NUM=1, an empty comment, utf8 and utf8_bin,
        // and every property gains COMMENT "", although the create statements set none of them.
        assertEquals(List.of("CREATE GRAPH IF NOT EXISTS g1(PARTITION_NUM=1) COMMENT = \"\" CHARSET = utf8 COLLATION = utf8_bin;",
                "USE GRAPH g1;",
                "CREATE VERTEX IF NOT EXISTS person (PRIMARY KEY id INT64 COMMENT \"\", firstName STRING NULL COMMENT \"\", "
                        + "friends array(int64) NULL COMMENT \"\");",
                "CREATE VERTEX IF NOT EXISTS city (PRIMARY KEY name STRING(20) COMMENT \"\");",
                "CREATE TEMPORAL EDGE IF NOT EXISTS livesIn (rent INT32 NULL COMMENT \"\", FROM person TO city);"),
                Files.readAllLines(dir.resolve("schema/schema.cql")));
        // The header lists the property names in schema order; the array is written as [1129], the
        // value holding '|' is quoted, and the missing friends value leaves an empty last field.
        assertEquals(List.of("id|firstName|friends", "933|Mahinda|[1129]", "1129|\"Car|men\"|"), Files.readAllLines(dir.resolve("data/person_0_0.csv")));
        assertEquals(List.of("name", "Rome"), Files.readAllLines(dir.resolve("data/city_0_0.csv")));
        // Edge columns are source and target keys named type.property, then the edge properties,
        // then _ts; the missing rent becomes an empty field.
        assertEquals(List.of("person.id|city.name|rent|_ts", "933|Rome|500|1700000000000", "1129|Rome||1700000000001"),
                Files.readAllLines(dir.resolve("data/person_livesIn_city_0_0.csv")));
    }
}
