// Part of the stand-in for the graph database server, which can't be had here (see StandInServer):
// the statements it understands.
package com.welrezo.calvivio.standin;

import com.welrezo.calvivio.standin.Graphs.Edge;
import com.welrezo.calvivio.standin.Graphs.EdgeKey;
import com.welrezo.calvivio.standin.Graphs.EdgeType;
import com.welrezo.calvivio.standin.Graphs.Graph;
import com.welrezo.calvivio.standin.Graphs.Property;
import com.welrezo.calvivio.standin.Graphs.Schema;
import com.welrezo.calvivio.standin.Graphs.Vertex;
import com.welrezo.calvivio.standin.Graphs.VertexType;
import com.welrezo.calvivio.standin.Values.Cell;

import common.Common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and runs, against the in-memory graphs, the statements the programs send: set session ...;
 * USE [GRAPH] g; CREATE GRAPH / VERTEX / [TEMPORAL] EDGE [IF NOT EXISTS] ...; SHOW VERTEXES / EDGES /
 * SERVERS; DESC GRAPH g FULL|ALL, DESC VERTEX v FULL, DESC EDGE e FULL; INSERT of vertices and
 * edges [OVERWRITE [ALL]]; match (n:V) [WHERE ...] return ...; match (a:S)-[e:E]->(b:D) [WHERE ...]
 * return ... [temporal all]. Error codes are those of the driver's ExceptionHandler.
 */
class Statements {
    /**
     * Parses one statement with the Text cursor and runs it on the shared Graphs while holding
     * that object's lock, returning a Result that StandInServer pages out and Replies encodes.
     * Syntax errors and failures of a whole statement throw StatementException with one of the
     * codes below. INSERT instead goes on past a failing item and lists that item's ItemError text
     * in its single reply row. MATCH walks the vertices of one type, or the edges of one type
     * between the named end types, and on a temporal edge type keeps only the latest timestamp per
     * vertex pair unless TEMPORAL ALL is given. A Result is marked graphElements when a whole
     * vertex or edge is returned.
     */
    static final int INTERNAL_ERROR = 6;
    static final int VALUE_TYPE_ERROR = 101;
    static final int SESSION_UNAVAILABLE = 1001;
    static final int RESULT_UNAVAILABLE = 1201;
    static final int INVALID_PROPERTY_EXPR = 3302;
    static final int ALIAS_NOT_FOUND = 3308;
    static final int INVALID_TIMESTAMP = 3319;
    static final int SYNTAX_ERROR = 3326;
    static final int GRAPH_NOT_FOUND = 6000;
    static final int VERTEX_TYPE_NOT_FOUND = 6004;
    static final int EDGE_TYPE_NOT_FOUND = 6005;
    static final int PRIMARY_KEY_NOT_FOUND = 6006;
    static final int MULTIPLE_PRIMARY_KEYS = 6007;
    static final int DUPLICATED_PROPERTY_NAME = 6009;
    static final int GRAPH_ALREADY_EXISTS = 6010;
    static final int VERTEX_TYPE_ALREADY_EXISTS = 6011;
    static final int EDGE_TYPE_ALREADY_EXISTS = 6012;
    static final int PROPERTY_NOT_FOUND = 6018;
    static final int VERTEX_TYPE_PAIR_NOT_FOUND = 6019;
    static final int VERTEX_ALREADY_EXISTS = 7901;
    static final int VERTEX_NOT_FOUND = 7903;
    static final int EDGE_ALREADY_EXISTS = 7904;

    /** A statement that failed as a whole; the reply is "Code: code, Message: message" with state 0. */
    static class StatementException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        StatementException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The rows of a statement; graphElements rows travel as msgpack with the graph's schema row. */
    static class Result {
        final List<String> header;
        final List<List<Cell>> rows;
        final Graph graph;
        final boolean graphElements;

        Result(List<String> header, List<List<Cell>> rows, Graph graph, boolean graphElements) {
            this.header = header;
            this.rows = rows;
            this.graph = graph;
            this.graphElements = graphElements;
        }

        static Result empty() {
            return new Result(List.of(), List.of(), null, false);
        }

        boolean hasGraphElements() {
            return graphElements;
        }
    }

    private final Graphs graphs;
    private final String serverAddress;

    Statements(Graphs graphs, String serverAddress) {
        this.graphs = graphs;
        this.serverAddress = serverAddress;
    }

