/*
 * Starts the REST application in this JVM on a free port, pointed through the restful.config
 * system property at a YAML file that names a StandInServer, and posts JSON statement lists with
 * basic credentials. All tests share that server and that application instance. The tests cover
 * ordered results with columns and rows, 401 for an Authorization value that does not decode to
 * user and password, and error results with status 200. They also check that a child JVM whose
 * config file or serverAddress is missing exits with status 255 and a message.
 */
package com.welrezo.calvivio.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.standin.StandInServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestfulApiServiceApplicationTest {
    /**
     * Base64 of "user:password" with no "Basic " prefix; the tests send it as the whole
     * Authorization header.
     */
    private static final String AUTH = Base64.getEncoder().encodeToString("calvivio:calvivio".getBytes());
    private static StandInServer server;
    private static int port;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start("127.0.0.1", 0, Map.of("calvivio", "calvivio"));
        Path config = dir.resolve("restful_api.yaml");
        // serverAddress is the key that Constants.SERVER_ADDRESS names.
        Files.writeString(config, "serverAddress: \"" + server.getAddress() + "\"\n");
        // Must be set before the application is started, because Constants.CONFIG_FILE_PATH is a
        // static final read when that class is first loaded.
        System.setProperty("restful.config", config.toString());
        // Binding port 0 and closing the socket yields a port number that was free a moment ago,
        // which is then handed to the application.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main is called directly, so the application keeps serving in this JVM for every test and
        // is never stopped here.
        RestfulApiServiceApplication.main(new String[]{"--server.port=" + port});
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Wraps the given statement objects as {"statements":[...]}; an empty string sends an empty
     * list.
     */
    private static HttpResponse<String> post(String path, String authorization, String statements) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Authorization", authorization)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"statements\":[" + statements + "]}"))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void runsStatementsInOrderAndReturnsTheirColumnsAndRows() throws Exception {
        // The path names no graph, so the graph is created here; the next request runs inside it
        // through /db/rest/tx/commit.
        assertEquals(200, post("/tx/commit", AUTH, "{\"statement\":\"CREATE GRAPH IF NOT EXISTS rest\"}").statusCode());
        // Six statements in one request; the two match statements depend on the types and rows
        // created earlier in the same list.
        HttpResponse<String> response = post("/db/rest/tx/commit", AUTH,
                "{\"statement\":\"CREATE VERTEX person (PRIMARY KEY id INT64, name STRING)\"},"
                        + "{\"statement\":\"CREATE EDGE knows (since INT32, FROM person TO person)\"},"
                        + "{\"statement\":\"INSERT (:person{id:1,name:\\\"Ann\\\"}),(:person{id:2,name:\\\"Bob\\\"})\"},"
                        + "{\"statement\":\"INSERT (:person{id:1})-[:knows{since:2020}]->(:person{id:2})\"},"
                        + "{\"statement\":\"match (n:person) WHERE n.id = 2 return n\"},"
                        + "{\"statement\":\"match (srcVertex:person)-[e:knows]->(dstVertex:person) return srcVertex.id, e\"}");
        String body = response.body();
        assertEquals(200, response.statusCode());
        // A vertex result holds its column names and rows whose values are objects.
        assertTrue(body.contains("{\"columns\":[\"n\"],\"rows\":[{\"values\":[{"), body);
        // Vertex properties map each name to an object holding its value.
        assertTrue(body.contains("\"properties\":{\"name\":{\"value\":\"Bob\"},\"id\":{\"value\":2}}"), body);
        // A scalar column comes back as a plain value object, while an edge comes back with its
        // eid.
        assertTrue(body.contains("{\"columns\":[\"srcVertex.id\",\"e\"],\"rows\":[{\"values\":[{\"value\":1},{\"eid\":"), body);
        assertTrue(body.contains("\"label\":\"knows\""), body);
        assertTrue(body.contains("\"properties\":{\"since\":{\"value\":2020}}"), body);
    }

    @Test
    void rejectsAnAuthorizationThatDoesNotDecodeIntoUserAndPassword() throws Exception {
        // With the "Basic " prefix added, the header no longer decodes as Base64, so the request
        // is refused before any statement runs.
        assertEquals(401, post("/tx/commit", "Basic " + AUTH, "").statusCode());
        // This decodes cleanly but holds no colon, so there is no password part.
        String noColon = Base64.getEncoder().encodeToString("calvivio".getBytes());
        assertEquals(401, post("/db/rest/tx/commit", noColon, "").statusCode());
    }

    @Test
    void answersAServerErrorOrAWrongPasswordWithAnErrorResult() throws Exception {
        // A server-side failure still answers 200, with a single error column whose first value is
        // a string.
        HttpResponse<String> rejected = post("/tx/commit", AUTH, "{\"statement\":\"match (n:nosuch) return n\"}");
        assertEquals(200, rejected.statusCode());
        assertTrue(rejected.body().startsWith("{\"results\":[{\"columns\":[\"error\"],\"rows\":[{\"values\":[{\"value\":\""),
                rejected.body());
        String wrong = Base64.getEncoder().encodeToString("calvivio:wrong".getBytes());
        // A wrong password is also reported as an error result rather than a 401, and its message
        // names the user.
        HttpResponse<String> login = post("/tx/commit", wrong, "{\"statement\":\"SHOW VERTEXES\"}");
        assertTrue(login.body().contains("\"columns\":[\"error\"]") && login.body().contains("User: calvivio"),
                login.body());
    }

    /**
     * Runs the application in a new JVM with the same classpath and a chosen config path; stderr
     * is merged into stdout so one stream holds all messages.
     */
    private static Process startWithConfig(String config) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-Drestful.config=" + config, "-cp", System.getProperty("java.class.path"),
                RestfulApiServiceApplication.class.getName())
                .redirectErrorStream(true).start();
    }

    @Test
    void stopsTheStartWhenTheConfigFileOrItsServerAddressIsMissing() throws Exception {
        // This path points at a file that does not exist in the temporary folder.
        Process missingFile = startWithConfig(new File(dir.toFile(), "absent.yaml").getPath());
        // The output is read to the end before waitFor, so the child cannot block on a full output
        // pipe.
        String output = new String(missingFile.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, missingFile.waitFor());
        assertTrue(output.contains("Can't find config file"), output);

        // This file parses as YAML but lacks the serverAddress key.
        Path noAddress = dir.resolve("no_address.yaml");
        Files.writeString(noAddress, "other: 1\n");
        Process missingKey = startWithConfig(noAddress.toString());
        output = new String(missingKey.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, missingKey.waitFor());
        assertTrue(output.contains("Config option serverAddress is missing from config file"), output);
    }
}
