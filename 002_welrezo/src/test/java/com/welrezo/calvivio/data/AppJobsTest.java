/*
 * Runs App end to end for each import and export mode and checks the graphs and files it leaves
 * behind. A StandInServer is started once, on a free port, before all tests. It holds graph orig,
 * seeded with persons, cities, knows edges and time-stamped livesIn edges. Among the seed values
 * are names with quotes, a comma, the '|' separator and a backslash, plus missing properties.
 * Tests either only read orig or create a graph of their own under a name no other test uses.
 * Input files go into a per-test temporary folder that is also App's working directory, and
 * results are read back through StandInGraphs.rows or from the files App writes.
 */
package com.welrezo.calvivio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each mode of App, run as the README runs it: in its own JVM (App closes System.err and ends with
 * System.exit), against a stand-in server in this JVM.
 */
class AppJobsTest {
    /**
     * Shared by every test; address is what app passes with -a and what StandInGraphs connects to.
     */
    private static StandInServer server;
    private static String address;

    /**
     * Each type's DDL is kept as a constant so several graphs get identical types, which lets
     * assertSameGraph compare them query by query.
     */
    private static final String PERSON = "CREATE VERTEX IF NOT EXISTS person (PRIMARY KEY id INT64, name STRING NULL, age INT32 NULL)";
    private static final String CITY = "CREATE VERTEX IF NOT EXISTS city (PRIMARY KEY name STRING, population INT64 NULL)";
    private static final String KNOWS = "CREATE EDGE IF NOT EXISTS knows (weight DOUBLE NULL, FROM person TO person)";
    /**
     * A temporal edge type: edges between the same two vertices can differ by _ts, as the two
     * person 2 to Rome edges in orig do.
     */
    private static final String LIVES_IN = "CREATE TEMPORAL EDGE IF NOT EXISTS livesIn (since DATE NULL, rent INT32 NULL, FROM person TO city)";
    /**
     * Each query returns every property of one type, so equal rows for all four mean two graphs
     * hold the same data; the last one adds temporal(e) and temporal all for the time-stamped
     * livesIn edges.
     */
    private static final String[] QUERIES = {
            "match (n:person) return n.id, n.name, n.age",
            "match (n:city) return n.name, n.population",
            "match (a:person)-[e:knows]->(b:person) return a.id, b.id, e.weight",
            "match (a:person)-[e:livesIn]->(c:city) return a.id, c.name, e.since, e.rent, temporal(e) temporal all"};

    /**
     * A fresh folder per test, used as the working directory of each App run, so relative outputs
     * such as out and import_error land inside it.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 takes any free port; the credential map uses USER as both name and password, the
        // same pair app passes as -u and -p.
        server = StandInServer.start("127.0.0.1", 0, Map.of(StandInGraphs.USER, StandInGraphs.USER));
        address = server.getAddress();
        // The empty graph name is used for the statements that create graph orig. The seed rows
        // include a doubled-quote name, a comma and '|' name, a backslash name and a person
        // without age, which the export and round-trip tests must carry through unchanged.
        StandInGraphs.run(address, "", "CREATE GRAPH orig", "USE GRAPH orig", PERSON, CITY, KNOWS, LIVES_IN,
                "INSERT (:person{id:1,name:\"Ann\",age:20}),(:person{id:2,name:\"Cid \\\"the kid\\\"\",age:31}),"
                        + "(:person{id:3,name:\"Dee, Jr.|x\"}),(:person{id:4,name:\"Eve\\\\x\",age:44})",
                "INSERT (:city{name:\"Paris\",population:1000}),(:city{name:\"Rome\"})",
                "INSERT (:person{id:1})-[:knows{weight:0.5}]->(:person{id:2}),(:person{id:2})-[:knows{weight:1.5}]->(:person{id:3}),"
                        + "(:person{id:3})-[:knows]->(:person{id:4})",
                "INSERT (:person{id:1})-[:livesIn{since:\"2020-01-01\",rent:500,_ts:1700000000000}]->(:city{name:\"Paris\"}),"
                        + "(:person{id:2})-[:livesIn{since:\"2021-01-01\",rent:600,_ts:1700000000001}]->(:city{name:\"Rome\"}),"
                        + "(:person{id:2})-[:livesIn{_ts:1700000000002}]->(:city{name:\"Rome\"})");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /**
     * The child's exit code and its combined stdout and stderr.
     */
    private record Run(int exitCode, String output) {
    }

