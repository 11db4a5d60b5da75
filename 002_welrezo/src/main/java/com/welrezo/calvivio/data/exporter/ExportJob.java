/*
 * Exports one graph from a graph database server into a schema script and CSV data files. The
 * constructor only reads the import/export configuration; run opens a driver and one session,
 * creates the data and schema directories, writes schema.cql from DESC results, and then writes
 * CSV files per vertex type and per edge endpoint pair before closing the session and driver. The
 * DDL step must come first, because it fills the vertex and edge type lists and the schema caches
 * that the CSV step reads. Optional per-type mappings narrow which types, properties and rows are
 * exported, and an empty mapping exports everything. Failed CSV queries are retried, and
 * unrecoverable errors end the process with status -1.
 */
package com.welrezo.calvivio.data.exporter;

import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.csv.CSVFileWriter;
import com.welrezo.calvivio.data.utils.SmartSession;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.EdgeValue;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of an export run: the type lists and schema caches filled by the DDL step are
 * read by the CSV step, and one session serves both; each call to run opens a new driver and
 * session into the fields.
 */
public class ExportJob {

    private static final Logger logger = LoggerFactory.getLogger(ExportJob.class);

    /**
     * Graph name from the config; it is passed to the session, the DESC GRAPH query and the USE
     * GRAPH line of the schema script.
     */
    private String database;
    private String graphCreateStatement;
    /**
     * Type names in the order the server lists them, already narrowed by the mappings;
     * generateDDLData and generateCSVData both iterate these lists.
     */
    private List<String> vertexes;
    private List<String> vertexCreateStatements;
    private List<String> edges;
    private List<String> edgeCreateStatements;
    /**
     * Schema caches keyed by type name. The getCreate...Statement methods fill them during the DDL
     * step, and updateVertexCache adds endpoint types of edges that the vertex mapping left out.
     */
    private Map<String, VertexSchemaValue> vertexSchemaValueMap;
    private Map<String, EdgeSchemaValue> edgeSchemaValueMap;
    /**
     * Both paths end in a slash, e.g. a data folder out gives out/data/ and out/schema/.
     */
    private String exportDataDirectory;
    private String exportSchemaDirectory;

    private ImportExportConfig importExportConfig;
    /**
     * An empty map means no filtering; a non-empty one limits export to its keys, and its entries
     * supply property lists, WHERE conditions and, for edges, endpoint names.
     */
    private Map<String, FilterConditions> vertexFilterConditionsMap;
    private Map<String, EdgeFilterConditions> edgeFilterConditionsMap;

    private Driver driver;
    private SmartSession session;

    /**
     * Timeout handed to SessionConfig; a negative config value is replaced in the constructor.
     */
    private int grpcTimeout;

    private char csvDataSplit;
    /**
     * Joins the parts of each CSV file name.
     */
    private String csvNameSplit;

    /**
     * Copies settings only; no connection is made until run. A null mapping in the config keeps
     * the empty map, so later code can call isEmpty and containsKey without null checks.
     */
    public ExportJob(ImportExportConfig importExportConfig) {
        this.importExportConfig = importExportConfig;
        this.vertexFilterConditionsMap = new HashMap<>();
        this.edgeFilterConditionsMap = new HashMap<>();

        if (this.importExportConfig.getVertexExportMapping() != null) {
            this.vertexFilterConditionsMap = this.importExportConfig.getVertexExportMapping();
        }

        if (this.importExportConfig.getEdgeExportMapping() != null) {
            this.edgeFilterConditionsMap = this.importExportConfig.getEdgeExportMapping();
        }

        this.database = importExportConfig.getGraphName();
        this.vertexCreateStatements = new ArrayList<>();
        this.edgeCreateStatements = new ArrayList<>();
        this.vertexSchemaValueMap = new HashMap<>();
        this.edgeSchemaValueMap = new HashMap<>();

        this.exportDataDirectory = String.format("%s/data/", importExportConfig.getDataFolder());
        this.exportSchemaDirectory = String.format("%s/schema/", importExportConfig.getDataFolder());

        this.grpcTimeout = this.importExportConfig.getTimeout();
        // A negative timeout becomes 3600 * 10 = 36000; zero and positive values pass through
        // unchanged.
        if (this.grpcTimeout < 0) {
            this.grpcTimeout = 3600 * 10;
        }
        this.csvDataSplit = importExportConfig.getCsvConfig().getDataSplit();
        this.csvNameSplit = importExportConfig.getCsvConfig().getCsvNameSplit();
    }

