// Part of the stand-in for the graph database server, which can't be had here (see StandInServer):
// the in-memory graphs that the stand-in's statements read and write.
package com.welrezo.calvivio.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store: graphs with their vertex and edge types and the data inserted into them.
 */
class Graphs {
    static final String DEFAULT_GRAPH = "default_graph_0";

    final Map<String, Graph> byName = new LinkedHashMap<>();
    private int nextGraphId = 0;

    Graphs() {
        create(DEFAULT_GRAPH);
    }

    Graph get(String name) {
        return byName.get(name);
    }

    Graph create(String name) {
        Graph graph = new Graph(nextGraphId++, name);
        byName.put(name, graph);
        return graph;
    }

    static class Graph {
        final int id;
        final String name;
        int partitionNum = 1;
        String comment = "";
        String charset = "utf8";
        String collation = "utf8_bin";
        final Map<String, VertexType> vertexTypes = new LinkedHashMap<>();
        final Map<String, EdgeType> edgeTypes = new LinkedHashMap<>();

        Graph(int id, String name) {
            this.id = id;
            this.name = name;
        }

        VertexType addVertexType(String name, List<Property> properties) {
            // Vertex type ids sit in the top 9 bits of a vid.
            VertexType type = new VertexType(vertexTypes.size() + 1, name, properties);
            vertexTypes.put(name, type);
            return type;
        }

        EdgeType addEdgeType(String name, boolean temporal, List<Property> properties, List<String[]> pairs) {
            // Odd ids only: replies list each edge type under id and 2 * id (see Replies.edgeKey).
            EdgeType type = new EdgeType(2 * edgeTypes.size() + 1, name, temporal, properties, pairs);
            edgeTypes.put(name, type);
            return type;
        }
    }

    /** A property of a vertex or edge type; type is the name DESC reports, e.g. INT64, STRING, ArrayInt32. */
    static class Property {
        final String name;
        final String type;
        final int length;
        final boolean nullable;
        final boolean primaryKey;
        final String comment;

        Property(String name, String type, int length, boolean nullable, boolean primaryKey, String comment) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.nullable = nullable;
            this.primaryKey = primaryKey;
            this.comment = comment;
        }
    }

    abstract static class Schema {
        final int id;
        final String name;
        final List<Property> properties;

        Schema(int id, String name, List<Property> properties) {
            this.id = id;
            this.name = name;
            this.properties = properties;
        }

        int indexOf(String property) {
            for (int i = 0; i < properties.size(); i++) {
                if (properties.get(i).name.equals(property)) {
                    return i;
                }
            }
            return -1;
        }

        List<String> propertyNames() {
            List<String> names = new ArrayList<>();
            properties.forEach(p -> names.add(p.name));
            return names;
        }
    }

    static class VertexType extends Schema {
        final int primaryKey;
        /** Vertices by primary key value (Long or String), in insertion order. */
        final Map<Object, Vertex> vertices = new LinkedHashMap<>();
        private long nextSequence = 1;

        VertexType(int id, String name, List<Property> properties) {
            super(id, name, properties);
            int pk = -1;
            for (int i = 0; i < properties.size(); i++) {
                if (properties.get(i).primaryKey) {
                    pk = i;
                }
            }
            this.primaryKey = pk;
        }

        Vertex add(Object key, Object[] values) {
            Vertex vertex = new Vertex(((long) id << 55) | nextSequence++, values);
            vertices.put(key, vertex);
            return vertex;
        }
    }

    static class Vertex {
        final long vid;
        Object[] values;

        Vertex(long vid, Object[] values) {
            this.vid = vid;
            this.values = values;
        }
    }

    static class EdgeType extends Schema {
        final boolean temporal;
        /** FROM/TO vertex type names. */
        final List<String[]> pairs;
        final Map<EdgeKey, Edge> edges = new LinkedHashMap<>();

        EdgeType(int id, String name, boolean temporal, List<Property> properties, List<String[]> pairs) {
            super(id, name, properties);
            this.temporal = temporal;
            this.pairs = pairs;
        }

        boolean hasPair(String from, String to) {
            return pairs.stream().anyMatch(p -> p[0].equals(from) && p[1].equals(to));
        }
    }

    /** An edge is identified by its end vertices and, for temporal edges, its timestamp. */
    record EdgeKey(String srcType, Object srcKey, String dstType, Object dstKey, long ts) {
    }

    static class Edge {
        final EdgeKey key;
        Object[] values;

        Edge(EdgeKey key, Object[] values) {
            this.key = key;
            this.values = values;
        }
    }
}