    /** Runs one statement for a session whose current graph is session.graph; USE changes it. */
    Result run(StandInServer.Session session, String statement) {
        Text text = new Text(statement);
        synchronized (graphs) {
            if (text.word("SET")) {
                // session settings such as request_timeout have no effect here
                return Result.empty();
            } else if (text.word("USE")) {
                text.word("GRAPH");
                String name = text.ident();
                text.finish();
                graph(name);
                session.graph = name;
                return Result.empty();
            } else if (text.word("CREATE")) {
                return create(session, text);
            } else if (text.word("SHOW")) {
                return show(session, text);
            } else if (text.word("DESC") || text.word("DESCRIBE")) {
                return describe(session, text);
            } else if (text.word("INSERT")) {
                return insert(graph(session.graph), text);
            } else if (text.word("MATCH")) {
                return match(graph(session.graph), text);
            }
            throw text.error("unsupported statement");
        }
    }

    private Graph graph(String name) {
        Graph graph = graphs.get(name);
        if (graph == null) {
            throw new StatementException(GRAPH_NOT_FOUND, String.format("graph %s not found", name));
        }
        return graph;
    }

    private static VertexType vertexType(Graph graph, String name) {
        VertexType type = graph.vertexTypes.get(name);
        if (type == null) {
            throw new StatementException(VERTEX_TYPE_NOT_FOUND, String.format("vertex type %s not found", name));
        }
        return type;
    }

    private static EdgeType edgeType(Graph graph, String name) {
        EdgeType type = graph.edgeTypes.get(name);
        if (type == null) {
            throw new StatementException(EDGE_TYPE_NOT_FOUND, String.format("edge type %s not found", name));
        }
        return type;
    }

    // ---- CREATE ----

    private Result create(StandInServer.Session session, Text text) {
        if (text.word("GRAPH")) {
            return createGraph(text);
        }
        boolean temporal = text.word("TEMPORAL");
        boolean vertex = !temporal && text.word("VERTEX");
        if (!vertex && !text.word("EDGE")) {
            throw text.error("expected GRAPH, VERTEX or EDGE");
        }
        boolean ifNotExists = ifNotExists(text);
        String name = text.ident();
        List<Property> properties = new ArrayList<>();
        List<String[]> pairs = new ArrayList<>();
        text.expect("(");
        while (!text.sym(")")) {
            if (!vertex && text.word("FROM")) {
                String from = text.ident();
                text.expectWord("TO");
                pairs.add(new String[] {from, text.ident()});
            } else {
                properties.add(propertyDefinition(text));
            }
            if (!text.sym(",")) {
                text.expect(")");
                break;
            }
        }
        text.finish();

        Graph graph = graph(session.graph);
        Set<String> names = new HashSet<>();
        long primaryKeys = properties.stream().filter(p -> p.primaryKey).count();
        for (Property property : properties) {
            if (!names.add(property.name)) {
                throw new StatementException(DUPLICATED_PROPERTY_NAME, "duplicated property " + property.name);
            }
        }
        if (primaryKeys > 1) {
            throw new StatementException(MULTIPLE_PRIMARY_KEYS, name + " has more than one primary key");
        }
        if (vertex) {
            if (graph.vertexTypes.containsKey(name)) {
                if (ifNotExists) {
                    return Result.empty();
                }
                throw new StatementException(VERTEX_TYPE_ALREADY_EXISTS, String.format("vertex type %s already exists", name));
            }
            if (primaryKeys == 0) {
                throw new StatementException(PRIMARY_KEY_NOT_FOUND, name + " has no primary key");
            }
            graph.addVertexType(name, properties);
        } else {
            if (graph.edgeTypes.containsKey(name)) {
                if (ifNotExists) {
                    return Result.empty();
                }
                throw new StatementException(EDGE_TYPE_ALREADY_EXISTS, String.format("edge type %s already exists", name));
            }
            for (String[] pair : pairs) {
                vertexType(graph, pair[0]);
                vertexType(graph, pair[1]);
            }
            graph.addEdgeType(name, temporal, properties, pairs);
        }
        return Result.empty();
    }

