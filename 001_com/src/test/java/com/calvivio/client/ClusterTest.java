/*
 * Starts a StandInServer with one account and fills graph shop with items pen, ink and pad plus
 * one bundled edge from id 1 to id 2 with qty 4. This is done once before all tests, which share
 * it. Tests open sessions through the static Cluster or a direct HAClient. They check schemas,
 * batched reading, fixed-width record text, vertex and edge JSON, server error codes, how
 * Cluster.create handles a kafka.properties file, and per-call deadlines.
 */
package com.calvivio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.util.GraphRecord;
import com.welrezo.calvivio.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The older client's library jobs against the stand-in server: a cluster, sessions on it, queries
 * read in batches and rendered, and the direct HAClient.
 */
class ClusterTest {
    private static StandInServer server;
    private static Cluster cluster;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start("127.0.0.1", 0, Map.of("calvivio", "calvivio"));
        cluster = Cluster.build().addContactPoint(server.getAddress()).create("calvivio", "calvivio");
        Client client = cluster.connect("calvivio", "calvivio");
        client.submit("CREATE GRAPH shop");
        client.submit("USE GRAPH shop");
        client.submit("CREATE VERTEX item (PRIMARY KEY id INT64, name STRING(32))");
        client.submit("CREATE EDGE bundled (qty INT32, FROM item TO item)");
        client.submit("INSERT (:item{id:1, name:\"pen\"}), (:item{id:2, name:\"ink\"}), (:item{id:3, name:\"pad\"})");
        client.submit("INSERT (:item{id:1})-[:bundled{qty:4}]->(:item{id:2})");
        client.close();
    }

    @AfterAll
    static void stop() {
        cluster.close();
        server.close();
    }

    @Test
    void clientSubmitsQueriesAndRendersRecords() {
        Client client = cluster.connect("calvivio", "calvivio", "shop");
        // A session opened with a graph name already knows that graph's vertex property names, in
        // schema order.
        assertEquals(List.of("id", "name"), client.get_vertex_property_schema_by_type("item"));

        // With a batch size of 2, the three items cannot come in a single batch of that size, yet
        // all() must still return every row.
        client.setBatchSize(2);
        List<GraphRecord> items = client.submit("match (n:item) return n.id, n.name").all();
        assertEquals(3, items.size());
        // Each column is padded to 24 characters: "n.id" plus 20 spaces and "n.name" plus 18. The
        // third row, id 3, reads "3" plus 23 spaces and "pad" plus 21.
        assertEquals("n.id" + " ".repeat(20) + "n.name" + " ".repeat(18), items.get(0).headerToString());
        assertEquals("3" + " ".repeat(23) + "pad" + " ".repeat(21), items.get(2).valueToString());

        String query = "match (a:item)-[e:bundled]->(b:item) return a, e";
        // The byte-array overload takes the query with its charset. In the first row, cell 0 is
        // vertex a and cell 1 is edge e.
        GraphRecord row = client.submit(query.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8).all().get(0);
        JSONObject vertex = JSON.parseObject(row.getGraphElement(0).toString());
        assertEquals("item", vertex.getString("label"));
        // Properties follow schema order, so index 1 is name, after id at index 0. The edge's only
        // property, qty, has its value as the text "4".
        assertEquals("pen", vertex.getJSONArray("properties").getJSONObject(1).getString("value"));
        JSONObject edge = JSON.parseObject(row.getGraphElement(1).toString());
        assertEquals("bundled", edge.getString("label"));
        assertEquals("qty", edge.getJSONArray("properties").getJSONObject(0).getString("property_name"));
        assertEquals("4", edge.getJSONArray("properties").getJSONObject(0).getString("value"));

        assertEquals(3, client.submitWithoutRetry("match (n:item) return n.name").all().size());
        // A label that does not exist makes the server answer with code 6004, which the client
        // raises as ClientGrpcException.
        ClientGrpcException error = assertThrows(ClientGrpcException.class, () -> client.submit("match (n:nobody) return n"));
        assertTrue(error.getMessage().contains("Code: 6004"), error.getMessage());
        client.close();
    }

    @Test
    void setGraphLoadsTheGraphSchemas() {
        Client client = cluster.connect("calvivio", "calvivio");
        // Choosing the graph after connecting loads its schemas, so the edge property names of
        // bundled are known even though no graph was given at connect.
        client.setGraph("shop");
        assertEquals(List.of("qty"), client.get_edge_property_schema_by_type("bundled"));
        assertEquals(3, client.submit("match (n:item) return n").all().size());
        client.close();
    }

    @Test
    void aKafkaFileWithoutTheOptionalKeysStillBuildsTheCluster() throws Exception {
        // The file goes in the working directory and is removed in finally, even when building a
        // cluster fails. The first content has only the topic; the second turns Kafka on with
        // serializers. Creating and closing a cluster must succeed for both.
        Path file = Path.of("kafka.properties");
        try {
            for (String properties : List.of("calvivio_kafka_topic=inserts\n",
                    "calvivio_use_kafka=true\ncalvivio_kafka_topic=inserts\nbootstrap.servers=127.0.0.1:9\n"
                            + "key.serializer=org.apache.kafka.common.serialization.StringSerializer\n"
                            + "value.serializer=org.apache.kafka.common.serialization.StringSerializer\n")) {
                Files.writeString(file, properties);
                Cluster.build().addContactPoint(server.getAddress()).create("calvivio", "calvivio").close();
            }
        } finally {
            Files.deleteIfExists(file);
        }
    }

    @Test
    void haClientLogsInAndQueries() {
        HAClient client = new HAClient(server.getAddress());
        client.login("calvivio", "calvivio", "shop");
        List<GraphRecord> names = client.query("match (n:item) return n.name").all();
        // Names come back in insertion order, taken as each row's first value string.
        assertEquals(List.of("pen", "ink", "pad"), names.stream().map(r -> r.getValueStringList().get(0)).toList());
        client.close();
    }

    @Test
    void eachCallHasItsOwnDeadline() throws Exception {
        // threads_timeout is static and shared with every test, so the old value is kept here and
        // put back in finally.
        long timeout = ClientConfig.threads_timeout;
        ClientConfig.threads_timeout = 1000L;
        try {
            HAClient client = new HAClient(server.getAddress());
            client.login("calvivio", "calvivio", "shop");
            // Sleeping past the 1000 ms timeout after login shows that the query gets a fresh
            // deadline rather than one fixed when the client was made.
            Thread.sleep(1500);
            assertEquals(3, client.query("match (n:item) return n.name").all().size());
            client.close();
        } finally {
            ClientConfig.threads_timeout = timeout;
        }
    }
}
