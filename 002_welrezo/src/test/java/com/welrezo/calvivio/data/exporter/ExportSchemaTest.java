package com.welrezo.calvivio.data.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statements a full export writes to schema/schema.cql, which a later import runs as given.
 */
class ExportSchemaTest {
    private static StandInServer server;
    private static final ImportExportConfig config = ImportExportConfig.getInstance();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 picks a free port, and the map holds the one user and its password.
        server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        // The schema covers a partition count, a graph comment, a sized string key with a comment,
        // a NOT NULL column, arrays, an _OID column and a temporal edge with two FROM/TO pairs.
        StandInGraphs.run(server.getAddress(), "",
                "CREATE GRAPH shop(PARTITION_NUM=2) COMMENT = \"a shop\"", "USE GRAPH shop",
                "CREATE VERTEX item (PRIMARY KEY sku STRING(16) COMMENT \"stock unit\", price DOUBLE NOT NULL,"
                        + " sizes array(int32), tags array(string), weights array(int64))",
                "CREATE VERTEX buyer (PRIMARY KEY id INT64)", "CREATE VERTEX tag (PRIMARY KEY id INT64, _OID INT64)",
                "CREATE EDGE bought (qty INT32 COMMENT \"how many\", FROM buyer TO item)",
                "CREATE TEMPORAL EDGE viewed (FROM buyer TO item, FROM item TO item)");
        // The export reads its connection from the shared config, so the server's actual address
        // is copied in here.
        config.getServerConfig().setServerAddress(server.getAddress());
        config.getServerConfig().setUserName(StandInGraphs.USER);
        config.getServerConfig().setPassword(StandInGraphs.USER);
        config.setGraphName("shop");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /**
     * Each test passes its own temp folder, so schema files from earlier exports do not mix in.
     */
    private static List<String> export(Path dir) throws Exception {
        config.setDataFolder(dir.toString());
        new ExportJob(config).run();
        return Files.readAllLines(dir.resolve("schema/schema.cql"));
    }

    @Test
    void schemaRecreatesGraphTypesAndPairs(@TempDir Path dir) throws Exception {
        // Empty selection maps export all types.
        config.setVertexExportMapping(new HashMap<>());
        config.setEdgeExportMapping(new HashMap<>());
        // The expected text adds IF NOT EXISTS, charset and collation to the graph. Every column
        // gets a COMMENT, "" when none was set, and nullable non-key columns gain NULL. tag's _OID
        // column is dropped, and the temporal pairs are joined by a comma with no space.
        assertEquals(List.of(
                "CREATE GRAPH IF NOT EXISTS shop(PARTITION_NUM=2) COMMENT = \"a shop\" CHARSET = utf8 COLLATION = utf8_bin;",
                "USE GRAPH shop;",
                "CREATE VERTEX IF NOT EXISTS item (PRIMARY KEY sku STRING(16) COMMENT \"stock unit\", price DOUBLE NOT NULL COMMENT \"\","
                        + " sizes array(int32) NULL COMMENT \"\", tags array(string) NULL COMMENT \"\","
                        + " weights array(int64) NULL COMMENT \"\");",
                "CREATE VERTEX IF NOT EXISTS buyer (PRIMARY KEY id INT64 COMMENT \"\");",
                "CREATE VERTEX IF NOT EXISTS tag (PRIMARY KEY id INT64 COMMENT \"\");",
                "CREATE EDGE IF NOT EXISTS bought (qty INT32 NULL COMMENT \"how many\", FROM buyer TO item);",
                "CREATE TEMPORAL EDGE IF NOT EXISTS viewed (FROM buyer TO item,FROM item TO item);"), export(dir));
    }

    @Test
    void selectedTypesAndPropertiesOnly(@TempDir Path dir) throws Exception {
        // Only the listed properties of a selected type are written.
        FilterConditions item = new FilterConditions("item");
        item.setProperties(List.of("sku", "price"));
        FilterConditions tag = new FilterConditions("tag");
        // _OID is never written, so tag ends up with empty parentheses.
        tag.setProperties(List.of("_OID"));
        config.setVertexExportMapping(Map.of("item", item, "tag", tag));
        EdgeFilterConditions bought = new EdgeFilterConditions("bought", "buyer", "item");
        // An unknown property name matches nothing, leaving bought with only its FROM/TO pair;
        // buyer and viewed are not selected and are left out.
        bought.setProperties(List.of("nothing"));
        config.setEdgeExportMapping(Map.of("bought", bought));
        assertEquals(List.of(
                "CREATE GRAPH IF NOT EXISTS shop(PARTITION_NUM=2) COMMENT = \"a shop\" CHARSET = utf8 COLLATION = utf8_bin;",
                "USE GRAPH shop;",
                "CREATE VERTEX IF NOT EXISTS item (PRIMARY KEY sku STRING(16) COMMENT \"stock unit\", price DOUBLE NOT NULL COMMENT \"\");",
                "CREATE VERTEX IF NOT EXISTS tag ();",
                "CREATE EDGE IF NOT EXISTS bought (FROM buyer TO item);"), export(dir));
    }
}
