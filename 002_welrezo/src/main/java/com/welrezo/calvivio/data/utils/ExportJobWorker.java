/*
 * Exports one graph's schema and data from the database into a folder. run opens a driver and one
 * shared SmartSession, creates the data/ and schema/ subdirectories, and then runs generateDDLData
 * before generateCSVData. That order is required: generateDDLData fills the vertexes and edges
 * lists and the two schema maps, and every CSV step reads them. The schema goes to
 * schema/schema.cql as CREATE GRAPH, USE GRAPH, vertex and then edge statements. The data goes to
 * one CSV per vertex type and one CSV per edge and vertex-type pair, all queried over the same
 * session, which close releases before the driver.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.csv.CSVFileWriter;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.GraphValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExportJobWorker {
    private final static Logger logger = LoggerFactory.getLogger(ExportJobWorker.class);

    /**
     * Graph name taken from the config; used as the session database, in DESC GRAPH, and in the
     * USE GRAPH line of schema.cql.
     */
    private String database;
    /**
     * CREATE GRAPH statement
     */
    private String graphCreateStatement;

    /**
     * Vertex type names in the order "show vertexes" returned them; set by generateDDLData and
     * iterated again by generateCSVData.
     */
    private List<String> vertexes;
    /**
     * One statement per entry of vertexes, in the same order; a type whose DESC returns no rows
     * contributes an empty string.
     */
    private List<String> vertexCreateStatements;

    /**
     * Edge type names from "show edges"; every name has already been passed through
     * updateEdgeCache when the list is built.
     */
    private List<String> edges;
    private List<String> edgeCreateStatements;

    /**
     * Schema cache keyed by vertex type name, filled by getCreateVertexStatement and, on a miss,
     * by updateVertexCache. The CSV methods read it without a presence check, so every name they
     * are given needs an entry.
     */
    private Map<String, VertexSchemaValue> vertexSchemaValueMap;
    /**
     * Filled first by updateEdgeCache while edges are listed, then overwritten by
     * getCreateEdgeStatement with a fresh DESC result for the same key.
     */
    private Map<String, EdgeSchemaValue> edgeSchemaValueMap;

    /**
     * Both paths end in a slash, e.g. data folder "/out" gives "/out/data/" and "/out/schema/".
     */
    private final String exportDataDirectory;
    private final String exportSchemaDirectory;

    private Driver driver;
    private SmartSession session;

    private PlatformExportConfig exportConfig;
    /**
     * Carries the configured data split character into every CSVFileWriter this class creates.
     */
    private CSVConfig csvConfig;

    private char dataSplitChar;

    /**
     * Only derives paths and settings from the config; no connection is opened until run.
     */
    public ExportJobWorker(PlatformExportConfig exportConfig) {
        this.exportConfig = exportConfig;
        this.database = exportConfig.getGraphName();
        this.vertexCreateStatements = new ArrayList<>();
        this.edgeCreateStatements = new ArrayList<>();
        this.vertexSchemaValueMap = new HashMap<>();
        this.edgeSchemaValueMap = new HashMap<>();

        this.exportDataDirectory = String.format("%s/data/", exportConfig.getDataFolder());
        this.exportSchemaDirectory = String.format("%s/schema/", exportConfig.getDataFolder());

        dataSplitChar = exportConfig.getDataSplitChar();

        csvConfig = new CSVConfig();
        csvConfig.setDataSplit(exportConfig.getDataSplitChar());
    }

    public void run() throws Exception {
        driver = GraphDatabase.driver(exportConfig.getServerAddress(), AuthTokens.basic(
                exportConfig.getUserName(), exportConfig.getPassword()));

        // The same timeout value is applied to the gRPC channel here and to server requests
        // through the session statement below.
        SessionConfig config = SessionConfig.builder().withGrpcTimeout(720000000L).build();

        // SmartSession is also passed where a Session is expected, so every query in this class,
        // DDL and data alike, goes through this single session.
        this.session = new SmartSession(driver, this.database, config, LoadConfig.ActionType.INSERT);
        session.run("set session request_timeout=720000000");

        // Directories must exist before schema.cql and the CSV files are opened for writing.
        prepareDirectory();

        // Generate all DDL data
        generateDDLData();

        // Generate all CSV data
        generateCSVData();

        close();
    }

    /**
     * Paths are made canonical first, so a relative data folder is resolved against the working
     * directory. mkdirs also creates missing parents. A failed creation is only logged, and run
     * carries on.
     */
    private void prepareDirectory() {
        try {
            List<File> filesToCreate = new LinkedList<>();
            filesToCreate.add(new File(new File(exportDataDirectory).getCanonicalPath()));
            filesToCreate.add(new File(new File(exportSchemaDirectory).getCanonicalPath()));

            for (File file : filesToCreate){
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        logger.info(String.format("Create direcotry %s succeed!", file.getCanonicalFile()));
                    } else {
                        logger.error(String.format("Create direcotry %s failed!", file.getCanonicalFile()));
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from getCanonicalPath lands here before the loop runs, so neither
            // directory is created.
            e.printStackTrace();
        }
    }

    /**
     * Generate all DDL data
     */
    private void generateDDLData() throws Exception {
        // Listing edges also caches each edge schema. The vertex cache is filled by the statement
        // loop below.
        graphCreateStatement = getGraphDefinitionByGraphName(database);
        vertexes = getSelectedVertexesFromDB(database);
        edges = getSelectedEdgesFromDB(database);

        // Generate vertex DDL statements for each vertex
        vertexes.forEach(item -> {
            try {
                vertexCreateStatements.add(getCreateVertexStatement(database, item));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Generate edge DDL statements for each edge
        edges.forEach(item -> {
            try {
                // addAll is used because the per-edge call returns a list that is empty when DESC
                // EDGE finds nothing.
                edgeCreateStatements.addAll(getCreateEdgeStatement(database, item));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        try {
            // Vertex statements are written before edge statements because edge statements name
            // their vertex types in FROM ... TO clauses.
            OutputStreamWriter f = new FileWriter(String.format("%s/schema.cql", exportSchemaDirectory));
            f.write(graphCreateStatement);
            f.write(";\n");
            f.write(String.format("USE GRAPH %s;\n", database));
            for (String cql : vertexCreateStatements) {
                f.write(cql);
                f.write(";\n");
            }

            for (String cql : edgeCreateStatements) {
                f.write(cql);
                f.write(";\n");
            }

            f.flush();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Generate all CSV data
     */
    private void generateCSVData() throws Exception {
        // Execute query for each vertex and store data into files
        for (String vertex : vertexes) {
            // Vertices are exported before edges. Each call runs its own query on the shared
            // session and writes its own file.
            generateCSVDataForVertex(session, vertex);
        }

        for (String edgeKey : edges) {
            generateCSVDataForEdge(session, edgeKey);
        }
    }

    /**
     * Generate CSV data for edge, one file per vertex type pair
     *
     * @param session session for DB query
     * @param edgeName Edge name
     */
    private void generateCSVDataForEdge(Session session, String edgeName) throws Exception {
        // Relies on the cache entry stored during generateDDLData for this edge name.
        EdgeSchemaValue edgeSchemaValue = edgeSchemaValueMap.get(edgeName);
        List<PropertyValue> propertyValues = edgeSchemaValue.getProperties();
        ArrayList<String> propertyNames = new ArrayList<>();
        if (propertyValues != null) {
            propertyValues.forEach(item -> propertyNames.add(item.getPropertyName()));
        }

        boolean isTemporalEdge = edgeSchemaValue.isTemporal();
        if (isTemporalEdge) {
            // Temporal edges get a synthetic "_ts" column placed after all real properties. The
            // query builder below turns it into temporal(e) instead of e._ts.
            propertyNames.add("_ts");
        }

        // One query and one file per from/to pair, so an edge declared between several vertex-type
        // pairs yields several CSVs.
        for (VertexTypePairValue vertexTypePairValue : edgeSchemaValue.getVertexTypePair()) {
            String fromName = vertexTypePairValue.getFromName().get();
            String toName = vertexTypePairValue.getToName().get();

            // Update vertex cache
            updateVertexCache(fromName);
            updateVertexCache(toName);

            VertexSchemaValue srcVertexSchema = vertexSchemaValueMap.get(fromName);
            VertexSchemaValue dstVertexSchema = vertexSchemaValueMap.get(toName);
            // If several properties are flagged as primary key, the last one in schema order is
            // used.
            String srcPrimaryKeyName = "";
            String dstPrimaryKeyName = "";
            if (srcVertexSchema.getProperties() != null) {
                for (PropertyValue p : srcVertexSchema.getProperties()) {
                    if (p.isPrimaryKey()) {
                        srcPrimaryKeyName = p.getPropertyName();
                    }
                }
            }

            if (dstVertexSchema.getProperties() != null) {
                for (PropertyValue p : dstVertexSchema.getProperties()) {
                    if (p.isPrimaryKey()) {
                        dstPrimaryKeyName = p.getPropertyName();
                    }
                }
            }

            if (srcPrimaryKeyName.isEmpty() || dstPrimaryKeyName.isEmpty()) {
                throw new RuntimeException("Failed to find primary key for edge: " + edgeName);
            }

            // Projection layout: column 0 is the source key, column 1 the target key, column 2 the
            // edge itself, and columns 3 onward the properties. For a temporal edge with property
            // since, this gives "srcVertex.id, dstVertex.id, e,e.since,temporal(e)".
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("srcVertex.%s, ", srcPrimaryKeyName));
            sb.append(String.format("dstVertex.%s, ", dstPrimaryKeyName));
            sb.append("e,");

            propertyNames.forEach(item -> {
                if (item.equalsIgnoreCase("_ts")) {
                    sb.append("temporal(e),");
                } else {
                    sb.append(String.format("e.%s,", item));
                }
            });

            // Drops the trailing comma. With no properties it drops the comma after "e", leaving
            // "e".
            sb.deleteCharAt(sb.length() - 1);

            String query = String.format("match (srcVertex:%s)-[e:%s]->(dstVertex:%s) return %s",
                    fromName, edgeName, toName, sb);

            logger.info("Query: " + query);
            Result result = session.run(query);

            // Names the file from_edge_to_0_0.csv, which splits on "_" into the five parts
            // FileUtils.getImportEdgeItemConfigFromFilePath accepts, as long as no type name
            // contains "_".
            CSVFileWriter csvFileWriter = new CSVFileWriter(String.format("%s/%s_%s_%s_0_0.csv",
                    exportDataDirectory, fromName, edgeName, toName), csvConfig);
            String[] propertyNamesData = new String[2 + propertyNames.size()];
            // Header columns are qualified by the endpoint type, e.g. "Person.id", then the bare
            // property names, including "_ts".
            propertyNamesData[0] = String.format("%s.%s", fromName, srcPrimaryKeyName);
            propertyNamesData[1] = String.format("%s.%s", toName, dstPrimaryKeyName);
            for (int i = 0; i < propertyNames.size(); i++) {
                propertyNamesData[2 + i] = propertyNames.get(i);
            }

            csvFileWriter.printRecord(propertyNamesData);
            while (result.hasNext()) {
                GraphRecord record = result.next();
                Value sourceVertexPrimaryKeyValue = record.values().get(0);
                Value targetVertexPrimaryKeyValue = record.values().get(1);
                Value rawEdgeValue = record.values().get(2);
                // Column 2 must hold an edge; otherwise the export stops at the first such row.
                if(!rawEdgeValue.hasEdge()) {
                    throw new RuntimeException("Unexpected value type: expect get edge value");
                }
                rawEdgeValue.asEdge();

                int columnsSize = 2/*src + dst*/ + propertyNames.size();
                String[] data = new String[columnsSize];
                // Primary keys may only be INTEGER, LONG or STRING. Any other key type aborts the
                // export of this edge.
                if (sourceVertexPrimaryKeyValue.type().name().equals("INTEGER")) {
                    data[0] = String.valueOf(sourceVertexPrimaryKeyValue.asInteger());
                } else if (sourceVertexPrimaryKeyValue.type().name().equals("LONG")) {
                    data[0] = String.valueOf(sourceVertexPrimaryKeyValue.asLong());
                } else if (sourceVertexPrimaryKeyValue.type().name().equals("STRING")) {
                    data[0] = sourceVertexPrimaryKeyValue.asString();
                } else {
                    throw new RuntimeException("Unexpected primary key type: " + sourceVertexPrimaryKeyValue.type());
                }

                if (targetVertexPrimaryKeyValue.type().name().equals("INTEGER")) {
                    data[1] = String.valueOf(targetVertexPrimaryKeyValue.asInteger());
                } else if (targetVertexPrimaryKeyValue.type().name().equals("LONG")) {
                    data[1] = String.valueOf(targetVertexPrimaryKeyValue.asLong());
                } else if (targetVertexPrimaryKeyValue.type().name().equals("STRING")) {
                    data[1] = targetVertexPrimaryKeyValue.asString();
                } else {
                    throw new RuntimeException("Unexpected primary key type: " + targetVertexPrimaryKeyValue.type());
                }

                // Reads from offset 3 because column 2 holds the edge value, which is not written
                // to the CSV.
                for (int i = 0; i < propertyNames.size(); i++) {
                    data[2 + i] = record.values().get(3 + i).asString();
                }

                csvFileWriter.printRecord(data);
            }

            // Each pair's writer is flushed and closed before the next pair's query runs.
            csvFileWriter.flush();
            csvFileWriter.close();
        }
    }

    /**
     * Generate CSV data for vertex
     *
     * @param session session for DB query
     * @param vertex Vertex name
     */
    private void generateCSVDataForVertex(Session session, String vertex) throws Exception {
        // Reads the schema cached by getCreateVertexStatement for this name.
        VertexSchemaValue vertexSchemaValue = vertexSchemaValueMap.get(vertex);
        List<PropertyValue> propertyValues = vertexSchemaValue.getProperties();
        ArrayList<String> propertyNames = new ArrayList<>();
        if (propertyValues != null) {
            for (PropertyValue item : propertyValues) {
                // The _OID property is skipped (matched case-insensitively), just as in the
                // generated CREATE VERTEX statement.
                if (item.getPropertyName().equalsIgnoreCase("_OID")) {
                    continue;
                }
                propertyNames.add(item.getPropertyName());
            }
        }

        // No property, no need to export
        if (propertyNames.isEmpty()) {
            // No file at all is written for such a type, not even a header.
            return ;
        }

        StringBuilder sb = new StringBuilder();
        propertyNames.forEach(item -> sb.append(String.format("n.%s, ", item)));
        if (!propertyNames.isEmpty()) {
            // Trims the final ", ", e.g. properties id and name give "n.id, n.name".
            sb.delete(sb.length() - 2, sb.length());
        }

        String query = String.format("match (n:%s) return %s", vertex, sb);
        logger.info("Query: " + query);
        Result result = session.run(query);

        // Names the file vertex_0_0.csv, the three-part pattern that
        // FileUtils.getImportVertexItemConfigFromFilePath accepts.
        CSVFileWriter csvFileWriter = new CSVFileWriter(String.format("%s/%s_0_0.csv", exportDataDirectory, vertex), csvConfig);
        String[] propertyNamesData = new String[propertyNames.size()];
        for (int i = 0; i < propertyNames.size(); i++) {
            propertyNamesData[i] = propertyNames.get(i);
        }

        csvFileWriter.printRecord(propertyNamesData);
        while (result.hasNext()) {
            GraphRecord record = result.next();
            List<Value> values = record.values();
            // Rows with no values are skipped instead of being written as empty lines.
            if (values.isEmpty()) {
                continue;
            }

            // Each row is sized by the returned values, not by the header.
            String[] data = new String[values.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = values.get(i).asString();
            }
            csvFileWriter.printRecord(data);
        }

        csvFileWriter.flush();
        csvFileWriter.close();
    }

    private List<String> getSelectedVertexesFromDB(String database) throws Exception {
        List<String> vertexes = new ArrayList<>();

        List<GraphRecord> records = getQueryResults(database, "show vertexes");
        if (records.isEmpty()) {
            return vertexes;
        }

        // The column index is found once from the first record's keys and applied to every row.
        List<String> keys = records.get(0).keys();
        int typeNameIdx = keys.indexOf("vertex_type_name");
        if (typeNameIdx == -1) {
            throw new RuntimeException("Failed to find 'vertex_type_name' when fetch vertexes");
        }

        for (GraphRecord record : records) {
            // Vertex name
            String vertexTypeName = record.get(typeNameIdx).asString();
            vertexes.add(vertexTypeName);
        }
        
        return vertexes;
    }

    /**
     * Queries DESC VERTEX only on a cache miss. An empty result leaves the cache unchanged.
     */
    private void updateVertexCache(String vertexName) throws Exception {
        if (vertexSchemaValueMap.containsKey(vertexName)) {
            return ;
        }

        List<GraphRecord> records = getQueryResults(database, String.format("DESC VERTEX %s FULL", vertexName));
        if (records.isEmpty()) {
            return;
        }

        VertexSchemaValue schemaValue = records.get(0).get(0).asVertexSchema();
        vertexSchemaValueMap.put(vertexName, schemaValue);
    }

    /**
     * Same on-miss rule as updateVertexCache, but for edge schemas.
     */
    private void updateEdgeCache(String edgeName) throws Exception {
        if (edgeSchemaValueMap.containsKey(edgeName)) {
            return ;
        }

        List<GraphRecord> records = getQueryResults(database, String.format("DESC EDGE %s FULL", edgeName));
        if (records.isEmpty()) {
            return;
        }

        EdgeSchemaValue edgeSchemaValue = records.get(0).get(0).asEdgeSchema();
        edgeSchemaValueMap.put(edgeName, edgeSchemaValue);
    }

    private List<String> getSelectedEdgesFromDB(String database) throws Exception {
        List<String> edges = new ArrayList<>();
        List<GraphRecord> records = getQueryResults(database, "show edges");
        if (records.isEmpty()) {
            return edges;
        }
        List<String> keys = records.get(0).keys();
        int typeNameIdx = keys.indexOf("edge_type_name");
        if (typeNameIdx == -1) {
            throw new RuntimeException("Failed to find 'edge_type_name' when fetch edges");
        }

        for (GraphRecord record : records) {
            // Edge name
            String edgeTypeName = record.get(typeNameIdx).asString();
            updateEdgeCache(edgeTypeName);
            edges.add(edgeTypeName);
        }

        return edges;
    }


    /**
     * Always queries DESC VERTEX and overwrites the cache entry, even if updateVertexCache already
     * stored one. The result looks like CREATE VERTEX IF NOT EXISTS Person (PRIMARY KEY id <type>
     * COMMENT "c", name STRING(32) NOT NULL COMMENT ""). The primary key column gets no NULL or
     * NOT NULL clause.
     */
    private String getCreateVertexStatement(String database, String vertexName) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC VERTEX %s FULL", vertexName));
        if (records.isEmpty()) {
            return "";
        }

        VertexSchemaValue vertexSchemaValue = records.get(0).get(0).asVertexSchema();
        vertexSchemaValueMap.put(vertexName, vertexSchemaValue);

        String vertexTypeName = vertexSchemaValue.getVertexTypeName();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE VERTEX IF NOT EXISTS %s (", vertexTypeName));
        // This flag is set only for a written column, as _OID adds no text, so the delete below
        // trims the ", " left by the last column and never the prefix.
        boolean sbModified = false;
        for (PropertyValue propertyValue : vertexSchemaValue.getProperties()) {
            String nullable = propertyValue.isNullable() ? "NULL" : "NOT NULL";
            String comment = String.format("COMMENT \"%s\"", propertyValue.getComment());
            if (propertyValue.isPrimaryKey()) {
                sb.append(String.format("PRIMARY KEY %s %s %s, ",
                        propertyValue.getPropertyName(),
                        getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()),
                        comment));
                sbModified = true;
            } else if (!propertyValue.getPropertyName().equalsIgnoreCase("_OID")) {
                sb.append(String.format("%s %s %s %s, ",
                        propertyValue.getPropertyName(),
                        getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()),
                        nullable,
                        comment));
                sbModified = true;
            }
        }
        if (sbModified) {
            sb.delete(sb.length() - 2, sb.length());
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Matches case-insensitively. The four array types become array(...) syntax, and string with a
     * nonzero length becomes STRING(n), e.g. ("string", 32) gives "STRING(32)" and ("string", 0)
     * gives "STRING". Any other type name is returned unchanged.
     */
    private String getFormattedDataType(String type, int length) {
        if (type.equalsIgnoreCase("arrayf32")) {
            return "array(float)";
        } else if (type.equalsIgnoreCase("arrayint32")) {
            return "array(int32)";
        } else if (type.equalsIgnoreCase("arrayint64")) {
            return "array(int64)";
        } else if (type.equalsIgnoreCase("arraystring")) {
            return "array(string)";
        } else if (type.equalsIgnoreCase("string")) {
            if (length != 0) {
                return String.format("STRING(%d)", length);
            } else {
                return "STRING";
            }
        }

        return type;
    }

    /**
     * Returns either one statement or an empty list, and stores the fetched schema in the edge
     * cache on the way.
     */
    private List<String> getCreateEdgeStatement(String database, String edgeName) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC EDGE %s FULL", edgeName));
        if (records.isEmpty()) {
            return new ArrayList<>();
        }

        EdgeSchemaValue edgeSchemaValue = records.get(0).get(0).asEdgeSchema();
        edgeSchemaValueMap.put(edgeName, edgeSchemaValue);

        String edgeTypeName = edgeSchemaValue.getEdgeTypeName();

        List<String> createEdgeStatements = new ArrayList<>();
        createEdgeStatements.add(getCreateEdgeStatement(edgeSchemaValue.getVertexTypePair(), edgeTypeName, edgeSchemaValue));

        return createEdgeStatements;
    }

    /**
     * Properties are each followed by ", ", then each vertex pair by ",", e.g. CREATE EDGE IF NOT
     * EXISTS knows (since <type> NULL COMMENT "", FROM Person TO Person,FROM Person TO City). The
     * final deleteCharAt removes only the comma after the last pair.
     */
    private String getCreateEdgeStatement(
            List<VertexTypePairValue> vertexTypePairValues,
            String edgeTypeName,
            EdgeSchemaValue edgeSchemaValue) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (edgeSchemaValue.isTemporal()) {
            sb.append(String.format("CREATE TEMPORAL EDGE IF NOT EXISTS %s (", edgeTypeName));
        } else {
            sb.append(String.format("CREATE EDGE IF NOT EXISTS %s (", edgeTypeName));
        }

        for (PropertyValue propertyValue : edgeSchemaValue.getProperties()) {
            String nullable = propertyValue.isNullable() ? "NULL" : "NOT NULL";
            String comment = String.format("COMMENT \"%s\"", propertyValue.getComment());
            if (propertyValue.isPrimaryKey()) {
                sb.append(String.format("PRIMARY KEY %s %s %s, ",
                        propertyValue.getPropertyName(),
                        getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()),
                        comment));
            } else {
                sb.append(String.format("%s %s %s %s, ",
                        propertyValue.getPropertyName(),
                        getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()),
                        nullable,
                        comment));
            }
        }

        for (VertexTypePairValue vertexTypePairValue : vertexTypePairValues) {
            String fromVertexName = vertexTypePairValue.getFromName().get();
            String toVertexName = vertexTypePairValue.getToName().get();
            sb.append(String.format("FROM %s TO %s,", fromVertexName, toVertexName));
        }

        if (!vertexTypePairValues.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Returns an empty string when DESC GRAPH gives no rows. schema.cql then starts with a bare
     * ";".
     */
    private String getGraphDefinitionByGraphName(String database) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC GRAPH %s FULL", database));
        if (records.isEmpty()) {
            return "";
        }

        GraphValue graphSchema = records.get(0).get(0).asGraphSchema();
        return getCreateGraphStatement(graphSchema);
    }

    private String getCreateGraphStatement(GraphValue graphSchemaValue) {
        // Produces e.g. CREATE GRAPH IF NOT EXISTS g(PARTITION_NUM=4) COMMENT = "c" CHARSET =
        // <charset> COLLATION = <collation>, with each value taken straight from the graph schema.
        return String.format("CREATE GRAPH IF NOT EXISTS %s(PARTITION_NUM=%s) COMMENT = \"%s\" CHARSET = %s COLLATION = %s",
                graphSchemaValue.getGraphName(),
                graphSchemaValue.getPartitionNumber(),
                graphSchemaValue.getComment(),
                graphSchemaValue.getCharsetName(),
                graphSchemaValue.getCollateName());
    }

    /**
     * list() reads the whole result into memory, which suits the small DESC and SHOW queries made
     * through this helper.
     */
    private List<GraphRecord> getQueryResults(String database, String query) throws Exception {
        Result result = session.run(query);
        return result.list();
    }

    /**
     * The session is closed before the driver it was created from.
     */
    private void close() {
        session.close();
        driver.close();
    }

}
