package com.welrezo.calvivio.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrezo.calvivio.driver.exception.LoginException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeNotFoundErrorException;
import com.welrezo.calvivio.standin.StandInServer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The driver's job against the stand-in server: open a session, write, read vertices and edges.
 */
class DriverTest {
    private static StandInServer server;
    private static Driver driver;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start("127.0.0.1", 0, Map.of("calvivio", "calvivio"));
        driver = GraphDatabase.driver("127.0.0.1:" + server.getPort(), AuthTokens.basic("calvivio", "calvivio"));
        try (Session session = driver.session()) {
            session.run("CREATE GRAPH social");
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
            session.run("CREATE VERTEX person (PRIMARY KEY id INT64, name STRING(64))");
            session.run("CREATE EDGE knows (since INT32, FROM person TO person)");
            session.run("INSERT (:person{id:1, name:\"ann\"}), (:person{id:2, name:\"bob\"})");
            session.run("INSERT (:person{id:1})-[:knows{since:2020}]->(:person{id:2})");

            Result result = session.run("match (a:person)-[e:knows]->(b:person) return a, e, b.name");
            assertEquals(List.of("a", "e", "b.name"), result.keys());
            List<GraphRecord> records = result.list();
            assertEquals(1, records.size());
            GraphRecord record = records.get(0);
            Value a = record.get(0);
            assertEquals("person", a.asVertex().getVid().getLabel());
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
            assertThrows(LoginException.class, () -> wrong.session("social"));
        }
    }

    @Test
    void serverErrorEndsInItsTypedException() throws Exception {
        try (Session session = driver.session("social")) {
            assertThrows(VertexTypeNotFoundErrorException.class, () -> session.run("match (n:nobody) return n"));
        }
    }
}
