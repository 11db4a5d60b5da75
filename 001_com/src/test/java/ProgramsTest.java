/*
 * Starts a StandInServer on a free local port and loads graph shop with 70 item vertices. It then
 * launches the Console and RunQuery programs as separate JVMs that use this JVM's java binary and
 * classpath. Each run feeds standard input, merges standard error into a file under the JUnit temp
 * directory, and checks the printed text and exit code. The server and cluster are static state,
 * opened once before all tests and closed after them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvivio.client.Client;
import com.calvivio.client.Cluster;
import com.welrezo.calvivio.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Console and RunQuery in a JVM of their own on this module's classpath, against the stand-in
 * server, the way the README runs them.
 */
class ProgramsTest {
    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    private static StandInServer server;
    private static Cluster cluster;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port. getAddress then gives the real one, which every
        // client and child process uses.
        server = StandInServer.start("127.0.0.1", 0, Map.of("calvivio", "calvivio", "demo_user", "<password>"));
        cluster = Cluster.build().addContactPoint(server.getAddress()).create("calvivio", "calvivio");
        Client client = cluster.connect("calvivio", "calvivio");
        client.submit("CREATE GRAPH shop");
        client.submit("USE GRAPH shop");
        client.submit("CREATE VERTEX item (PRIMARY KEY id INT64, name STRING(32))");
        client.submit("CREATE VERTEX visit (PRIMARY KEY id INT64)");
        StringBuilder insert = new StringBuilder("INSERT ");
        // Builds one statement with 70 tuples and a comma before every tuple but the first:
        // (:item{id:1, name:"item1"}), (:item{id:2, name:"item2"}) and so on. That is more rows
        // than either program prints.
        for (int i = 1; i <= 70; i++) {
            insert.append(i == 1 ? "" : ", ").append(String.format("(:item{id:%d, name:\"item%d\"})", i, i));
        }
        client.submit(insert.toString());
        client.close();
    }

    @AfterAll
    static void stop() {
        cluster.close();
        server.close();
    }

    /** Runs the program to its end with the given input; returns what it printed. */
    private String run(String input, List<String> command) throws Exception {
        File output = dir.resolve("output.txt").toFile();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin marks the end of input, which is the point where Console is expected to
        // stop.
        process.getOutputStream().close();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        String printed = Files.readString(output.toPath());
        // The output is read before the assertions so a failure shows what was printed. ended is
        // checked before exitValue, which throws IllegalThreadStateException for a process that is
        // still alive.
        assertTrue(ended, "still running:\n" + printed);
        assertEquals(0, process.exitValue(), printed);
        return printed;
    }

    /**
     * Uses the running JVM's java binary and the test classpath, so the child finds Console,
     * RunQuery and their libraries.
     */
    private static List<String> java(String... args) {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        return command;
    }

    @Test
    void consoleRunsEachLineTypedUntilTheInputEnds() throws Exception {
        // script gives Console the terminal it needs (System.console())
        String console = java("-Dconsole.host=" + server.getAddress(), "Console").stream()
                .map(arg -> "'" + arg + "'").collect(Collectors.joining(" "));
        // Each argument was wrapped in single quotes because script -c hands its command to a
        // shell. -q, -e, -f and -c make script quiet, return the child's exit code, flush output
        // and run that command, with /dev/null as the typescript file.
        String printed = run("USE GRAPH shop\nmatch (n:item) return n.id, n.name\n", List.of("script", "-qefc", console, "/dev/null"));
        // Cells are padded to 24 characters: "n.id" plus 20 spaces, and on the first row "1" plus
        // 23 spaces before item1.
        assertTrue(printed.contains("n.id" + " ".repeat(20) + "n.name"), printed);
        assertTrue(printed.contains("1 1" + " ".repeat(23) + "item1 "), printed);
        // The fiftieth row appears and the fifty-first does not, while the count still reports all
        // 70 results.
        assertTrue(printed.contains("50 50 "), printed);
        assertTrue(!printed.contains("51 51 "), printed);
        assertTrue(printed.contains("Totally receive results : 70"), printed);
    }

    @Test
    void runQueryPrintsTheHeaderFiveRowsAndTheCount() throws Exception {
        String printed = run("", java("RunQuery", "-a", server.getAddress(), "-u", "calvivio", "-p", "calvivio",
                "-g", "shop", "-q", "match (n:item) return n.id"));
        assertTrue(printed.contains("n.id" + " ".repeat(20)), printed);
        // RunQuery shows five rows: id 5 appears as value_i64 and id 6 does not.
        assertTrue(printed.contains("value_i64: 5"), printed);
        assertTrue(!printed.contains("value_i64: 6"), printed);
        assertTrue(printed.contains("Totally receive results : 70"), printed);
    }

    @Test
    void runQueryLoadModeRunsVirtualUsersUntilTheTimeLimit() throws Exception {
        long start = System.currentTimeMillis();
        run("", java("RunQuery", "-a", server.getAddress(), "-u", "calvivio", "-p", "calvivio", "-g", "shop",
                "-q", "INSERT (:visit{id:1})", "--vus", "2", "-t", "2", "-vuSleepMs", "20"));
        // -t 2 must end the run well inside 30 seconds. The INSERT may run many times across the
        // two users, yet one visit with id 1 is expected afterwards.
        assertTrue(System.currentTimeMillis() - start < 30000);
        Client client = cluster.connect("calvivio", "calvivio", "shop");
        assertEquals(1, client.submit("match (n:visit) return n.id").all().size());
        client.close();
    }

    @Test
    void runQueryLoadModeWithoutATimeLimitKeepsRunningItsIterations() throws Exception {
        File output = dir.resolve("output.txt").toFile();
        Process process = new ProcessBuilder(java("RunQuery", "-a", server.getAddress(), "-u", "calvivio", "-p", "calvivio",
                "-g", "shop", "-q", "match (n:item) return n.id", "--vus", "1", "-vuSleepMs", "20"))
                .redirectErrorStream(true).redirectOutput(output).start();
        boolean ended = process.waitFor(5, TimeUnit.SECONDS);
        // Waits for the killed process to end before its output is read. ended must be false,
        // showing that without -t it was still running after five seconds.
        process.destroyForcibly().waitFor();
        String printed = Files.readString(output.toPath());
        assertTrue(!ended && !printed.contains("Exception"), printed);
    }
}