    private Result createGraph(Text text) {
        boolean ifNotExists = ifNotExists(text);
        String name = text.ident();
        int partitionNum = 1;
        String comment = "";
        String charset = null;
        String collation = null;
        if (text.sym("(")) {
            do {
                String option = text.ident();
                text.expect("=");
                Object value = text.literal();
                if (option.equalsIgnoreCase("PARTITION_NUM")) {
                    partitionNum = Integer.parseInt(value.toString());
                }
            } while (text.sym(","));
            text.expect(")");
        }
        while (!text.end()) {
            if (text.word("COMMENT")) {
                text.sym("=");
                comment = text.string();
            } else if (text.word("CHARSET")) {
                text.sym("=");
                charset = text.ident();
            } else if (text.word("COLLATION")) {
                text.sym("=");
                collation = text.ident();
            } else {
                throw text.error("unexpected text");
            }
        }
        if (graphs.get(name) != null) {
            if (ifNotExists) {
                return Result.empty();
            }
            throw new StatementException(GRAPH_ALREADY_EXISTS, String.format("graph %s already exists", name));
        }
        Graph graph = graphs.create(name);
        graph.partitionNum = partitionNum;
        graph.comment = comment;
        if (charset != null) {
            graph.charset = charset;
        }
        if (collation != null) {
            graph.collation = collation;
        }
        return Result.empty();
    }

    private static boolean ifNotExists(Text text) {
        if (text.word("IF")) {
            text.expectWord("NOT");
            text.expectWord("EXISTS");
            return true;
        }
        return false;
    }

    /** [PRIMARY KEY] name type[(length)] | array(type), then NULL, NOT NULL, PRIMARY KEY, COMMENT "..." in any order. */
    private static Property propertyDefinition(Text text) {
        boolean primaryKey = false;
        if (text.word("PRIMARY")) {
            text.expectWord("KEY");
            primaryKey = true;
        }
        String name = text.ident();
        String type = text.ident();
        int length = 0;
        String element = null;
        if (text.sym("(")) {
            if (type.equalsIgnoreCase("array")) {
                element = text.ident();
            } else {
                length = Integer.parseInt(text.literal().toString());
            }
            text.expect(")");
        }
        boolean nullable = true;
        String comment = "";
        while (true) {
            if (text.word("NOT")) {
                text.expectWord("NULL");
                nullable = false;
            } else if (text.word("NULL")) {
                nullable = true;
            } else if (text.word("PRIMARY")) {
                text.expectWord("KEY");
                primaryKey = true;
            } else if (text.word("COMMENT")) {
                comment = text.string();
            } else {
                break;
            }
        }
        return new Property(name, Values.typeName(type, element), length, nullable && !primaryKey, primaryKey, comment);
    }

    // ---- SHOW and DESC ----

    private Result show(StandInServer.Session session, Text text) {
        List<List<Cell>> rows = new ArrayList<>();
        List<String> header;
        if (text.word("VERTEXES")) {
            header = List.of("vertex_type_name");
            graph(session.graph).vertexTypes.keySet().forEach(name -> rows.add(List.of(Cell.string(name))));
        } else if (text.word("EDGES")) {
            header = List.of("edge_type_name");
            graph(session.graph).edgeTypes.keySet().forEach(name -> rows.add(List.of(Cell.string(name))));
        } else if (text.word("SERVERS")) {
            header = List.of("service_address", "status");
            rows.add(List.of(Cell.string(serverAddress), Cell.string("Online")));
        } else {
            throw text.error("expected VERTEXES, EDGES or SERVERS");
        }
        text.finish();
        return new Result(header, rows, null, false);
    }

    private Result describe(StandInServer.Session session, Text text) {
        if (text.word("GRAPH")) {
            Graph graph = graph(text.ident());
            boolean all = text.word("ALL");
            if (!all) {
                text.word("FULL");
            }
            text.finish();
            Cell graphSchema = Cell.schema(Common.ValueMsg.newBuilder().setValueGraphSchema(graphSchema(graph)).build());
            if (!all) {
                return new Result(List.of("graph"), List.of(List.of(graphSchema)), null, false);
            }
            // The older client reads three arrays: graph, vertex and edge schemas.
            List<Cell> vertexes = new ArrayList<>();
            graph.vertexTypes.values().forEach(type -> vertexes.add(vertexSchema(graph, type)));
            List<Cell> edges = new ArrayList<>();
            graph.edgeTypes.values().forEach(type -> edges.add(edgeSchema(graph, type)));
            List<Cell> row = List.of(Cell.list(List.of(graphSchema)), Cell.list(vertexes), Cell.list(edges));
            return new Result(List.of("graph", "vertexes", "edges"), List.of(row), null, false);
        }
        Graph graph = graph(session.graph);
        Cell schema;
        String column;
        if (text.word("VERTEX")) {
            schema = vertexSchema(graph, vertexType(graph, text.ident()));
            column = "vertex";
        } else if (text.word("EDGE")) {
            schema = edgeSchema(graph, edgeType(graph, text.ident()));
            column = "edge";
        } else {
            throw text.error("expected GRAPH, VERTEX or EDGE");
        }
        text.word("FULL");
        text.finish();
        return new Result(List.of(column), List.of(List.of(schema)), null, false);
    }

