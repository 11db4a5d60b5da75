/*
 * Holds one parsed vertex: its trimmed type label, its property map, and an id taken from a
 * property whose key is ID in any letter case. toString renders it as a type 0 JSON record, which
 * the factory writes into the data array for vertices that are not part of an edge triple.
 */
package com.calvivio.client;

import java.util.Map;

class KafkaVertexMessage implements KafkaRecordMessage
{
    private final String vertexType;

    private final Map<String, String> properties;

    /**
     * Stays "" when no key matches ID. If several keys match, the last one visited in the map's
     * iteration order wins.
     */
    String id = "";

    @Override public String getLabel()
    {
        return vertexType;
    }

    @Override public RecordMessageType getType()
    {
        return RecordMessageType.VERTEX;
    }

    public KafkaVertexMessage(String vertexType, Map<String, String> properties)
    {
        this.vertexType = vertexType.trim();
        // The caller's map is stored by reference, and getProperties returns that same map.
        this.properties = properties;
        this.properties.keySet().forEach(item -> {
           if (item.equalsIgnoreCase("ID")) {
               id = this.properties.get(item);
           }
        });
    }

    @Override public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("{\"label\":\"%s\",\"type\":0,\"content\":{", vertexType));
        int counter = 0;
        for (String key : properties.keySet()) {
            if (counter != 0) {
                sb.append(',');
            }
            // Keys and values are written without escaping.
            sb.append(String.format("\"%s\":\"%s\"", key, properties.get(key)));
            counter++;
        }
        sb.append("}}");
        return sb.toString();
    }

    @Override public Map<String, String> getProperties()
    {
        return this.properties;
    }

    @Override
    public String getId() {
        return id;
    }
}
