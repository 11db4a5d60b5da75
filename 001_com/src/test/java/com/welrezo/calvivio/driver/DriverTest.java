/*
 * Runs the driver end to end against a StandInServer on a free local port. start() creates graphs
 * "social" and "reads" and fills "reads" with five item vertices, and several tests count exactly
 * these. The static driver and server are shared, so anything a test creates stays for the tests
 * after it. Other tests open their own Driver: for a failed login, for follower reads through
 * another host name, for async reads abandoned by closing a session, for call timeouts, and for
 * retries against a NotLeader gRPC service that counts the statements it fails.
 */
package com.welrezo.calvivio.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.welrezo.calvivio.driver.exception.LoginException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftNotLeaderErrorException;
import com.welrezo.calvivio.standin.StandInServer;

import common.Common;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import query.Query;
import query.QueryServiceGrpc;

/**
 * The driver's job against the stand-in server: open a session, write, read vertices and edges.
 */
class DriverTest {
    /**
     * Created once in start and closed in stop; the driver is shared by every test that does not
     * build its own.
     */
    private static StandInServer server;
    private static Driver driver;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, read back with getPort; the map holds the one
        // login the tests use.
        server = StandInServer.start("127.0.0.1", 0, Map.of("calvivio", "calvivio"));
        driver = GraphDatabase.driver("127.0.0.1:" + server.getPort(), AuthTokens.basic("calvivio", "calvivio"));
        // A session with no graph name runs the graph-level statements; the graphs must exist
        // before driver.session(name) can open them.
        try (Session session = driver.session()) {
            session.run("CREATE GRAPH social");
            session.run("CREATE GRAPH reads");
        }
        try (Session session = driver.session("reads")) {
            session.run("CREATE VERTEX item (PRIMARY KEY id INT64)");
            // Exactly five rows; the read tests below assert a count of 5.
            session.run("INSERT (:item{id:1}), (:item{id:2}), (:item{id:3}), (:item{id:4}), (:item{id:5})");
        }
    }

    @AfterAll
    static void stop() {
        driver.close();
        server.close();
    }

    @Test
    void runsStatementsAndReadsVerticesAndEdges() throws Exception {
        try (Session session = driver.session("social")) {
            // Creates the schema, two people and one knows edge from id 1 to id 2, so the match
            // must find exactly one row.
            session.run("CREATE VERTEX person (PRIMARY KEY id INT64, name STRING(64))");
            session.run("CREATE EDGE knows (since INT32, FROM person TO person)");
            session.run("INSERT (:person{id:1, name:\"ann\"}), (:person{id:2, name:\"bob\"})");
            session.run("INSERT (:person{id:1})-[:knows{since:2020}]->(:person{id:2})");

            Result result = session.run("match (a:person)-[e:knows]->(b:person) return a, e, b.name");
            // keys() follows the return clause, keeping the expression text "b.name" as the third
            // key.
            assertEquals(List.of("a", "e", "b.name"), result.keys());
            List<GraphRecord> records = result.list();
            assertEquals(1, records.size());
            GraphRecord record = records.get(0);
            Value a = record.get(0);
            assertEquals("person", a.asVertex().getVid().getLabel());
            // Vertex properties are looked up by name, while b.name comes back as a plain string
            // cell.
            assertEquals("ann", a.asVertex().get("name").asString());
            Value e = record.get(1);
            assertEquals("knows", e.asEdge().getEid().getLabel());
            assertEquals(2020, e.asEdge().get("since").asInteger());
            assertEquals("bob", record.get(2).asString());
        }
    }

    @Test
    void wrongPasswordEndsInLoginException() {
        try (Driver wrong = GraphDatabase.driver(server.getAddress(), AuthTokens.basic("calvivio", "nope"))) {
            // Building the Driver does not fail; the wrong password only surfaces when a session
            // logs in.
            assertThrows(LoginException.class, () -> wrong.session("social"));
        }
    }

    @Test
    void serverErrorEndsInItsTypedException() throws Exception {
        try (Session session = driver.session("social")) {
            // The synchronous run throws the typed exception itself.
            assertThrows(VertexTypeNotFoundErrorException.class, () -> session.run("match (n:nobody) return n"));

            // the asynchronous form returns at once and hands the error to the reader of the result
            Result result = session.runAsync("match (n:nobody) return n".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            // The asynchronous error reaches the reader inside a CompletionException, with the
            // typed exception as its cause.
            assertInstanceOf(VertexTypeNotFoundErrorException.class, assertThrows(CompletionException.class, result::hasNext).getCause());
        }
    }

    @Test
    void followerReadsRunOnAnOnlineServer() throws Exception {
        // The trailing comment is the follower-read hint; the result must still hold all five
        // items.
        String statement = "match (n:item) return n.id /* ENABLE_FOLLOWER_READ */";
        // A batch size smaller than the five rows makes the async listing gather more than one
        // batch.
        try (Session session = driver.session("reads", SessionConfig.builder().withBatchSize(2).build())) {
            assertEquals(5, session.runAsync(statement).list().size());
        }
        // the server lists itself as 127.0.0.1:<port>, an address this driver was not given
        try (Driver byName = GraphDatabase.driver("localhost:" + server.getPort(), AuthTokens.basic("calvivio", "calvivio"));
             Session session = byName.session("reads", SessionConfig.builder().withDirectConnect(true).build())) {
            // With direct connect on, the read succeeds through "localhost" even though the server
            // names itself by IP.
            assertEquals(5, session.run(statement).list().size());
        }
    }

    @Test
    void asyncResultLargerThanItsQueueIsListedWhole() throws Exception {
        try (Session session = driver.session("reads", SessionConfig.builder().withBatchSize(1).build())) {
            // The assertion runs on its own thread and fails after 10 seconds, so a reader blocked
            // on a full queue fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertEquals(5, session.runAsync("match (n:item) return n.id").list().size()));
        }
    }

    @Test
    void closedSessionsLeaveNoAsyncWorkBehind() throws Exception {
        try (Driver own = GraphDatabase.driver(server.getAddress(), AuthTokens.basic("calvivio", "calvivio"))) {
            // as many unread results as the driver has workers, each given up by closing its session
            for (int i = 0; i < Runtime.getRuntime().availableProcessors() * 2; i++) {
                try (Session session = own.session("reads", SessionConfig.builder().withBatchSize(1).build())) {
                    // hasNext takes only the first row with batch size 1, leaving the rest of the
                    // five unread when the session closes.
                    assertTrue(session.runAsync("match (n:item) return n.id").hasNext());
                    // Pauses so the asynchronous read is under way before its session is closed.
                    Thread.sleep(200);
                }
            }
            // If any abandoned read still held a worker, this listing would find none free and the
            // 10-second limit would fail it.
            try (Session session = own.session("reads")) {
                assertTimeoutPreemptively(Duration.ofSeconds(10),
                        () -> assertEquals(5, session.runAsync("match (n:item) return n.id").list().size()));
            }
        }
    }

    @Test
    void callsLongAfterLoginGetTheWholeTimeout() throws Exception {
        // With a gRPC timeout of 1 and no retries, the call made after a 1.5 s pause must still
        // succeed. This passes only if each call's deadline is set when the call is made rather
        // than at login.
        try (Session session = driver.session("social", SessionConfig.builder().withGrpcTimeout(1).withMaxNumOfRetry(0).build())) {
            Thread.sleep(1500);
            // One row, for the single server.
            assertEquals(1, session.run("SHOW SERVERS").list().size());
        }
    }

    @Test
    void retriableErrorIsRetriedOnlyUpToTheLimit() throws Exception {
        NotLeader service = new NotLeader();
        // A bare gRPC server on a free port that serves only NotLeader.
        Server notLeader = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0)).addService(service).build().start();
        // Direct connect keeps the driver on this one address; a retry interval of 0 lets the two
        // retries run at once.
        SessionConfig config = SessionConfig.builder().withDirectConnect(true).withMaxNumOfRetry(2).withRetryIntervalInSeconds(0).build();
        try (Driver toNotLeader = GraphDatabase.driver("127.0.0.1:" + notLeader.getPort(), AuthTokens.basic("calvivio", "calvivio"));
             Session session = toNotLeader.session("social", config)) {
            // The time limit catches a retry loop that never stops.
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> assertThrows(RaftNotLeaderErrorException.class, () -> session.run("match (n:person) return n")));
            // One first attempt plus two retries gives three counted statements; session-setting
            // statements are not counted.
            assertEquals(3, service.statements.get());
        } finally {
            // Shut down in finally so the server stops even when an assertion fails.
            notLeader.shutdownNow();
        }
    }

    /** Accepts logins and session settings, and answers every other statement as a server that is not the leader. */
    private static class NotLeader extends QueryServiceGrpc.QueryServiceImplBase {
        /**
         * Atomic because gRPC calls query on its own threads while the test thread reads the
         * count.
         */
        final AtomicInteger statements = new AtomicInteger();

        @Override
        public void login(Query.LoginRequest request, StreamObserver<Query.LoginResponse> observer) {
            // Every login succeeds with session id 1.
            observer.onNext(Query.LoginResponse.newBuilder().setSuccess(true).setSessionId(1).build());
            observer.onCompleted();
        }

        @Override
        public void query(Query.ClientRequest request, StreamObserver<Query.ClientResponse> observer) {
            Query.ClientResponse.Builder response = Query.ClientResponse.newBuilder().setStateValue(3);
            // Session-setting statements get the plain reply and are neither counted nor failed.
            if (!request.getQuery().startsWith("set session")) {
                statements.incrementAndGet();
                Common.ValueMsg text = Common.ValueMsg.newBuilder().setValueStr(ByteString.copyFromUtf8("Code: 8204, Message: not leader")).build();
                // Every other statement gets state 0 and a one-row data set under the header
                // "error". The driver decodes its text into RaftNotLeaderErrorException with code
                // 8204.
                response.setStateValue(0).setResult(Common.DataSetMsg.newBuilder().addHeader("error").addRow(Common.ArrayMsg.newBuilder().addValue(text)));
            }
            observer.onNext(response.build());
            observer.onCompleted();
        }
    }
}