    private static Common.GraphSchemaMsg graphSchema(Graph graph) {
        return Common.GraphSchemaMsg.newBuilder()
                .setGraphId(graph.id)
                .setGraphName(graph.name)
                .setPartitionNumber(graph.partitionNum)
                .setComment(graph.comment)
                .setCharsetName(graph.charset)
                .setCollateName(graph.collation)
                .build();
    }

    private static List<Common.PropertyMsg> propertyMsgs(Schema type) {
        List<Common.PropertyMsg> msgs = new ArrayList<>();
        for (int i = 0; i < type.properties.size(); i++) {
            Property property = type.properties.get(i);
            msgs.add(Common.PropertyMsg.newBuilder()
                    .setPropertyId(i + 1)
                    .setPropertyName(property.name)
                    .setPropertyType(property.type)
                    .setTypeLength(property.length)
                    .setNullable(property.nullable)
                    .setPrimaryKey(property.primaryKey)
                    .setOrder(i)
                    .setComment(property.comment)
                    .build());
        }
        return msgs;
    }

    private static Cell vertexSchema(Graph graph, VertexType type) {
        Property key = type.properties.get(type.primaryKey);
        return Cell.schema(Common.ValueMsg.newBuilder().setValueVertexSchema(Common.VertexSchemaMsg.newBuilder()
                .setGraphId(graph.id)
                .setVertexTypeId(type.id)
                .setVertexTypeName(type.name)
                .setSchemaVersion(1)
                .setDataVersion(1)
                .setStatus("Normal")
                .setKeyType(key.type)
                .setKeyLength(key.length)
                .addAllProperties(propertyMsgs(type))).build());
    }

    private static Cell edgeSchema(Graph graph, EdgeType type) {
        Common.EdgeSchemaMsg.Builder schema = Common.EdgeSchemaMsg.newBuilder()
                .setGraphId(graph.id)
                .setEdgeTypeId(type.id)
                .setEdgeTypeName(type.name)
                .setSchemaVersion(1)
                .setStatus("Normal")
                .setTemporal(type.temporal)
                .addAllProperties(propertyMsgs(type));
        for (String[] pair : type.pairs) {
            schema.addVertexTypePair(Common.VertexTypePairMsg.newBuilder()
                    .setFromId(graph.vertexTypes.get(pair[0]).id)
                    .setToId(graph.vertexTypes.get(pair[1]).id)
                    .setStatus("Normal")
                    .setFromName(pair[0])
                    .setToName(pair[1]));
        }
        return Cell.schema(Common.ValueMsg.newBuilder().setValueEdgeSchema(schema).build());
    }

    // ---- INSERT ----

    /** A node pattern (:Type{key: value, ...}). */
    private record Node(String type, Map<String, Object> properties) {
    }

    /** A vertex item has no edge; an edge item is src-[:edge{...}]->dst. */
    private record Item(Node src, Node edge, Node dst) {
    }

