/*
 * An edge record. Its label is the edge type trimmed of surrounding spaces, its type is always
 * EDGE, and its id starts out empty. The property map is held by reference, so later changes by
 * the caller show through getProperties.
 */
package com.calvivio.client;

import java.util.Map;

class KafkaEdgeMessage implements KafkaRecordMessage {
    private final String edgeType;
    private final Map<String, String> properties;
    String id = "";

    @Override
    public String getLabel() {
        return edgeType;
    }

    public KafkaEdgeMessage(String edgeType, Map<String, String> properties) {
        // trim() means a null edge type fails here with a NullPointerException.
        this.edgeType = edgeType.trim();
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public RecordMessageType getType() {
        return RecordMessageType.EDGE;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String getId() {
        return id;
    }
}