    /** Runs App with -a/-u/-p for the stand-in, in dir. */
    private Run app(String... args) throws Exception {
        // Uses the running JVM's java binary and class path so the child loads the same classes;
        // the connection options come first and each test's own arguments follow.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), App.class.getName(),
                "-a", address, "-u", StandInGraphs.USER, "-p", StandInGraphs.USER));
        command.addAll(List.of(args));
        // Output goes to a file rather than a pipe, so a chatty child cannot block on a full pipe
        // buffer while waitFor is waiting.
        Path log = Files.createTempFile(dir, "app", ".log");
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        // Two minutes at most; a hung child is killed and the test fails with whatever it logged.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("App did not end: " + Files.readString(log));
        }
        return new Run(process.exitValue(), Files.readString(log));
    }

    private Path write(String name, String... lines) throws Exception {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        // Lines are joined with \n and end with one; the parent folders are created first, so
        // nested paths like in/data/more work.
        Files.writeString(file, String.join("\n", lines) + "\n");
        return file;
    }

    private static void assertSameGraph(String expected, String actual) throws Exception {
        // Every query runs on both graphs, and the query text is the failure message.
        for (String query : QUERIES) {
            assertEquals(StandInGraphs.rows(address, expected, query), StandInGraphs.rows(address, actual, query), query);
        }
    }

    @Test
    void singleFileLoadsVertexesAndEdgesAndKeepsRejectedRows() throws Exception {
        // Graph single holds only person and knows, created before App runs.
        StandInGraphs.run(address, "", "CREATE GRAPH single", "USE GRAPH single", PERSON, KNOWS);
        // A quoted cell with doubled quotes stands for one quote each; row 3's empty last cell
        // leaves age unset, which reads back as an empty column.
        write("person.csv", "id|name|age", "1|Ann|20", "2|\"Cid \"\"the kid\"\"\"|31", "3|Dee, Jr.|");
        write("knows.csv", "person.id|person.id|weight", "1|2|0.5", "2|3|");
        write("again.csv", "id|name|age", "9|New|1", "1|Dup|2");

        assertEquals(0, app("-file", "person.csv", "-m", "import", "-g", "single", "-vertex", "person", "-b", "2").exitCode);
        // The header names person.id twice: source and destination ids, whose vertex types come
        // from -srcVertex and -dstVertex.
        assertEquals(0, app("-file", "knows.csv", "-m", "import", "-g", "single", "-edge", "knows", "-srcVertex", "person",
                "-dstVertex", "person").exitCode);
        assertEquals(List.of("1|Ann|20", "2|Cid \"the kid\"|31", "3|Dee, Jr.|"), StandInGraphs.rows(address, "single", QUERIES[0]));
        assertEquals(List.of("1|2|0.5", "2|3|"), StandInGraphs.rows(address, "single", QUERIES[2]));

        // Row 9 is new but row 1 repeats an existing id, so the run stops with exit code 1.
        Run rejected = app("-file", "again.csv", "-m", "import", "-g", "single", "-vertex", "person", "-b", "5");
        assertEquals(1, rejected.exitCode);
        assertTrue(rejected.output.contains("Stopped to import data"), rejected.output);
        // The error file gets the header and both rows, not only the duplicate one.
        assertEquals("id|name|age\n9|New|1\n1|Dup|2\n", Files.readString(dir.resolve("error_person.csv")));
    }

    @Test
    void queryExportWritesEveryRow() throws Exception {
        // -q writes the query's rows to out/export.csv.
        Run run = app("-m", "export", "-g", "orig", "-d", "out", "-q", "match (n:person) return n.id, n.name, n.age");
        assertEquals(0, run.exitCode, run.output);
        // Sorted before comparing so the check does not hang on row order. Cells with a quote or
        // '|' are quoted with inner quotes doubled, while the backslash in Eve\x is written as is.
        assertEquals(List.of("1|Ann|20", "2|\"Cid \"\"the kid\"\"\"|31", "3|\"Dee, Jr.|x\"|", "4|Eve\\x|44"),
                Files.readAllLines(dir.resolve("out/export.csv")).stream().sorted().toList());
    }

    @Test
    void fullImportFromADirectoryWithItsSchema() throws Exception {
        // This is the schema file that -with_schema with an empty value runs: schema/schema.cql
        // under the data folder given by -d.
        write("in/schema/schema.cql", "CREATE GRAPH IF NOT EXISTS dir;", "USE GRAPH dir;", PERSON + ";", CITY + ";",
                KNOWS + ";", LIVES_IN + ";");
        // Files are named type_number_number. The blank line and notes.csv, which has no such
        // name, must still let the run succeed with a graph equal to orig.
        write("in/data/person_0_0.csv", "id|name|age", "1|Ann|20", "", "2|\"Cid \"\"the kid\"\"\"|31", "3|\"Dee, Jr.|x\"|",
                "4|Eve\\x|44");
        write("in/data/city_0_0.csv", "name|population", "Paris|1000", "Rome|");
        // Edge files are named source_edge_destination with the numbers; this one sits in a
        // subfolder below the data folder.
        write("in/data/more/person_knows_person_0_0.csv", "person.id|person.id|weight", "1|2|0.5", "2|3|1.5", "3|4|");
        // The _ts column gives each livesIn edge its timestamp; the third row leaves since and
        // rent empty, as the matching seed edge does.
        write("in/data/person_livesIn_city_0_0.csv", "person.id|city.name|since|rent|_ts", "1|Paris|2020-01-01|500|1700000000000",
                "2|Rome|2021-01-01|600|1700000000001", "2|Rome|||1700000000002");
        write("in/data/notes.csv", "not|a|data|file");

        Run run = app("-m", "import", "-g", "dir", "-d", "in", "-with_schema", "", "-nr", "2", "-b", "2");
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("Import Success!"), run.output);
        // The status file lands in the default import_error folder under dir and reports both
        // progress values at 100.
        assertEquals("{\"edgeProgress\":100,\"status\":\"FINISHED\",\"vertexProgress\":100}",
                Files.readString(dir.resolve("import_error/status.json")).trim());
        assertSameGraph("orig", "dir");
    }

    @Test
    void fullImportFromYamlMappingsWithCompositeKeys() throws Exception {
        StandInGraphs.run(address, "", "CREATE GRAPH yaml", "USE GRAPH yaml", PERSON,
                "CREATE VERTEX account (PRIMARY KEY acct STRING, owner STRING NULL)",
                "CREATE EDGE owns (since INT32 NULL, FROM person TO account)");
        // Comma-separated with a header, matching the dataSplit the YAML sets.
        write("people.txt", "name,id,age", "P1,1,31", "P2,2,32");
        write("accounts.txt", "bank,number,owner", "B1,001,P1", "B2,002,P2");
        write("owns.txt", "pid,bank,number,since", "1,B1,001,2001", "2,B2,002,2002");
        // primaryKeyColumnIdx "0+1" joins columns 0 and 1 with an underscore into one key, so B1
        // and 001 become B1_001 with the leading zeros kept. The edge's target "1+2" builds the
        // same key from columns 1 and 2 of owns.txt.
        write("map.yaml", "dataSplit: \",\"",
                "vertexImportMapping:",
                "  - {filePath: people.txt, vertexName: person, primaryKeyColumnIdx: \"1\",",
                "     propertyMapping: [{name: name, idx: 0}, {name: age, idx: 2}]}",
                "  - {filePath: accounts.txt, vertexName: account, primaryKeyColumnIdx: \"0+1\", propertyMapping: [{name: owner, idx: 2}]}",
                "edgeImportMapping:",
                "  - {filePath: owns.txt, sourceVertexName: person, sourceVertexColumnIdx: \"0\", targetVertexName: account,",
                "     targetVertexColumnIdx: \"1+2\", edgeName: owns, propertyMapping: [{name: since, idx: 3}]}");

        Run run = app("-m", "import", "-g", "yaml", "-d", ".", "-c", "map.yaml");
        assertEquals(0, run.exitCode, run.output);
        assertEquals(List.of("1|P1|31", "2|P2|32"), StandInGraphs.rows(address, "yaml", QUERIES[0]));
        assertEquals(List.of("B1_001|P1", "B2_002|P2"), StandInGraphs.rows(address, "yaml", "match (n:account) return n.acct, n.owner"));
        assertEquals(List.of("1|B1_001|2001", "2|B2_002|2002"),
                StandInGraphs.rows(address, "yaml", "match (a:person)-[e:owns]->(b:account) return a.id, b.acct, e.since"));
    }

    @Test
    void fullImportFromYamlMappingsOfFilesWithoutHeader() throws Exception {
        StandInGraphs.run(address, "", "CREATE GRAPH bare", "USE GRAPH bare", PERSON, KNOWS);
        // skipCsvHeader false makes the first line data; row 3 has no age column at all.
        write("people.txt", "1,Ann,20", "2,Bob,31", "3,Cid");
        write("knows.txt", "1,2,0.5");
        write("bare.yaml", "dataSplit: \",\"", "skipCsvHeader: false",
                "vertexImportMapping:",
                "  - {filePath: people.txt, vertexName: person, primaryKeyColumnIdx: \"0\", propertyMapping: [{name: name, idx: 1}, {name: age, idx: 2}]}",
                "edgeImportMapping:",
                "  - {filePath: knows.txt, sourceVertexName: person, sourceVertexColumnIdx: \"0\", targetVertexName: person,",
                "     targetVertexColumnIdx: \"1\", edgeName: knows, propertyMapping: [{name: weight, idx: 2}]}");

        Run run = app("-m", "import", "-g", "bare", "-d", ".", "-c", "bare.yaml");
        assertEquals(0, run.exitCode, run.output);
        assertEquals(List.of("1|Ann|20", "2|Bob|31"), StandInGraphs.rows(address, "bare", QUERIES[0]));
        assertEquals(List.of("1|2|0.5"), StandInGraphs.rows(address, "bare", QUERIES[2]));
        // The short row is written unchanged to a file named after its source file, while the two
        // full rows load.
        assertEquals("3,Cid\n", Files.readString(dir.resolve("import_error/people.txt")));
    }

    @Test
    void errorFolderThatCannotBeCreatedStillLetsTheRestLoad() throws Exception {
        write("in/schema/schema.cql", "CREATE GRAPH IF NOT EXISTS nolog;", "USE GRAPH nolog;", PERSON + ";");
        // Row 2 lacks its age column and fails.
        write("in/data/person_0_0.csv", "id|name|age", "1|Ann|20", "2|Bob", "3|Cid|33");
        // The error folder path passes through the regular file schema.cql, so it cannot be
        // created.
        write("nolog.yaml", "importErrorFolder: in/schema/schema.cql/errors");

        Run run = app("-m", "import", "-g", "nolog", "-d", "in", "-with_schema", "", "-c", "nolog.yaml");
        // The run still exits 0, reports the one failed vertex and loads rows 1 and 3.
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("Failed to import 1 vertexes"), run.output);
        assertEquals(List.of("1|Ann|20", "3|Cid|33"), StandInGraphs.rows(address, "nolog", QUERIES[0]));
    }

    @Test
    void fullExportWritesSchemaAndTheSelectedData() throws Exception {
        // Only persons with age above 25 and livesIn edges whose source id is above 1 pass; the
        // person without age, id 3, is left out.
        write("select.yaml", "vertexes:", "  - {name: person, properties: [id, name], filters: [\"#name.age > 25\"]}",
                "edges:", "  - {name: livesIn, properties: [rent], filters: [\"#srcVertex.id > 1\"]}");

        Run run = app("-m", "export", "-g", "orig", "-d", "out", "-c", "select.yaml", "-skipInternalData", "true");
        assertEquals(0, run.exitCode, run.output);
        // The schema lists only the selected types and properties; knows and city get no CREATE
        // statement, though livesIn still names city.
        assertEquals(List.of("CREATE GRAPH IF NOT EXISTS orig(PARTITION_NUM=1) COMMENT = \"\" CHARSET = utf8 COLLATION = utf8_bin;",
                "USE GRAPH orig;", "CREATE VERTEX IF NOT EXISTS person (PRIMARY KEY id INT64 COMMENT \"\", name STRING NULL COMMENT \"\");",
                "CREATE TEMPORAL EDGE IF NOT EXISTS livesIn (rent INT32 NULL COMMENT \"\", FROM person TO city);"),
                Files.readAllLines(dir.resolve("out/schema/schema.cql")));
        assertEquals(List.of("id|name", "2|\"Cid \"\"the kid\"\"\"", "4|Eve\\x"), Files.readAllLines(dir.resolve("out/data/person_0_0.csv")));
        // Both person 2 edges to Rome are kept, the second with an empty rent, and _ts is written
        // though it was not selected.
        assertEquals(List.of("person.id|city.name|rent|_ts", "2|Rome|600|1700000000001", "2|Rome||1700000000002"),
                Files.readAllLines(dir.resolve("out/data/person_livesIn_city_0_0.csv")));
    }

    @Test
    void fullExportFailsWhenATypeCannotBeRead() throws Exception {
        StandInGraphs.run(address, "", "CREATE GRAPH unsigned", "USE GRAPH unsigned", PERSON,
                "CREATE VERTEX tag (PRIMARY KEY id UINT32)", "CREATE EDGE likes (FROM person TO tag)",
                "INSERT (:person{id:1}),(:tag{id:2})", "INSERT (:person{id:1})-[:likes]->(:tag{id:2})");
        // The filter names a property person does not have.
        write("vertex.yaml", "vertexes:", "  - {name: person, properties: [id], filters: [\"#name.nosuch > 1\"]}");

        Run vertex = app("-m", "export", "-g", "orig", "-d", "out", "-c", "vertex.yaml");
        // Both failures end with exit code 255, as the missing-option runs do.
        assertEquals(255, vertex.exitCode, vertex.output);
        assertTrue(vertex.output.contains("property nosuch not found in person"), vertex.output);
        // No -c, so every type of graph unsigned is exported; the export fails on the UINT32 key
        // of tag.
        Run edge = app("-m", "export", "-g", "unsigned", "-d", "out");
        assertEquals(255, edge.exitCode, edge.output);
        assertTrue(edge.output.contains("Unexpected primary key type"), edge.output);
    }

    @Test
    void exportThenImportIntoANewGraphGivesBackTheSameGraph() throws Exception {
        // A full export of orig into copy, with no selection file.
        assertEquals(0, app("-m", "export", "-g", "orig", "-d", "copy").exitCode);
        Path schema = dir.resolve("copy/schema/schema.cql");
        // Renaming orig to copied in the schema makes the import create and use a new graph.
        Files.writeString(schema, Files.readString(schema).replace("orig", "copied"));

        // With -edgeFirst true the import must still give the same rows as orig for every query.
        Run run = app("-m", "import", "-g", "copied", "-d", "copy", "-with_schema", "", "-edgeFirst", "true");
        assertEquals(0, run.exitCode, run.output);
        assertSameGraph("orig", "copied");
    }

    @Test
    void missingRequiredOptionEndsWithItsMessage() throws Exception {
        // -a, -u and -p are set by app, so isConfigValid stops at the graph check.
        Run noGraph = app("-m", "import", "-d", "in");
        assertEquals(255, noGraph.exitCode);
        assertTrue(noGraph.output.contains("graph is needed, use -g to set it"), noGraph.output);

        // -file without -vertex or -edge.
        Run noType = app("-file", "person.csv", "-m", "import", "-g", "orig");
        assertEquals(255, noType.exitCode);
        assertTrue(noType.output.contains("parameter missing, can't determine import vertex or edge"), noType.output);

        // A query export without -d; its message differs from the one isConfigValid logs for a
        // missing data directory.
        Run noFolder = app("-m", "export", "-g", "orig", "-q", "match (n:person) return n.id");
        assertEquals(255, noFolder.exitCode);
        assertTrue(noFolder.output.contains("data directory is needed!"), noFolder.output);
    }
}