    private static class ItemError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ItemError(int code, String message) {
            super(String.format("Code: %d, Message: %s", code, message));
        }
    }

    /**
     * INSERT item, item, ... [OVERWRITE [ALL]]. One reply row: vertexes and edges written, and the
     * item errors (an existing key without OVERWRITE, a missing end vertex, a bad value, ...) as an
     * array in column 2. OVERWRITE updates the given properties, OVERWRITE ALL replaces them all.
     */
    private Result insert(Graph graph, Text text) {
        List<Item> items = new ArrayList<>();
        // The converters send a bare "INSERT" when every row of a batch was skipped.
        while (text.peek('(')) {
            Node src = node(text);
            if (text.sym("-")) {
                text.expect("[");
                text.optionalIdent();
                text.expect(":");
                String edge = text.ident();
                Map<String, Object> properties = text.peek('{') ? map(text) : new LinkedHashMap<>();
                text.expect("]");
                text.expect("->");
                items.add(new Item(src, new Node(edge, properties), node(text)));
            } else {
                items.add(new Item(src, null, null));
            }
            if (!text.sym(",")) {
                break;
            }
        }
        boolean overwrite = text.word("OVERWRITE");
        boolean all = overwrite && text.word("ALL");
        text.finish();

        for (Item item : items) {
            vertexType(graph, item.src.type);
            if (item.edge != null) {
                edgeType(graph, item.edge.type);
                vertexType(graph, item.dst.type);
            }
        }
        long vertexes = 0;
        long edges = 0;
        List<Cell> errors = new ArrayList<>();
        for (Item item : items) {
            try {
                if (item.edge == null) {
                    insertVertex(vertexType(graph, item.src.type), item.src.properties, overwrite, all);
                    vertexes++;
                } else {
                    insertEdge(graph, item, overwrite, all);
                    edges++;
                }
            } catch (ItemError e) {
                errors.add(Cell.string(e.getMessage()));
            }
        }
        List<Cell> row = List.of(Cell.int64(vertexes), Cell.int64(edges), Cell.list(errors));
        return new Result(List.of("vertexes", "edges", "errors"), List.of(row), null, false);
    }

    private static Node node(Text text) {
        text.expect("(");
        text.optionalIdent();
        text.expect(":");
        String type = text.ident();
        Map<String, Object> properties = text.peek('{') ? map(text) : new LinkedHashMap<>();
        text.expect(")");
        return new Node(type, properties);
    }

    private static Map<String, Object> map(Text text) {
        Map<String, Object> map = new LinkedHashMap<>();
        text.expect("{");
        if (text.sym("}")) {
            return map;
        }
        do {
            String key = text.ident();
            text.expect(":");
            map.put(key, text.mapValue());
        } while (text.sym(","));
        text.expect("}");
        return map;
    }

    /** Values of the given properties in schema order; properties not given stay null. */
    private static Object[] values(Schema type, Map<String, Object> given, Object[] base) {
        Object[] values = base == null ? new Object[type.properties.size()] : base.clone();
        for (Map.Entry<String, Object> entry : given.entrySet()) {
            int index = type.indexOf(entry.getKey());
            if (index < 0) {
                throw new ItemError(PROPERTY_NOT_FOUND, String.format("property %s not found in %s", entry.getKey(), type.name));
            }
            Property property = type.properties.get(index);
            try {
                values[index] = Values.coerce(property.type, entry.getValue());
            } catch (IllegalArgumentException e) {
                throw new ItemError(VALUE_TYPE_ERROR, String.format("%s.%s: %s", type.name, property.name, e.getMessage()));
            }
        }
        return values;
    }

    private static Object key(VertexType type, Map<String, Object> properties) {
        Property key = type.properties.get(type.primaryKey);
        Object value = properties.get(key.name);
        if (value == null) {
            throw new ItemError(PRIMARY_KEY_NOT_FOUND, String.format("no value for primary key %s of %s", key.name, type.name));
        }
        try {
            return Values.coerce(key.type, value);
        } catch (IllegalArgumentException e) {
            throw new ItemError(VALUE_TYPE_ERROR, String.format("%s.%s: %s", type.name, key.name, e.getMessage()));
        }
    }

    private static void insertVertex(VertexType type, Map<String, Object> properties, boolean overwrite, boolean all) {
        Object key = key(type, properties);
        Vertex vertex = type.vertices.get(key);
        if (vertex == null) {
            type.add(key, values(type, properties, null));
        } else if (!overwrite) {
            throw new ItemError(VERTEX_ALREADY_EXISTS, String.format("vertex %s(%s) already exists", type.name, key));
        } else {
            vertex.values = values(type, properties, all ? null : vertex.values);
        }
    }

    private static void insertEdge(Graph graph, Item item, boolean overwrite, boolean all) {
        VertexType srcType = vertexType(graph, item.src.type);
        VertexType dstType = vertexType(graph, item.dst.type);
        EdgeType type = edgeType(graph, item.edge.type);
        if (!type.hasPair(srcType.name, dstType.name)) {
            throw new ItemError(VERTEX_TYPE_PAIR_NOT_FOUND,
                    String.format("edge type %s has no pair FROM %s TO %s", type.name, srcType.name, dstType.name));
        }
        Object srcKey = key(srcType, item.src.properties);
        Object dstKey = key(dstType, item.dst.properties);
        if (!srcType.vertices.containsKey(srcKey)) {
            throw new ItemError(VERTEX_NOT_FOUND, String.format("vertex %s(%s) not found", srcType.name, srcKey));
        }
        if (!dstType.vertices.containsKey(dstKey)) {
            throw new ItemError(VERTEX_NOT_FOUND, String.format("vertex %s(%s) not found", dstType.name, dstKey));
        }
        Map<String, Object> properties = new LinkedHashMap<>(item.edge.properties);
        long ts = 0;
        if (type.temporal && properties.containsKey("_ts")) {
            try {
                ts = Values.timestamp(properties.remove("_ts"));
            } catch (IllegalArgumentException e) {
                throw new ItemError(INVALID_TIMESTAMP, e.getMessage());
            }
        }
        EdgeKey key = new EdgeKey(srcType.name, srcKey, dstType.name, dstKey, ts);
        Edge edge = type.edges.get(key);
        if (edge == null) {
            type.edges.put(key, new Edge(key, values(type, properties, null)));
        } else if (!overwrite) {
            throw new ItemError(EDGE_ALREADY_EXISTS, String.format("edge %s from %s(%s) to %s(%s) already exists",
                    type.name, srcType.name, srcKey, dstType.name, dstKey));
        } else {
            edge.values = values(type, properties, all ? null : edge.values);
        }
    }

    // ---- MATCH ----

    /** A condition alias.property op literal. */
    private record Condition(String alias, String property, String op, Object literal) {
    }

    /** A return item: alias, alias.property, or temporal(alias). */
    private record ReturnItem(String alias, String property, boolean temporal) {
        String header() {
            return temporal ? "temporal(" + alias + ")" : property == null ? alias : alias + "." + property;
        }
    }

    /** What the aliases of one match row are bound to. */
    private record Binding(VertexType srcType, Vertex src, EdgeType edgeType, Edge edge, VertexType dstType, Vertex dst) {
    }

    /**
     * match (a:V) [WHERE ...] return ... and match (a:S)-[e:E]->(b:D) [WHERE ...] return ...
     * [temporal all]. Without "temporal all" a temporal edge type shows only the latest version of
     * each edge.
     */
    private Result match(Graph graph, Text text) {
        text.expect("(");
        String srcAlias = text.ident();
        text.expect(":");
        VertexType srcType = vertexType(graph, text.ident());
        text.expect(")");
        String edgeAlias = null;
        EdgeType edgeType = null;
        String dstAlias = null;
        VertexType dstType = null;
        if (text.sym("-")) {
            text.expect("[");
            edgeAlias = text.ident();
            text.expect(":");
            edgeType = edgeType(graph, text.ident());
            text.expect("]");
            text.expect("->");
            text.expect("(");
            dstAlias = text.ident();
            text.expect(":");
            dstType = vertexType(graph, text.ident());
            text.expect(")");
        }
        List<Condition> conditions = new ArrayList<>();
        if (text.word("WHERE")) {
            do {
                String alias = text.ident();
                text.expect(".");
                String property = text.ident();
                String op = text.operator();
                conditions.add(new Condition(alias, property, op, text.literal()));
            } while (text.word("AND"));
        }
        text.expectWord("RETURN");
        List<ReturnItem> items = new ArrayList<>();
        do {
            if (text.word("temporal")) {
                text.expect("(");
                items.add(new ReturnItem(text.ident(), null, true));
                text.expect(")");
            } else {
                String alias = text.ident();
                items.add(new ReturnItem(alias, text.sym(".") ? text.ident() : null, false));
            }
        } while (text.sym(","));
        boolean allVersions = false;
        if (text.word("TEMPORAL")) {
            text.expectWord("ALL");
            allVersions = true;
        }
        text.finish();

        List<Binding> bindings = new ArrayList<>();
        if (edgeType == null) {
            srcType.vertices.values().forEach(v -> bindings.add(new Binding(srcType, v, null, null, null, null)));
        } else {
            Map<List<Object>, Edge> latest = new LinkedHashMap<>();
            for (Edge edge : edgeType.edges.values()) {
                EdgeKey key = edge.key;
                if (!key.srcType().equals(srcType.name) || !key.dstType().equals(dstType.name)) {
                    continue;
                }
                if (edgeType.temporal && !allVersions) {
                    latest.merge(List.of(key.srcKey(), key.dstKey()), edge, (a, b) -> b.key.ts() > a.key.ts() ? b : a);
                } else {
                    latest.put(List.of(key.srcKey(), key.dstKey(), key.ts()), edge);
                }
            }
            for (Edge edge : latest.values()) {
                Vertex src = srcType.vertices.get(edge.key.srcKey());
                Vertex dst = dstType.vertices.get(edge.key.dstKey());
                bindings.add(new Binding(srcType, src, edgeType, edge, dstType, dst));
            }
        }

        List<String> aliases = new ArrayList<>();
        aliases.add(srcAlias);
        aliases.add(edgeAlias);
        aliases.add(dstAlias);
        List<String> header = new ArrayList<>();
        boolean graphElements = false;
        for (ReturnItem item : items) {
            int index = aliasIndex(aliases, item.alias);
            if (item.temporal && index != 1) {
                throw new StatementException(INVALID_PROPERTY_EXPR, "temporal() takes an edge: " + item.alias);
            }
            if (item.property != null) {
                property(index == 1 ? edgeType : index == 0 ? srcType : dstType, item.property);
            }
            graphElements |= item.property == null && !item.temporal;
            header.add(item.header());
        }
        for (Condition condition : conditions) {
            int index = aliasIndex(aliases, condition.alias);
            property(index == 1 ? edgeType : index == 0 ? srcType : dstType, condition.property);
        }

        List<List<Cell>> rows = new ArrayList<>();
        for (Binding binding : bindings) {
            if (!conditions.stream().allMatch(c -> holds(c, aliases, binding))) {
                continue;
            }
            List<Cell> row = new ArrayList<>();
            for (ReturnItem item : items) {
                row.add(cell(item, aliasIndex(aliases, item.alias), binding));
            }
            rows.add(row);
        }
        return new Result(header, rows, graph, graphElements);
    }

    private static int aliasIndex(List<String> aliases, String alias) {
        int index = aliases.indexOf(alias);
        if (index < 0) {
            throw new StatementException(ALIAS_NOT_FOUND, "alias " + alias + " not found");
        }
        return index;
    }

    private static int property(Schema type, String name) {
        int index = type.indexOf(name);
        if (index < 0) {
            throw new StatementException(PROPERTY_NOT_FOUND, String.format("property %s not found in %s", name, type.name));
        }
        return index;
    }

    /** The schema and the values an alias (0 source vertex, 1 edge, 2 target vertex) stands for. */
    private static Schema schemaOf(int index, Binding binding) {
        return index == 0 ? binding.srcType : index == 1 ? binding.edgeType : binding.dstType;
    }

    private static Object[] valuesOf(int index, Binding binding) {
        return index == 0 ? binding.src.values : index == 1 ? binding.edge.values : binding.dst.values;
    }

    private static boolean holds(Condition condition, List<String> aliases, Binding binding) {
        int index = aliasIndex(aliases, condition.alias);
        Schema type = schemaOf(index, binding);
        Integer order = Values.compare(valuesOf(index, binding)[property(type, condition.property)], condition.literal);
        if (order == null) {
            return false;
        }
        switch (condition.op) {
            case "=":
                return order == 0;
            case "<>":
            case "!=":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            default:
                return order >= 0;
        }
    }

    private static Cell cell(ReturnItem item, int index, Binding binding) {
        if (item.temporal) {
            return Cell.int64(binding.edge.key.ts());
        }
        Schema type = schemaOf(index, binding);
        if (item.property != null) {
            int property = property(type, item.property);
            return Cell.property(type.properties.get(property).type, valuesOf(index, binding)[property]);
        }
        if (index == 1) {
            return Cell.edge(binding.edgeType, binding.edge, binding.src.vid, binding.dst.vid);
        }
        return Cell.vertex((VertexType) type, index == 0 ? binding.src : binding.dst);
    }

    // ---- text ----

    /** A cursor over a statement's text; keywords match case-insensitively. */
    static final class Text {
        private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

        private final String s;
        private int pos;

        Text(String statement) {
            // Comments, the ENABLE_FOLLOWER_READ hint and a trailing ';' are dropped.
            String text = statement.replaceAll("(?s)/\\*.*?\\*/", " ")
                    .replaceAll("(?i)\\bENABLE_FOLLOWER_READ\\b", " ").trim();
            while (text.endsWith(";")) {
                text = text.substring(0, text.length() - 1).trim();
            }
            this.s = text;
        }

        StatementException error(String message) {
            return new StatementException(SYNTAX_ERROR,
                    String.format("%s at position %d: %s", message, pos, s.substring(pos, Math.min(s.length(), pos + 60))));
        }

        private void ws() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private static boolean identChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '$';
        }

        boolean end() {
            ws();
            return pos >= s.length();
        }

        void finish() {
            if (!end()) {
                throw error("unexpected text");
            }
        }

        boolean peek(char c) {
            ws();
            return pos < s.length() && s.charAt(pos) == c;
        }

        boolean word(String keyword) {
            ws();
            int end = pos + keyword.length();
            if (s.regionMatches(true, pos, keyword, 0, keyword.length())
                    && (end == s.length() || !identChar(s.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        void expectWord(String keyword) {
            if (!word(keyword)) {
                throw error("expected " + keyword);
            }
        }

        boolean sym(String symbol) {
            ws();
            if (s.startsWith(symbol, pos)) {
                pos += symbol.length();
                return true;
            }
            return false;
        }

        void expect(String symbol) {
            if (!sym(symbol)) {
                throw error("expected '" + symbol + "'");
            }
        }

        String operator() {
            for (String op : new String[] {"<>", "!=", "<=", ">=", "=", "<", ">"}) {
                if (sym(op)) {
                    return op;
                }
            }
            throw error("expected a comparison");
        }

        String ident() {
            String ident = optionalIdent();
            if (ident == null) {
                throw error("expected a name");
            }
            return ident;
        }

        String optionalIdent() {
            ws();
            if (peek('`')) {
                int close = s.indexOf('`', pos + 1);
                if (close < 0) {
                    throw error("unclosed `");
                }
                String ident = s.substring(pos + 1, close);
                pos = close + 1;
                return ident;
            }
            int start = pos;
            while (pos < s.length() && identChar(s.charAt(pos))) {
                pos++;
            }
            return start == pos ? null : s.substring(start, pos);
        }

        String string() {
            ws();
            if (!peek('"') && !peek('\'')) {
                throw error("expected a quoted string");
            }
            char quote = s.charAt(pos++);
            StringBuilder sb = new StringBuilder();
            while (pos < s.length() && s.charAt(pos) != quote) {
                char c = s.charAt(pos++);
                if (c == '\\' && pos < s.length()) {
                    char next = s.charAt(pos++);
                    switch (next) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case 'r' -> sb.append('\r');
                        case '\\', '"', '\'' -> sb.append(next);
                        default -> sb.append(c).append(next);
                    }
                } else {
                    sb.append(c);
                }
            }
            if (pos >= s.length()) {
                throw error("unclosed string");
            }
            pos++;
            return sb.toString();
        }

        /** A string, number, true/false/null or [list]; integers become Long, other numbers Double. */
        Object literal() {
            ws();
            if (peek('"') || peek('\'')) {
                return string();
            }
            if (sym("[")) {
                List<Object> list = new ArrayList<>();
                if (sym("]")) {
                    return list;
                }
                do {
                    list.add(literal());
                } while (sym(","));
                expect("]");
                return list;
            }
            Matcher number = NUMBER.matcher(s).region(pos, s.length());
            if (number.lookingAt()) {
                pos = number.end();
                String text = number.group();
                if (text.matches("[-+]?\\d+")) {
                    try {
                        return Long.parseLong(text.startsWith("+") ? text.substring(1) : text);
                    } catch (NumberFormatException e) {
                        return Double.parseDouble(text);
                    }
                }
                return Double.parseDouble(text);
            }
            if (word("true")) {
                return Boolean.TRUE;
            }
            if (word("false")) {
                return Boolean.FALSE;
            }
            if (word("null")) {
                return null;
            }
            throw error("expected a value");
        }

        /** A literal inside {...}; text that is no literal, up to the next ',' or '}', is taken as written. */
        Object mapValue() {
            int start = pos;
            try {
                Object value = literal();
                if (peek(',') || peek('}')) {
                    return value;
                }
            } catch (StatementException e) {
                // taken as written below
            }
            pos = start;
            int end = pos;
            while (end < s.length() && s.charAt(end) != ',' && s.charAt(end) != '}') {
                end++;
            }
            String raw = s.substring(pos, end).trim();
            if (raw.isEmpty()) {
                throw error("expected a value");
            }
            pos = end;
            return raw;
        }
    }
}
