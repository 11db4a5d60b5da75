/*
 * Checks KafkaRecordMessageFactory.parse, which turns an INSERT statement and a label separator
 * into JSON with a data array. Vertices become type 0 items, an edge becomes a type 1 item, and
 * any other statement gives the empty string.
 */
package com.calvivio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The message Cluster.sendQueryRequestToKafka mirrors for an INSERT.
 */
class KafkaRecordMessageFactoryTest {

    @Test
    void vertexesBecomeType0ItemsWithTheirProperties() {
        String message = KafkaRecordMessageFactory.parse("insert (:person{id:7, name:'gil'}), (:city{ID:\"x1\"})", "_");
        JSONObject expected = JSON.parseObject("{\"data\":[{\"label\":\"person\",\"type\":0,\"content\":{\"id\":\"7\",\"name\":\"gil\"}},"
                + "{\"label\":\"city\",\"type\":0,\"content\":{\"ID\":\"x1\"}}]}");
        // Compared as parsed objects, so key order does not matter here. The number 7 becomes the
        // text "7", single and double quotes are stripped, key case is kept, and lowercase insert
        // is accepted.
        assertEquals(expected, JSON.parseObject(message));
    }

    @Test
    void anEdgeJoinsItsLabelsAndTakesTheIdsOfItsEnds() {
        String message = KafkaRecordMessageFactory.parse("INSERT (:person{id:7})-[:knows{since:2024}]->(:person{Id:8})", "|");
        // Compared as exact text, so key order matters. srcId and dstId come from each end's id
        // key whatever its case, and the end vertices are not listed as items of their own.
        assertEquals("{\"data\":[{\"label\":\"person|knows|person\",\"type\":1,\"content\":{\"srcId\":\"7\",\"dstId\":\"8\",\"since\":\"2024\"}}]}",
                message);
    }

    @Test
    void anEdgeWithoutPropertiesKeepsTheVertexAfterIt() {
        String message = KafkaRecordMessageFactory.parse("INSERT (:person{id:7})-[:knows]->(:person{id:8})", "_");
        assertEquals("{\"data\":[{\"label\":\"person_knows_person\",\"type\":1,\"content\":{\"srcId\":\"7\",\"dstId\":\"8\"}}]}",
                message);
    }

    @Test
    void otherStatementsGiveNoMessage() {
        assertEquals("", KafkaRecordMessageFactory.parse("match (n:person) return n", "_"));
    }
}
