package com.welrezo.calvivio.data.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrezo.calvivio.data.StandInGraphs;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVToCypherConvertersTest {
    private static StandInServer server;
    private static Driver driver;
    private static Session session;
    private static final ImportExportConfig config = ImportExportConfig.getInstance();

    @BeforeAll
    static void startServer(@TempDir Path errors) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress; the map
        // gives the one user and its password.
        server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        // An empty graph name opens the session on no graph, so CREATE GRAPH and USE GRAPH can run
        // first in that same session.
        StandInGraphs.run(server.getAddress(), "", "CREATE GRAPH conv", "USE GRAPH conv",
                "CREATE VERTEX person (PRIMARY KEY id INT64, name STRING NULL, age INT32 NULL)",
                "CREATE VERTEX account (PRIMARY KEY acct STRING, owner STRING NULL)",
                "CREATE EDGE knows (weight DOUBLE NULL, note STRING NULL, FROM person TO person)",
                "CREATE TEMPORAL EDGE owns (since INT32 NULL, FROM person TO account)");
        driver = GraphDatabase.driver(server.getAddress(), AuthTokens.basic(StandInGraphs.USER, StandInGraphs.USER));
        session = driver.session("conv");
        // Points the import error folder at a temp directory that lives for the whole class.
        config.setImportErrorFolder(errors.toString());
    }

    @AfterAll
    static void stopServer() {
        session.close();
        driver.close();
        server.close();
    }

    @BeforeEach
    void defaults() {
        // Fresh, empty mutable maps mean no type has a column mapping, so conversion falls back to
        // the header names.
        config.setVertexImportMapping(new HashMap<>());
        config.setEdgeImportMapping(new HashMap<>());
        config.setEdgeFirstMode(false);
        config.setDataLoadOpType(LoadConfig.ActionType.INSERT);
    }

    private static List<CSVRecord> rows(String header, String... rows) {
        List<CSVRecord> records = new ArrayList<>();
        for (String row : rows) {
            // Header and row are split on '|'; the row uses limit -1 so trailing empty cells are
            // kept, for example "2|B|4|" gives four cells, the last one "".
            records.add(new CSVRecord(header.split("\\|"), row.split("\\|", -1), true));
        }
        return records;
    }

    private static List<String> vertexes(String type, List<CSVRecord> records) throws Exception {
        // Each job gets its own latch; only the statement list that constructCypher returns is
        // compared.
        return new ConvertVertexCSVToCypherJob(session, config, type, new CountDownLatch(1)).constructCypher(records);
    }

    private static List<String> edges(String src, String edge, String dst, List<CSVRecord> records) throws Exception {
        return new ConvertEdgeCSVToCypherJob(session, config, src, edge, dst, new CountDownLatch(1)).constructCypher(records);
    }

    @Test
    void vertexRowsByHeaderSkipNullKeysEmptyCellsAndUnknownColumns() throws Exception {
        // Row 1 keeps its escaped quotes and backslash, drops the empty age and ignores the
        // unknown extra column. Row 2 has an empty key and is skipped. The remaining rows go into
        // one INSERT joined by commas.
        assertEquals(List.of("INSERT (:person{id:1,name:\"A \\\"q\\\" \\\\\"}),(:person{id:2,name:\"B\",age:4})"),
                vertexes("person", rows("id|name|age|extra", "1|A \"q\" \\||x", "|B|3|y", "2|B|4|")));
        // The _OID column is left out of the statement.
        assertEquals(List.of("INSERT (:person{id:5,name:\"E\"})"), vertexes("person", rows("_OID|id|name", "77|5|E")));
    }

    @Test
    void vertexRowsByMappingTakeTheKeyColumnsOnce() throws Exception {
        ImportVertexItemConfig person = new ImportVertexItemConfig("people.csv", "person");
        person.setPrimaryKeyColumnIndexes(List.of(1));
        // A LinkedHashMap fixes the property order, and the expected output follows it: id, name,
        // age.
        Map<String, Integer> personColumns = new LinkedHashMap<>();
        personColumns.put("id", 1);
        personColumns.put("name", 0);
        personColumns.put("age", 2);
        person.setPropertyNameMapping(personColumns);
        ImportVertexItemConfig account = new ImportVertexItemConfig("accounts.csv", "account");
        // Two key columns are joined with '_', so "B1" and "001" give the key "B1_001".
        account.setPrimaryKeyColumnIndexes(List.of(0, 1));
        account.setPropertyNameMapping(Map.of("owner", 2));
        config.setVertexImportMapping(Map.of("person", person, "account", account));

        assertEquals(List.of("INSERT (:person{id:7,name:\"P7\",age:37})"), vertexes("person", rows("name|id|age", "P7|7|37")));
        assertEquals(List.of("INSERT (:account{acct:\"B1_001\",owner:\"P1\"}),(:account{acct:\"B2_002\",owner:\"P2\"})"),
                vertexes("account", rows("bank|number|owner", "B1|001|P1", "B2|002|P2")));
    }

    @Test
    void mappingOfOtherTypesLeavesTheseRowsToTheirHeader() throws Exception {
        // Mappings exist only for account and owns, so the person and knows rows below still
        // follow their headers.
        config.setVertexImportMapping(Map.of("account", new ImportVertexItemConfig("accounts.csv", "account")));
        config.setEdgeImportMapping(Map.of("owns", new ImportEdgeItemConfig("owns.csv", "person", "account", "owns")));

        assertEquals(List.of("INSERT (:person{id:1,name:\"A\"})"), vertexes("person", rows("id|name", "1|A")));
        // Edge headers name both endpoints as type.key, here person.id twice, followed by the edge
        // properties.
        assertEquals(List.of("INSERT (:person{id:1})-[:knows{weight:0.5}]->(:person{id:2})"),
                edges("person", "knows", "person", rows("person.id|person.id|weight", "1|2|0.5")));
    }

    @Test
    void edgeRowsByHeaderTakeEndpointsThenPropertiesAndTimestamp() throws Exception {
        // The second row's empty weight is left out, and only its note is kept.
        assertEquals(List.of("INSERT (:person{id:1})-[:knows{weight:0.5,note:\"hi \\\"x\\\"\"}]->(:person{id:2}),"
                        + "(:person{id:2})-[:knows{note:\"n\"}]->(:person{id:3})"),
                edges("person", "knows", "person", rows("person.id|person.id|weight|note", "1|2|0.5|hi \"x\"", "2|3||n")));
        // owns is temporal, so the _ts column is added: the numeric value goes bare and
        // "2020-01-01" is quoted; the empty since is dropped.
        assertEquals(List.of("INSERT (:person{id:1})-[:owns{since:2001,_ts:1700000000000}]->(:account{acct:\"B1_001\"}),"
                        + "(:person{id:2})-[:owns{_ts:\"2020-01-01\"}]->(:account{acct:\"B2_002\"})"),
                edges("person", "owns", "account", rows("person.id|account.acct|since|_ts", "1|B1_001|2001|1700000000000",
                        "2|B2_002||2020-01-01")));
        // one endpoint without a key leaves the batch without a statement
        assertEquals(List.of(), edges("person", "knows", "person", rows("person.id|person.id|weight", "1|2|0.5", "|3|1")));
    }

    @Test
    void edgeFirstInsertsCompositeEndpointKeysBeforeTheEdges() throws Exception {
        // The source key comes from column 0, the composite target key from columns 1 and 2
        // ("B1"+"_"+"001"), since from column 3 and _ts from column 4.
        ImportEdgeItemConfig owns = new ImportEdgeItemConfig("owns.csv", "person", "account", "owns");
        owns.setSourceVertexColumnIndexes(List.of(0));
        owns.setTargetVertexColumnIndexes(List.of(1, 2));
        owns.setPropertyNameMapping(Map.of("since", 3));
        owns.setTsColumnIdx(4);
        config.setEdgeImportMapping(Map.of("owns", owns));
        config.setEdgeFirstMode(true);

        // In edge-first mode each endpoint is inserted on its own with OVERWRITE ALL before the
        // edge, and the edge statement gets OVERWRITE ALL too.
        assertEquals(List.of("INSERT (:person{id:1}) OVERWRITE ALL", "INSERT (:account{acct:\"B1_001\"}) OVERWRITE ALL",
                        "INSERT (:person{id:1})-[:owns{since:2001,_ts:17}]->(:account{acct:\"B1_001\"}) OVERWRITE ALL"),
                edges("person", "owns", "account", rows("pid|bank|number|since|ts", "1|B1|001|2001|17")));
    }

    @Test
    void loadOperationPicksTheOverwriteSuffix() throws Exception {
        // The suffix follows the load type: nothing for INSERT, OVERWRITE ALL for UPSERT and
        // OVERWRITE for MERGE, the same for vertexes and edges.
        List<CSVRecord> person = rows("id|name", "1|A");
        List<CSVRecord> knows = rows("person.id|person.id|weight", "1|2|0.5");
        assertEquals(List.of("INSERT (:person{id:1,name:\"A\"})"), vertexes("person", person));
        config.setDataLoadOpType(LoadConfig.ActionType.UPSERT);
        assertEquals(List.of("INSERT (:person{id:1,name:\"A\"}) OVERWRITE ALL"), vertexes("person", person));
        assertEquals(List.of("INSERT (:person{id:1})-[:knows{weight:0.5}]->(:person{id:2}) OVERWRITE ALL"),
                edges("person", "knows", "person", knows));
        config.setDataLoadOpType(LoadConfig.ActionType.MERGE);
        assertEquals(List.of("INSERT (:person{id:1,name:\"A\"}) OVERWRITE"), vertexes("person", person));
        assertEquals(List.of("INSERT (:person{id:1})-[:knows{weight:0.5}]->(:person{id:2}) OVERWRITE"),
                edges("person", "knows", "person", knows));
        // edge-first: the edge phase has made the vertexes, so their rows must overwrite
        config.setDataLoadOpType(LoadConfig.ActionType.INSERT);
        // Edge-first mode with INSERT gives vertex rows OVERWRITE, not the OVERWRITE ALL that
        // UPSERT gives.
        config.setEdgeFirstMode(true);
        assertEquals(List.of("INSERT (:person{id:1,name:\"A\"}) OVERWRITE"), vertexes("person", person));
    }
}