    /**
     * The steps run in a fixed order: the DDL step fills vertexes, edges and both schema caches,
     * and the CSV step reads them, so swapping them would leave the lists null. close is reached
     * only when every earlier step returns normally.
     */
    public void run() throws Exception {
        this.driver = GraphDatabase.driver(importExportConfig.getServerConfig().getServerAddress(), AuthTokens.basic(importExportConfig.getServerConfig().getUserName(), importExportConfig.getServerConfig().getPassword()));
        SessionConfig sessionConfig = SessionConfig.builder().withGrpcTimeout(this.grpcTimeout).withDirectConnect(importExportConfig.isDirectConnectToServer()).build();
        this.session = new SmartSession(this.driver, this.database, sessionConfig, LoadConfig.ActionType.INSERT);
        // Raises the request timeout on this session before any DESC or match query runs on it.
        this.session.run("set session request_timeout=7200000000");
        prepareDirectory();
        generateDDLData();
        generateCSVData();
        close();
    }

    /**
     * Creates the data and schema directories when they are missing. A failed mkdirs is only
     * logged and an IOException from path resolution is only printed, so run continues either way
     * and later writes into that directory report their own errors.
     */
    private void prepareDirectory() {
        try {
            List<File> filesToCreate = new LinkedList<>();
            // getCanonicalPath resolves relative parts such as .. so the log names the real target
            // directory.
            filesToCreate.add(new File(new File(this.exportDataDirectory).getCanonicalPath()));
            filesToCreate.add(new File(new File(this.exportSchemaDirectory).getCanonicalPath()));
            for (File file: filesToCreate) {
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        logger.info(String.format("Create direcotry %s succeed!", file.getCanonicalFile()));
                    } else {
                        logger.error(String.format("Create direcotry %s failed!", file.getCanonicalFile()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the graph definition and the selected type names, then runs one DESC per type. Each
     * getCreate...Statement call also stores the returned schema in the matching cache, which
     * generateCSVData needs later. Checked exceptions inside the lambdas are wrapped in
     * RuntimeException, so one failing DESC aborts this step and run.
     */
    private void generateDDLData() throws Exception {
        this.graphCreateStatement = getGraphDefinitionByGraphName(this.database);
        this.vertexes = getSelectedVertexesFromDB(this.database);
        this.edges = getSelectedEdgesFromDB(this.database);
        this.vertexes.forEach(item -> {
            try {
                vertexCreateStatements.add(getCreateVertexStatement(this.database, item));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        this.edges.forEach(item -> {
            try {
                edgeCreateStatements.addAll(getCreateEdgeStatement(this.database, item));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        try {
            // schema.cql gets one statement per line, each ending in a semicolon: CREATE GRAPH,
            // USE GRAPH, every vertex statement, then every edge statement, so vertex types are
            // created before edges that refer to them. An empty statement string still yields a
            // bare ;\n line, and an IOException here is printed while the CSV step still runs.
            OutputStreamWriter f = new FileWriter(String.format("%s/schema.cql", this.exportSchemaDirectory));
            f.write(this.graphCreateStatement);
            f.write(";\n");

            f.write(String.format("USE GRAPH %s;\n", this.database));
            for (String cql: this.vertexCreateStatements) {
                f.write(cql);
                f.write(";\n");
            }
            for (String cql: this.edgeCreateStatements) {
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
     * Vertices are exported before edges. An IOException from a vertex export stops the process
     * with -1 while other exceptions propagate out of run; any exception from an edge export stops
     * the process.
     */
    private void generateCSVData() throws Exception {
        for (String vertex: this.vertexes) {
            try {
                generateCSVDataForVertex(this.session, vertex);
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
        for (String edge: this.edges) {
            try {
                generateCSVDataForEdge(this.session, edge);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }

    }

    /**
     * Writes one CSV file per source/target pair of the edge type, holding the source key, target
     * key, selected properties and, for temporal edges, the timestamp. Requires the edge schema
     * cached by getCreateEdgeStatement; endpoint vertex schemas are loaded on demand.
     */
    private void generateCSVDataForEdge(Session session, String edge) throws Exception {
        // With a non-empty edge mapping, edges missing from it are skipped; getSelectedEdgesFromDB
        // has already applied the same rule.
        if (!this.edgeFilterConditionsMap.isEmpty()) {
            if (!this.edgeFilterConditionsMap.containsKey(edge)) {
                return;
            }
        }

        Set<String> filterProperties = new HashSet<>();
        List<String> wheres = new ArrayList<>();
        if (!this.edgeFilterConditionsMap.isEmpty()) {
            // The check above guarantees the mapping holds this edge whenever the map is
            // non-empty, so get returns an entry here.
            EdgeFilterConditions filterConditions = this.edgeFilterConditionsMap.get(edge);
            filterConditions.getProperties().forEach(propertyName -> {
                filterProperties.add(propertyName);
            });

            wheres = filterConditions.getFilters();
        }
        EdgeSchemaValue edgeSchemaValue = this.edgeSchemaValueMap.get(edge);
        List<PropertyValue> propertyValues = edgeSchemaValue.getProperties();
        ArrayList<String> propertyNames = new ArrayList<>();
        // Property order follows the schema, not the mapping, and mapping names absent from the
        // schema are ignored. Example: schema (w, since, note) with mapping properties {note, w}
        // gives [w, note].
        propertyValues.forEach(item -> {
            if (filterProperties.isEmpty()) {
                // not set filter property, all properties need to be output
                propertyNames.add(item.getPropertyName());
            } else {
                if (!filterProperties.isEmpty()) {
                    // set filter property, only properties which contains in property filter need to be output
                    if (filterProperties.contains(item.getPropertyName())) {
                        propertyNames.add(item.getPropertyName());
                    }
                }
            }
        });

        boolean isTemporalEdge = edgeSchemaValue.isTemporal();
        // _ts goes last so its header column lines up with the timestamp cell written after the
        // property cells.
        if (isTemporalEdge) {
            propertyNames.add("_ts");
        }

        // Null when the edge mapping is empty, which turns off the endpoint checks below.
        EdgeFilterConditions filterConditions = this.edgeFilterConditionsMap.get(edge);

        for (VertexTypePairValue vertexTypePairValue: edgeSchemaValue.getVertexTypePair()) {
            String fromName = vertexTypePairValue.getFromName().get();
            String toName = vertexTypePairValue.getToName().get();

            // An empty source or target name in the mapping matches any endpoint. Example: source
            // person with an empty target keeps person->city and person->person but skips
            // city->person.
            if (filterConditions != null) {
                if (!filterConditions.getSourceVertexName().isEmpty()) {
                    if (!filterConditions.getSourceVertexName().equals(fromName)) {
                        continue;
                    }
                }

                if (!filterConditions.getTargetVertexName().isEmpty()) {
                    if (!filterConditions.getTargetVertexName().equals(toName)) {
                        continue;
                    }
                }
            }

            // Endpoint types may have been excluded by the vertex mapping and so have no cached
            // schema yet; their primary key names are still needed for the two key columns.
            updateVertexCache(fromName);
            updateVertexCache(toName);

            VertexSchemaValue srcVertexSchema = this.vertexSchemaValueMap.get(fromName);
            VertexSchemaValue dstVertexSchema = this.vertexSchemaValueMap.get(toName);
            String srcPrimaryKeyName = "";
            String dstPrimaryKeyName = "";
            // If several properties are flagged as primary key, the last one in schema order is
            // used.
            for (PropertyValue p: srcVertexSchema.getProperties()) {
                if (p.isPrimaryKey()) {
                    srcPrimaryKeyName = p.getPropertyName();
                }
            }

            for (PropertyValue p: dstVertexSchema.getProperties()) {
                if (p.isPrimaryKey()) {
                    dstPrimaryKeyName = p.getPropertyName();
                }
            }

            if (srcPrimaryKeyName.isEmpty() || dstPrimaryKeyName.isEmpty()) {
                throw new RuntimeException("Failed to find primary key for edge: " + edge);
            }

            // The return list is the two endpoint keys and the whole edge e, read back by index 0,
            // 1 and 2 below.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("srcVertex.%s, ", srcPrimaryKeyName));
            sb.append(String.format("dstVertex.%s, ", dstPrimaryKeyName));
            sb.append("e");

            // Example: fromName person, edge knows, toName city with keys id and cid gives match
            // (srcVertex:person)-[e:knows]->(dstVertex:city) return srcVertex.id, dstVertex.cid,
            // e.
            String query = String.format("match (srcVertex:%s)-[e:%s]->(dstVertex:%s) return %s", fromName, edge, toName, sb, String.format("srcVertex.%s", srcPrimaryKeyName));
            if (!wheres.isEmpty()) {
                StringBuilder whereSb = new StringBuilder();
                whereSb.append(" WHERE ");
                wheres.forEach(item -> {
                    // replaceAll takes a regex, but the three placeholders hold no special
                    // characters, so they are replaced literally. Conditions are joined with AND:
                    // [#name.w > 1, #srcVertex.age < 5] becomes WHERE e.w > 1 AND srcVertex.age <
                    // 5 after the delete below.
                    String condition = item.replaceAll("#name", "e");
                    condition = condition.replaceAll("#srcVertex", "srcVertex");
                    condition = condition.replaceAll("#dstVertex", "dstVertex");
                    whereSb.append(condition);
                    whereSb.append(" AND ");
                });
                // Removing the last 4 characters cuts AND from the final " AND ", leaving one
                // space that separates the clause from return.
                whereSb.delete(whereSb.length() - 4, whereSb.length());
                query = String.format("match (srcVertex:%s)-[e:%s]->(dstVertex:%s) %s return %s", fromName, edge, toName, whereSb, sb, String.format("srcVertex.%s", srcPrimaryKeyName));
            }

            // Temporal edge queries end with temporal all, and each row's timestamp is taken from
            // the edge id below.
            if (isTemporalEdge) {
                query += " temporal all";
            }

            logger.info("Query: " + query);
            int maxRetry = 3;
            // Each query gets at most 3 attempts. After a failure the job waits 10 seconds and
            // rebuilds the session before retrying. If every attempt fails, the process exits with
            // the last error.
            while (maxRetry-- > 0) {
                try {
                    // The query result and the writer are created inside the attempt, so a retry
                    // opens the writer again at the same path and writes the header again.
                    Result result = session.runAsync(query);
                    // The name joins from, edge, to, 0 and 0 with csvNameSplit; with _ as
                    // separator, person, knows and city give person_knows_city_0_0.csv in the data
                    // directory.
                    CSVFileWriter csvFileWriter = new CSVFileWriter(String.format("%s/%s%s%s%s%s%s0%s0.csv", this.exportDataDirectory, fromName, this.csvNameSplit, edge, this.csvNameSplit, toName, this.csvNameSplit, this.csvNameSplit), importExportConfig.getCsvConfig());
                    String[] propertyNamesData = new String[2 + propertyNames.size()];
                    // Key headers are qualified by vertex type, e.g. person.id and city.cid, and
                    // are followed by propertyNames, including _ts when present.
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
                        Value rawEdgeValue;
                        // Column 2 may come back as an array; only its first element is taken as
                        // the edge.
                        if (record.values().get(2).hasArray()) {
                            rawEdgeValue = record.values().get(2).asArray().get(0);
                        } else {
                            rawEdgeValue = record.values().get(2);
                        }

                        if (!rawEdgeValue.hasEdge()) {
                            throw new RuntimeException("Unexpected value type: expect get edge value, byte get: " + rawEdgeValue.type());
                        }
                        EdgeValue edgeValue = rawEdgeValue.asEdge();
                        // The selected properties, taken by name in header order; _ts is no property.
                        List<Value> edgePropertyValues = new ArrayList<>();
                        propertyNames.stream().filter(name -> edgeValue.get(name) != null)
                                .forEach(name -> edgePropertyValues.add(edgeValue.get(name)));
                        // One cell per key, one per property found on the edge, plus one for the
                        // timestamp. Example: propertyNames [w, _ts] with w present gives 2 + 1 +
                        // 1 = 4 cells.
                        int columnsSize = 2 + edgePropertyValues.size();
                        if (isTemporalEdge) {
                            columnsSize += 1;
                        }
                        String[] data = new String[columnsSize];

                        // Key values are converted by type name; only INTEGER, LONG and STRING are
                        // accepted, and any other type throws, which the catch below handles like
                        // a failed query.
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
                            System.err.println("Failed to export edge value: " + edgeValue);
                            throw new RuntimeException("Unexpected primary key type: " + targetVertexPrimaryKeyValue.type());
                        }
                        // Property cells are converted with asString in the order collected above.
                        for (int i = 0; i < edgePropertyValues.size(); i++) {
                            data[2 + i] = edgePropertyValues.get(i).asString();
                        }

                        if (isTemporalEdge) {
                            // The timestamp cell sits right after the last property cell, matching
                            // the _ts header column.
                            data[2 + edgePropertyValues.size()] = String.valueOf(edgeValue.getEid().getTs());
                        }
                        csvFileWriter.printRecord(data);
                    }
                    csvFileWriter.flush();
                    csvFileWriter.close();
                    // The retry loop ends only after the whole result has been written and the
                    // file closed.
                    break;
                } catch (Exception e) {
                    // The loop test has already decremented maxRetry, leaving 2, 1 and 0 on the
                    // three attempts, so this fires only on the third failure and the process
                    // exits without waiting.
                    if (maxRetry == 0) {
                        exit(e.getMessage());
                    }
                    System.err.println("Error when execute query, re-setup session and retry ");
                    waitSeconds(10);
                    try {
                        // generateCSVData passed this.session in as session, so updateSession acts
                        // on the object the next attempt uses; if it fails the process exits.
                        this.session.updateSession();
                    } catch (Exception e2) {
                        exit(e2.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Loads and caches a vertex schema unless it is already cached. When DESC returns no rows
     * nothing is stored, and a later lookup for that name yields null.
     */
    private void updateVertexCache(String vertexName) throws Exception {
        if (this.vertexSchemaValueMap.containsKey(vertexName)) {
            return;
        }
        List<GraphRecord> records = getQueryResults(this.database, String.format("DESC VERTEX %s FULL", vertexName));
        if (records.isEmpty()) {
            return;
        }
        VertexSchemaValue schemaValue = records.get(0).get(0).asVertexSchema();
        this.vertexSchemaValueMap.put(vertexName, schemaValue);
    }


    /**
     * Writes one CSV file with the selected properties of every vertex of the type. Depends on the
     * schema cached by getCreateVertexStatement during the DDL step.
     */
    private void generateCSVDataForVertex(Session session, String vertex) throws Exception {
        if (!this.vertexFilterConditionsMap.isEmpty()) {
            if (!this.vertexFilterConditionsMap.containsKey(vertex)) {
                return;
            }
        }

        // AtomicBoolean lets the lambda below set the flag, since locals captured by a lambda must
        // be effectively final. It is set when the mapping lists _OID in any letter case.
        AtomicBoolean explicitNeedOid = new AtomicBoolean(false);
        Set<String> filterProperties = new HashSet<>();
        List<String> wheres = new ArrayList<>();
        if (!this.vertexFilterConditionsMap.isEmpty()) {
            FilterConditions filterConditions = this.vertexFilterConditionsMap.get(vertex);
            filterConditions.getProperties().forEach(propertyName -> {
                filterProperties.add(propertyName);
                if (propertyName.equalsIgnoreCase("_OID")) {
                    explicitNeedOid.set(true);
                }
            });

            wheres = filterConditions.getFilters();
        }
        VertexSchemaValue vertexSchemaValue = this.vertexSchemaValueMap.get(vertex);
        List<PropertyValue> propertyValues = vertexSchemaValue.getProperties();
        ArrayList<String> propertyNames = new ArrayList<>();
        String primaryKeyName = "";
        // _OID is kept only when asked for explicitly or when skipInternalData is off; other
        // properties follow the mapping as in the edge export. Example: no mapping,
        // skipInternalData on and schema (_OID, id, name) give [id, name].
        for (PropertyValue item: propertyValues) {
            if (item.isPrimaryKey()) {
                primaryKeyName = item.getPropertyName();
            }

            if (filterProperties.isEmpty()) {
                // not set filter property, all properties need to be output
                if (item.getPropertyName().equalsIgnoreCase("_OID")) {
                    if (explicitNeedOid.get() || !this.importExportConfig.isSkipInternalData()) {
                        propertyNames.add(item.getPropertyName());
                    }
                } else {
                    propertyNames.add(item.getPropertyName());
                }
            } else {
                if (!filterProperties.isEmpty()) {
                    // set filter property, only properties which contains in property filter need to be output
                    if (filterProperties.contains(item.getPropertyName())) {
                        if (item.getPropertyName().equalsIgnoreCase("_OID")) {
                            if (explicitNeedOid.get() || !this.importExportConfig.isSkipInternalData()) {
                                propertyNames.add(item.getPropertyName());
                            }
                        } else {
                            propertyNames.add(item.getPropertyName());
                        }
                    }
                }
            }
        }

        // No property, no need to export
        if (propertyNames.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        propertyNames.forEach(item -> sb.append(String.format("n.%s, ", item)));
        if (!propertyNames.isEmpty()) {
            // This drops the trailing ", ".
            sb.delete(sb.length() - 2, sb.length());
        }
        // Example: vertex person with [id, name] gives match (n:person) return n.id, n.name. In
        // filters only #name is replaced, by n.
        String query = String.format("match (n:%s) return %s", vertex, sb, String.format("n.%s", primaryKeyName));
        if (!wheres.isEmpty()) {
            StringBuilder whereSb = new StringBuilder();
            whereSb.append(" WHERE ");
            wheres.forEach(item -> {
                whereSb.append(item.replaceAll("#name", "n"));
                whereSb.append(" AND ");
            });
            // Deleting 4 characters leaves the space after the last condition, which separates it
            // from return.
            whereSb.delete(whereSb.length() - 4, whereSb.length());
            query = String.format("match (n:%s) %s return %s", vertex, whereSb, sb, String.format("n.%s", primaryKeyName));
        }

        logger.info("Query: " + query);
        int maxRetry = 3;
        while (maxRetry-- > 0) {
            try {
                Result result = session.runAsync(query);
                // The name is vertex, 0 and 0 joined by csvNameSplit, e.g. person_0_0.csv; each
                // retry opens it again and rewrites the header.
                CSVFileWriter csvFileWriter = new CSVFileWriter(String.format("%s/%s%s0%s0.csv", this.exportDataDirectory, vertex, this.csvNameSplit, this.csvNameSplit), importExportConfig.getCsvConfig());
                String[] propertyNamesData = new String[propertyNames.size()];
                for (int i = 0; i < propertyNames.size(); i++) {
                    propertyNamesData[i] = propertyNames.get(i);
                }
                csvFileWriter.printRecord(propertyNamesData);
                while (result.hasNext()) {
                    GraphRecord record = result.next();
                    List<Value> values = record.values();
                    // Empty rows are skipped; otherwise each returned column becomes one cell via
                    // asString, in the order of the return list and so of the header.
                    if (values.isEmpty()) {
                        continue;
                    }
                    String[] data = new String[values.size()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = values.get(i).asString();
                    }
                    csvFileWriter.printRecord(data);
                }
                csvFileWriter.flush();
                csvFileWriter.close();
                break;
            } catch (Exception e) {
                // Same retry count as the edge export: the third failure exits, and earlier ones
                // wait 10 seconds and call updateSession without logging.
                if (maxRetry == 0) {
                    exit(e.getMessage());
                }
                waitSeconds(10);
                try {
                    this.session.updateSession();
                } catch (Exception e2) {
                    exit(e2.getMessage());
                }
            }
        }
    }

    /**
     * Ends the whole JVM with status -1 after printing msg, so neither close nor any remaining
     * export runs.
     */
    private void exit(String msg) {
        System.err.println(msg);
        System.exit(-1);
    }

    /**
     * seconds * 1000L is computed in long so large inputs do not overflow int. An interruption is
     * only printed and the wait ends early.
     */
    private static void waitSeconds(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CREATE VERTEX IF NOT EXISTS statement from DESC VERTEX, and stores the schema in
     * vertexSchemaValueMap, which the CSV step depends on. Returns an empty string when DESC gives
     * no rows. Example: id (primary key, int64) and name (string, length 32, not nullable, comment
     * x) give CREATE VERTEX IF NOT EXISTS person (PRIMARY KEY id int64 COMMENT "", name STRING(32)
     * NOT NULL COMMENT "x").
     */
    private String getCreateVertexStatement(String database, String vertexName) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC VERTEX %s FULL", vertexName));
        if (records.isEmpty()) {
            return "";
        }
        VertexSchemaValue vertexSchemaValue = records.get(0).get(0).asVertexSchema();
        this.vertexSchemaValueMap.put(vertexName, vertexSchemaValue);
        String vertexTypeName = vertexSchemaValue.getVertexTypeName();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE VERTEX IF NOT EXISTS %s (", vertexTypeName));

        Set<String> filteredProperties = new HashSet<>();
        // The mapping is looked up by the type name reported in the schema; its property list
        // limits the columns, and an empty list or no entry keeps all of them.
        if (this.vertexFilterConditionsMap.containsKey(vertexTypeName)) {
            FilterConditions filterConditions = vertexFilterConditionsMap.get(vertexTypeName);
            filterConditions.getProperties().forEach(propertyName -> filteredProperties.add(propertyName));
        }

        boolean sbModified = false;
        for (PropertyValue propertyValue: vertexSchemaValue.getProperties()) {
            if (!filteredProperties.isEmpty()) {
                if (!filteredProperties.contains(propertyValue.getPropertyName())) {
                    continue;
                }
            }
            String nullable;
            if (propertyValue.isNullable()) {
                nullable = "NULL";
            } else {
                nullable = "NOT NULL";
            }
            String comment = String.format("COMMENT \"%s\"", propertyValue.getComment());
            // Primary key columns get no NULL or NOT NULL clause.
            if (propertyValue.isPrimaryKey()) {
                sb.append(String.format("PRIMARY KEY %s %s %s, ", propertyValue.getPropertyName(), this.getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()), comment));
                sbModified = true;
            } else {
                // _OID is never written as a column definition, and it does not set sbModified.
                if (!propertyValue.getPropertyName().equalsIgnoreCase("_OID")) {
                    sb.append(String.format("%s %s %s %s, ", propertyValue.getPropertyName(), this.getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()), nullable, comment));
                    sbModified = true;
                }
            }
        }
        // Trims the final ", "; when no column was written the statement ends in an empty ().
        if (sbModified) {
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Maps the four array type names, case-insensitively, to array(...) forms and adds the length
     * to string when it is non-zero, e.g. ("string", 64) gives STRING(64); any other type is
     * returned unchanged.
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
        } else {
            return type;
        }
    }

    /**
     * Runs DESC EDGE for one edge type, caches its schema for the CSV step and returns a
     * one-element list; with no rows it returns an empty list and no statement is written for the
     * edge.
     */
    private List<String> getCreateEdgeStatement(String database, String edgeName) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC EDGE %s FULL", edgeName));
        if (records.isEmpty()) {
            return new ArrayList<>();
        }
        EdgeSchemaValue edgeSchemaValue = records.get(0).get(0).asEdgeSchema();
        this.edgeSchemaValueMap.put(edgeName, edgeSchemaValue);
        String edgeTypeName = edgeSchemaValue.getEdgeTypeName();

        List<String> createEdgeStatements = new ArrayList<>();
        createEdgeStatements.add(getCreateEdgeStatement(edgeSchemaValue.getVertexTypePair(), edgeTypeName, edgeSchemaValue));

        return createEdgeStatements;
    }

    /**
     * Builds CREATE [TEMPORAL] EDGE IF NOT EXISTS with the mapped property columns followed by one
     * FROM..TO clause per endpoint pair; unlike the CSV step, the mapping's source and target
     * names do not narrow these pairs. Example: nullable float w and pairs person->person,
     * person->city give CREATE EDGE IF NOT EXISTS knows (w float NULL COMMENT "", FROM person TO
     * person,FROM person TO city).
     */
    private String getCreateEdgeStatement(List<VertexTypePairValue> vertexTypePairValues, String edgeTypeName, EdgeSchemaValue edgeSchemaValue) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (edgeSchemaValue.isTemporal()) {
            sb.append(String.format("CREATE TEMPORAL EDGE IF NOT EXISTS %s (", edgeTypeName));
        } else {
            sb.append(String.format("CREATE EDGE IF NOT EXISTS %s (", edgeTypeName));
        }

        Set<String> filteredProperties = new HashSet<>();
        if (this.edgeFilterConditionsMap.containsKey(edgeTypeName)) {
            EdgeFilterConditions filterConditions = edgeFilterConditionsMap.get(edgeTypeName);
            filterConditions.getProperties().forEach(propertyName -> filteredProperties.add(propertyName));
        }
        for (PropertyValue propertyValue: edgeSchemaValue.getProperties()) {
            if (!filteredProperties.isEmpty()) {
                if (!filteredProperties.contains(propertyValue.getPropertyName())) {
                    continue;
                }
            }

            String nullable;
            if (propertyValue.isNullable()) {
                nullable = "NULL";
            } else {
                nullable = "NOT NULL";
            }
            String comment = String.format("COMMENT \"%s\"", propertyValue.getComment());
            if (propertyValue.isPrimaryKey()) {
                sb.append(String.format("PRIMARY KEY %s %s %s, ", propertyValue.getPropertyName(), this.getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()), comment));
            } else {
                sb.append(String.format("%s %s %s %s, ", propertyValue.getPropertyName(), this.getFormattedDataType(propertyValue.getPropertyType(), propertyValue.getTypeLength()), nullable, comment));
            }
        }
        // Each pair ends in a bare comma; deleteCharAt removes the last one when at least one pair
        // was written.
        for (VertexTypePairValue vertexTypePairValue: vertexTypePairValues) {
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
     * Runs DESC GRAPH and reads the column named graph from the first row; no rows gives an empty
     * string.
     */
    private String getGraphDefinitionByGraphName(String database) throws Exception {
        List<GraphRecord> records = getQueryResults(database, String.format("DESC GRAPH %s FULL", database));
        if (records.isEmpty()) {
            return "";
        }
        List<String> keys = records.get(0).keys();
        int graphNameIdx = keys.indexOf("graph");
        GraphValue graphSchema = records.get(0).get(graphNameIdx).asGraphSchema();

        return getCreateGraphStatement(graphSchema);
    }

    /**
     * Example: graph g with 8 partitions, an empty comment, charset utf8 and collation utf8_bin
     * gives CREATE GRAPH IF NOT EXISTS g(PARTITION_NUM=8) COMMENT = "" CHARSET = utf8 COLLATION =
     * utf8_bin.
     */
    private String getCreateGraphStatement(GraphValue graphSchemaValue) {
        return "CREATE GRAPH IF NOT EXISTS " + graphSchemaValue.getGraphName() + "(PARTITION_NUM=" + graphSchemaValue.getPartitionNumber() + ") COMMENT = \""
                + graphSchemaValue.getComment() + "\" CHARSET = " + graphSchemaValue.getCharsetName() + " COLLATION = "
                + graphSchemaValue.getCollateName();
    }

    /**
     * Lists vertex type names from show vertexes in server order. With a vertex mapping only names
     * that are its keys are kept, and mapping keys the server does not list are ignored.
     */
    private List<String> getSelectedVertexesFromDB(String database) throws Exception {
        List<String> vertexes = new ArrayList<>();
        List<GraphRecord> records = getQueryResults(database, "show vertexes");
        if (records.isEmpty()) {
            return vertexes;
        }

        List<String> keys = records.get(0).keys();
        int typeNameIdx = keys.indexOf("vertex_type_name"); // 获取数据的列名
        // The column index comes from the first row's keys and is reused for every row; a missing
        // column throws.
        if (typeNameIdx == -1) {
            throw new RuntimeException("Failed to find 'vertex_type_name' when fetch vertexes");
        }

        if (this.vertexFilterConditionsMap.isEmpty()) {
            for (GraphRecord record: records) {
                String vertexTypeName = record.get(typeNameIdx).asString();
                vertexes.add(vertexTypeName);
            }
        } else {
            for (GraphRecord record: records) {
                String vertexTypeName = record.get(typeNameIdx).asString();
                if (vertexFilterConditionsMap.containsKey(vertexTypeName)) {
                    vertexes.add(vertexTypeName);
                }
            }
        }

        return vertexes;
    }

    /**
     * Same selection as for vertexes, using show edges, the edge_type_name column and the edge
     * mapping.
     */
    private List<String> getSelectedEdgesFromDB(String database) throws Exception {
        List<String> edges = new ArrayList<>();
        List<GraphRecord> records = getQueryResults(database, "show edges");
        if (records.isEmpty()) {
            return edges;
        }

        List<String> keys = records.get(0).keys();
        int typeNameIdx = keys.indexOf("edge_type_name"); // 获取数据的列名
        if (typeNameIdx == -1) {
            throw new RuntimeException("Failed to find 'edge_type_name' when fetch edges");
        }

        if (this.edgeFilterConditionsMap.isEmpty()) {
            for (GraphRecord record: records) {
                String edgeTypeName = record.get(typeNameIdx).asString();

                edges.add(edgeTypeName);
            }
        } else {
            for (GraphRecord record: records) {
                String edgeTypeName = record.get(typeNameIdx).asString();

                if (this.edgeFilterConditionsMap.containsKey(edgeTypeName)) {
                    edges.add(edgeTypeName);
                }
            }
        }
        return edges;
    }

    /**
     * Runs the query on the shared session and reads the whole result into a list before
     * returning.
     */
    private List<GraphRecord> getQueryResults(String database, String query) throws Exception {
        Result result = this.session.run(query);

        return result.list();
    }

    /**
     * Closes the session before the driver that created it.
     */
    private void close() {
        this.session.close();
        this.driver.close();
    }

    /**
     * Value holder for connection settings, graph name, export path and lists of type names;
     * equals, hashCode and toString cover all seven fields.
     */
    public static class ExportConfig {
        private String serverAddress;
        private String username;
        private String password;
        private String graphName;
        private String exportPath;
        private List<String> vertexes = new ArrayList<>();
        private List<String> edges = new ArrayList<>();

        public String getServerAddress() {
            return this.serverAddress;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public String getGraphName() {
            return this.graphName;
        }

        public String getExportPath() {
            return this.exportPath;
        }

        public List<String> getVertexes() {
            return this.vertexes;
        }

        public List<String> getEdges() {
            return this.edges;
        }

        public void setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setGraphName(String graphName) {
            this.graphName = graphName;
        }

        public void setExportPath(String exportPath) {
            this.exportPath = exportPath;
        }

        public void setVertexes(List<String> vertexes) {
            this.vertexes = vertexes;
        }

        public void setEdges(List<String> edges) {
            this.edges = edges;
        }

        /**
         * Compares all seven fields, treating two nulls as equal, and requires
         * other.canEqual(this) so that a subclass overriding canEqual is not equal to a plain
         * ExportConfig.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ExportJob.ExportConfig)) return false;
            final ExportJob.ExportConfig other = (ExportJob.ExportConfig) o;
            if (!other.canEqual(this)) return false;
            final Object this$serverAddress = this.getServerAddress();
            final Object other$serverAddress = other.getServerAddress();
            if (this$serverAddress == null ? other$serverAddress != null : !this$serverAddress.equals(other$serverAddress))
                return false;
            final Object this$username = this.getUsername();
            final Object other$username = other.getUsername();
            if (this$username == null ? other$username != null : !this$username.equals(other$username)) return false;
            final Object this$password = this.getPassword();
            final Object other$password = other.getPassword();
            if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
            final Object this$graphName = this.getGraphName();
            final Object other$graphName = other.getGraphName();
            if (this$graphName == null ? other$graphName != null : !this$graphName.equals(other$graphName))
                return false;
            final Object this$exportPath = this.getExportPath();
            final Object other$exportPath = other.getExportPath();
            if (this$exportPath == null ? other$exportPath != null : !this$exportPath.equals(other$exportPath))
                return false;
            final Object this$vertexes = this.getVertexes();
            final Object other$vertexes = other.getVertexes();
            if (this$vertexes == null ? other$vertexes != null : !this$vertexes.equals(other$vertexes)) return false;
            final Object this$edges = this.getEdges();
            final Object other$edges = other.getEdges();
            if (this$edges == null ? other$edges != null : !this$edges.equals(other$edges)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ExportJob.ExportConfig;
        }

        /**
         * Folds each field into result with multiplier 59, using 43 for a null field, so objects
         * that are equal under equals get the same hash.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $serverAddress = this.getServerAddress();
            result = result * PRIME + ($serverAddress == null ? 43 : $serverAddress.hashCode());
            final Object $username = this.getUsername();
            result = result * PRIME + ($username == null ? 43 : $username.hashCode());
            final Object $password = this.getPassword();
            result = result * PRIME + ($password == null ? 43 : $password.hashCode());
            final Object $graphName = this.getGraphName();
            result = result * PRIME + ($graphName == null ? 43 : $graphName.hashCode());
            final Object $exportPath = this.getExportPath();
            result = result * PRIME + ($exportPath == null ? 43 : $exportPath.hashCode());
            final Object $vertexes = this.getVertexes();
            result = result * PRIME + ($vertexes == null ? 43 : $vertexes.hashCode());
            final Object $edges = this.getEdges();
            result = result * PRIME + ($edges == null ? 43 : $edges.hashCode());
            return result;
        }

        /**
         * Lists every field by name in declaration order.
         */
        public String toString() {
            return "ExportJob.ExportConfig(serverAddress=" + this.getServerAddress() + ", username=" + this.getUsername() + ", password=" + this.getPassword() + ", graphName=" + this.getGraphName() + ", exportPath=" + this.getExportPath() + ", vertexes=" + this.getVertexes() + ", edges=" + this.getEdges() + ")";
        }
    }
}
