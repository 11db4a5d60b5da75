/*
 * Turns an INSERT query made of "(...)" vertex items and "[...]" edge items into a JSON string of
 * the form {"data":[...]}. parse checks the INSERT prefix in any letter case and hands the rest to
 * parseItems. parseItems recursively builds an ordered list of vertex and edge messages. parse
 * then drains that list from the front: while any edge remains, it reads a vertex-edge-vertex
 * triple as one type 1 record, and otherwise it writes a lone vertex through its own toString as a
 * type 0 record.
 */
package com.calvivio.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Deprecated
class KafkaRecordMessageFactory
{
    public static String parse(String query, String edgeSeparator)
    {
        // Upper-casing is used only for the prefix test; the body is cut from the original query,
        // so labels and values keep their case.
        String formatedString = query.toUpperCase();
        String K_INSERT_PREFIX = "INSERT ";
        if (!formatedString.startsWith(K_INSERT_PREFIX)) {
            // A non-INSERT query yields an empty string rather than an empty data array.
            return "";
        }
        List<KafkaRecordMessage> results = parseItems(query.substring(K_INSERT_PREFIX.length()).trim());

        StringBuilder sb = new StringBuilder();
        sb.append("{\"data\":[");
        int counter = 0;
        while (!results.isEmpty()) {
            if (counter != 0) {
                sb.append(',');
            }
            counter++;
            // The list is rescanned on every pass, so once the last edge has been consumed the
            // remaining vertices are emitted one at a time.
            boolean existsEdge = results.stream().anyMatch(item -> item.getType() == RecordMessageType.EDGE);
            if (existsEdge) {
                KafkaRecordMessage vertex1 = results.get(0);
                KafkaRecordMessage edge = results.get(1);
                KafkaRecordMessage vertex2 = results.get(2);

                // The label joins the three labels with edgeSeparator; for example "Person",
                // "knows" and "City" with "_" give "Person_knows_City". The src and dst ids come
                // from each vertex's ID property.
                sb.append(String.format("{\"label\":\"%s\",\"type\":1,\"content\":{", vertex1.getLabel() + edgeSeparator + edge.getLabel() + edgeSeparator + vertex2.getLabel()));
                sb.append(String.format("\"srcId\":\"%s\",\"dstId\":\"%s\"", vertex1.getId(), vertex2.getId()));

                for (String key : edge.getProperties().keySet()) {
                    sb.append(",");
                    sb.append(String.format("\"%s\":\"%s\"", key.trim(), edge.getProperties().get(key).trim()));
                }
                sb.append("}}");

                // Removing index 0 three times drops the triple, because the list shifts left
                // after each removal.
                results.remove(0);
                results.remove(0);
                results.remove(0);
            }
            else {
                sb.append(results.get(0));
                results.remove(0);
            }
        }
        sb.append("]}");

        return sb.toString();
    }

    // Parses "(...)" vertex and "[...]" edge items one by one, recursing on the remainder.
    private static List<KafkaRecordMessage> parseItems(String queryBody)
    {
        List<KafkaRecordMessage> results = new ArrayList<>();
        int pos = 0;
        // Each recursion works on the remainder, so the first ':' and the first '}' found belong
        // to the current item.
        if (queryBody.startsWith("(")) {
            int vertexTypeStartIdx = queryBody.indexOf(':');
            int vertexTypeEndIdx = queryBody.indexOf('{', vertexTypeStartIdx);
            String vertexType = queryBody.substring(vertexTypeStartIdx + 1, vertexTypeEndIdx).trim();
            int vertexContentStartIdx = vertexTypeEndIdx + 1;
            int vertexContentEndIdx = queryBody.indexOf('}');
            String vertexContent = queryBody.substring(vertexContentStartIdx, vertexContentEndIdx).trim();
            String[] contentPairs = vertexContent.split(",");
            Map<String, String> properties = new HashMap<>();

            for (String propertyItem : contentPairs) {
                // Only the text between the first and second ':' becomes the value.
                String[] keyValue = propertyItem.split(":");
                if (keyValue.length > 1) {
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();
                    // The first and last characters are dropped when the value starts with a
                    // quote, so 'Bob' becomes Bob.
                    if (value.startsWith("'") || value.startsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    properties.put(key, value);
                }
                else {
                    // A pair without ':' is logged and skipped; it does not abort the parse.
                    System.out.println("Failed to parse record: " + queryBody);
                }
            }
            results.add(new KafkaVertexMessage(vertexType, properties));
            pos = vertexContentEndIdx + 1;
        }
        else if (queryBody.startsWith("[")) {
            int edgeTypeStartIdx = queryBody.indexOf(':');
            // An edge without properties ends its type at ']' and has no content.
            int edgeTypeEndIdx = StringUtils.indexOfAny(queryBody, "{]");
            String edgeType = queryBody.substring(edgeTypeStartIdx + 1, edgeTypeEndIdx).trim();
            int edgeContentStartIdx = edgeTypeEndIdx + 1;
            // When the edge has no '{', its content is empty and ends right after ']'.
            int edgeContentEndIdx = queryBody.charAt(edgeTypeEndIdx) == '{' ? queryBody.indexOf('}') : edgeContentStartIdx;
            String edgeContent = queryBody.substring(edgeContentStartIdx, edgeContentEndIdx).trim();
            // Empty edge content yields no pairs, so a bare edge such as [e:knows] logs nothing.
            String[] contentPairs = edgeContent.isEmpty() ? new String[0] : edgeContent.split(",");
            Map<String, String> properties = new HashMap<>();

            for (String propertyItem : contentPairs) {
                String[] keyValue = propertyItem.split(":");
                if (keyValue.length > 1) {
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();
                    if (value.startsWith("'") || value.startsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    properties.put(key, value);
                }
                else {
                    System.out.println("Failed to parse record: " + queryBody);
                }
            }
            results.add(new KafkaEdgeMessage(edgeType, properties));
            pos = edgeContentEndIdx + 1;
        }
        else {
            // Any other character, such as ')', '-', '>' or a space, is skipped one at a time. For
            // "(a:P{id:1})-[e:K]->(b:P{id:2})" this yields vertex, edge, vertex.
            pos++;
        }

        // Each skipped character adds one level of recursion.
        if (pos < queryBody.length()) {
            results.addAll(parseItems(queryBody.substring(pos)));
        }
        return results;
    }

}
