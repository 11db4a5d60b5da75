/*
 * Reads command-line options and runs one of three modes: a single pipe-delimited CSV load of one
 * vertex or edge type through LoadHelper when --file is given, a query whose result records are
 * written to a CSV file when --query is given with the export method, or a full ImportJob or
 * ExportJob otherwise. The full mode fills the shared ImportExportConfig instance from the options
 * first and then from an optional YAML file. For the connection, graph, method, data folder and
 * timeout settings, the YAML file only fills values the options left unset, while its CSV and
 * batch settings overwrite earlier ones. Most missing or invalid inputs end the process with
 * status -1.
 */
package com.welrezo.calvivio.data;

import ch.qos.logback.classic.Level;

import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;
import com.welrezo.calvivio.data.csv.CSVFileWriter;
import com.welrezo.calvivio.data.exporter.EdgeFilterConditions;
import com.welrezo.calvivio.data.exporter.ExportJob;
import com.welrezo.calvivio.data.exporter.FilterConditions;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportJob;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;
import com.welrezo.calvivio.data.utils.LoadHelper;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.Value;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * All members are static and no instance is created; main is the entry point and the other methods
 * are called from it.
 */
public class App {

    private final static Logger logger = LoggerFactory.getLogger(App.class);


    /**
     * Turns a '+'-joined column setting into a list of indexes, e.g. "0+2" gives [0, 2] and "3"
     * gives [3]; any part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static List<Integer> getColumnIndexesSettings(String columnIdxSetting) {
        List<Integer> pkColumnIndexes = new ArrayList<>();
        if (columnIdxSetting.contains("+")) {
            // The plus is escaped because split takes a regular expression; trailing empty parts
            // are dropped by split, so "0+" gives [0], but "+0" yields a leading empty part that
            // parseInt rejects.
            String[] pkIndexes = columnIdxSetting.split("\\+");
            for (String pkColumn: pkIndexes) {
                pkColumnIndexes.add(Integer.parseInt(pkColumn));
            }
        } else {
            pkColumnIndexes.add(Integer.parseInt(columnIdxSetting));
        }
        return pkColumnIndexes;
    }

    /**
     * Loads one file as a single vertex type or edge type, using --vertex or --edge to pick which;
     * each required option that is missing or empty prints a message and exits with -1 before any
     * connection is made.
     */
    public static void loadSingleFile(Namespace ns) throws Exception {
        String address = ns.get("serverAddress");
        String user = ns.get("username");
        String password = ns.get("password");
        String graph = ns.get("graphName");
        String method = ns.get("method");
        String file = ns.get("file");

        if (address == null || address.isEmpty()) {
            System.out.println("address is needed, use -a to set it");
            System.exit(-1);
        }
        if (user == null || user.isEmpty()) {
            System.out.println("user is needed, use -u to set it");
            System.exit(-1);
        }

        if (password == null || password.isEmpty()) {
            System.out.println("password is needed, use -p to set it");
            System.exit(-1);
        }

        if (graph == null || graph.isEmpty()) {
            System.out.println("graph is needed, use -g to set it");
            System.exit(-1);
        }

        // The method check is case-insensitive, and although the parser also accepts export and
        // query, only import is allowed in this mode.
        if (method == null || !method.equalsIgnoreCase("IMPORT")) {
            System.out.println("method is needed and only import is supported, use -m to set it");
            System.exit(-1);
        }

        String batchSizeStr = ns.get("batchSize");
        // Defaults to 1 when -b is absent or empty; a non-numeric value throws
        // NumberFormatException out of this method.
        int batchSize = 1;

        if (batchSizeStr != null && !batchSizeStr.isEmpty()) {
            batchSize = Integer.parseInt(batchSizeStr);
        }

        String vertex = ns.get("vertex");
        String srcVertex = ns.get("srcVertex");
        String dstVertex = ns.get("dstVertex");
        String edge = ns.get("edge");

        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerAddress(address);
        serverConfig.setUserName(user);
        serverConfig.setPassword(password);

        CSVConfig csvConfig = new CSVConfig();
        // The separator is fixed to '|' here because this path never reads the YAML file, so its
        // dataSplit setting has no effect on single-file loads.
        csvConfig.setDataSplit('|');

        // The vertex option is checked first, so when both --vertex and --edge are given only the
        // vertex load runs; e.g. vertex "Person" writes failed rows to the relative name
        // "error_Person.csv".
        if (vertex != null) {
            String errorFile = String.format("error_%s.csv", vertex);
            // Stops on the first failed row, skips the CSV header, passes an empty
            // selected-columns map and loads with the insert action.
            LoadConfig loadConfig = LoadConfig.builder().setGraphName(graph).setLoadVertexType().setVertexType(vertex).setFilePath(file)
                    .setStopWhenFailed(true).setSkipCSVHeader(true).setSelectedColumnsMap(new HashMap<>())
                    .setErrorFilePath(errorFile).setBatchSize(batchSize).setActionAsInsert().build();

            LoadHelper.load(serverConfig, loadConfig, csvConfig);
            logger.info(String.format("Load vertex: %s successfully!", vertex));
        } else if (edge != null) {
            // Edge loads also need both endpoint types, and these checks log through the logger
            // rather than stdout as the earlier ones do.
            if (srcVertex == null || srcVertex.isEmpty()){
                logger.error("srcVertex is needed when import edge, use -srcVertex to set it");
                System.exit(-1);
            }

            if (dstVertex == null || dstVertex.isEmpty()){
                logger.error("dstVertex is needed when import edge, use -dstVertex to set it");
                System.exit(-1);
            }

            // The error file name joins the three type names, e.g. source "Person", edge "knows",
            // target "City" gives "error_Person_knows_City.csv".
            String errorFile = String.format("error_%s_%s_%s.csv", srcVertex, edge, dstVertex);
            // The edge file layout is fixed: column 0 holds the source vertex key and column 1 the
            // target key, and a timestamp index of -1 is passed; unlike the vertex branch no
            // action is set, so the builder's default action applies.
            LoadConfig loadConfig = LoadConfig.builder().setLoadEdgeType().setGraphName(graph)
                    .setSrcVertexType(srcVertex).setSrcVertexColumnIdx(0)
                    .setDstVertexType(dstVertex).setDstVertexColumnIdx(1)
                    .setEdgeType(edge).setTsColumnIdx(-1)
                    .setFilePath(file).setStopWhenFailed(true).setSkipCSVHeader(true)
                    .setSelectedColumnsMap(new HashMap<>())
                    .setErrorFilePath(errorFile).setBatchSize(batchSize).build();

            LoadHelper.load(serverConfig, loadConfig, csvConfig);
            logger.info(String.format("Load edge: %s successfully!", edge));
        } else {
            logger.error("parameter missing, can't determine import vertex or edge");
            System.exit(-1);
        }
    }

    public static void main(String[] args)
            throws Exception {

        // Runs before anything else, so all later writes to System.err go to stdout.
        disableWarning();
        // The cast assumes logback is the SLF4J binding in use; with another binding it throws
        // ClassCastException.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.INFO);
        Namespace ns = parseParameters(args);

        // A non-empty --file takes priority over every other mode, and main returns right after
        // the single-file load.
        String file = ns.get("file");
        if (file != null && !file.isEmpty()) {
            loadSingleFile(ns);
            return;
        }

        String address = ns.get("serverAddress");
        String user = ns.get("username");
        String password = ns.get("password");
        String graph = ns.get("graphName");
        String method = ns.get("method");
        String query = ns.get("query");
        String dir = ns.get("dataFolder");
        String batchSize = ns.get("batchSize");
        String dataLoadOperation = ns.get("data_load_operation");
        String schemaFilePath = ns.get("with_schema");
        String skipDBInternalData = ns.get("skipDBInternalData");
        String stopWhenFailed = ns.get("stopWhenFailed");
        String skipMissedSchemaData = ns.get("skipMissedSchemaData");
        String numOfWorkers = ns.get("num_workers");
        String debug = ns.get("debug");
        String csvNameSplit = ns.get("csvNameSplit");

        // The query-export path below reads this same instance again through getInstance, and the
        // full mode hands it to the job.
        ImportExportConfig config = ImportExportConfig.getInstance();
        // These six values are stored even when null, which is what lets updateCustomizedConfig
        // fill them from the YAML file, since it only sets connection, graph, method and folder
        // values that are still null.
        config.getServerConfig().setServerAddress(address);
        config.getServerConfig().setUserName(user);
        config.getServerConfig().setPassword(password);
        config.setGraphName(graph);
        config.setActionType(method);
        config.setDataFolder(dir);
        config.setSchemaFilePath(schemaFilePath);

        String timeout = ns.get("timeout");
        // A non-empty csvNameSplit in the YAML file replaces this value later, because the file is
        // read after the options.
        if (csvNameSplit != null) {
            config.getCsvConfig().setCsvNameSplit(csvNameSplit);
        }

        // Like direct, edgeFirst and skipMissedSchemaData below, this flag is only switched on by
        // the text "true" in any case; any other value leaves the setting unchanged.
        if (debug != null && debug.equalsIgnoreCase("true")) {
            config.setDebug(true);
        }

        if (numOfWorkers != null && !numOfWorkers.isEmpty()) {
            int nWorkers = Integer.parseInt(numOfWorkers);
            config.setNumOfWorkers(nWorkers);
        }

        // When no timeout is given here, the YAML timeout is applied only if getTimeout() still
        // returns -1.
        if (timeout != null && !timeout.isEmpty()) {
            config.setTimeout(Integer.parseInt(timeout));
        }

        String directConnect = ns.get("direct");
        if (directConnect != null && directConnect.equalsIgnoreCase("true")) {
            config.setDirectConnectToServer(true);
        }

        String edgeFirst = ns.get("edgeFirst");
        if (edgeFirst != null && edgeFirst.equalsIgnoreCase("true")) {
            config.setEdgeFirstMode(true);
        }

        if (skipMissedSchemaData != null && skipMissedSchemaData.equalsIgnoreCase("true")) {
            config.setSkipMissedSchemaData(true);
        }

        // Query mode needs address, user, password and data directory; with a method other than
        // export the query is ignored and execution falls through to the job setup below.
        if (query != null && !query.isEmpty()) {
            if (address == null || address.isEmpty()) {
                System.out.println("Server address is needed!");
                System.exit(-1);
            }

            if (user == null || user.isEmpty()) {
                System.out.println("User is needed!");
                System.exit(-1);
            }

            if (password == null || password.isEmpty()) {
                System.out.println("Password is needed!");
                System.exit(-1);
            }

            if (dir == null || dir.isEmpty()) {
                System.out.println("data directory is needed!");
                System.exit(-1);
            }

            if (method.equalsIgnoreCase("export")) {
                // Try-with-resources closes the session before the driver, the reverse of opening
                // order.
                try (Driver driver = GraphDatabase.driver(address, AuthTokens.basic(user, password));
                     Session session = driver.session(graph)
                ) {
                    Result result = session.run(query);

                    ArrayList<String> pathsToCreate = new ArrayList<>();
                    pathsToCreate.add(dir);
                    // The data directory is created, including parents, before the writer opens a
                    // file inside it.
                    prepareDirectory(pathsToCreate);

                    // Output always goes to export.csv inside the data directory, e.g. "out" gives
                    // "out/export.csv"; the CSV settings come from the command line only, since
                    // this path returns before the YAML file is read.
                    CSVFileWriter csvFileWriter = new CSVFileWriter(String.format("%s/export.csv", dir), ImportExportConfig.getInstance().getCsvConfig());

                    while (result.hasNext()){
                        GraphRecord record = result.next();
                        List<Value> values = record.values();
                        // Records without values produce no row, so the output can have fewer rows
                        // than the result has records.
                        if (values.isEmpty()){
                            continue;
                        }

                        // One CSV field per returned value, kept in the order the query returned
                        // them.
                        String[] data = new String[values.size()];
                        for (int i = 0; i < data.length; i++) {
                            data[i] =values.get(i).asString();
                        }
                        csvFileWriter.printRecord(data);
                    }

                    csvFileWriter.flush();
                    csvFileWriter.close();
                }
                // Returning here skips validation and job creation for the query export.
                return;
            }
        }

        // Trimming lets " true " count as true; Boolean.parseBoolean turns any other text, such as
        // "yes", into false.
        if (stopWhenFailed != null) {
            config.setStopWhenInsertFailed(Boolean.parseBoolean(stopWhenFailed.trim()));
        }

        if (skipDBInternalData != null && !skipDBInternalData.isEmpty()) {
            config.setSkipInternalData(Boolean.parseBoolean(skipDBInternalData));
        }

        // The parser already limits this option to insert, upsert or merge, so these branches
        // cover every accepted value; when it is absent the config keeps its own default.
        if (dataLoadOperation != null) {
            if (dataLoadOperation.equalsIgnoreCase("insert")) {
                config.setDataLoadOpType(LoadConfig.ActionType.INSERT);
            } else if (dataLoadOperation.equalsIgnoreCase("upsert")) {
                config.setDataLoadOpType(LoadConfig.ActionType.UPSERT);
            } else if (dataLoadOperation.equalsIgnoreCase("merge")) {
                config.setDataLoadOpType(LoadConfig.ActionType.MERGE);
            }
        }

        // In import mode an integer batchSize in the YAML file replaces this value, because the
        // file is applied afterwards.
        if (batchSize != null && !batchSize.isEmpty()) {
            config.setBatchSize(Integer.parseInt(batchSize));
        }

        // The YAML file is read last so it can fill options the command line left unset and add
        // the import or export mappings.
        String configFilePath = ns.get("config");
        if (configFilePath != null) {
            updateCustomizedConfig(config, configFilePath);
        }

        // Validation happens only after options and YAML are merged, so a value may come from
        // either source.
        if (!config.isConfigValid()) {
            System.exit(-1);
        }

        // The action name is compared case-sensitively; a method of "query" matches neither branch
        // and the program ends without running a job.
        if (config.getActionType().equals("import")) {
            new ImportJob(config).run();
        } else if (config.getActionType().equals("export")) {
            new ExportJob(config).run();
        }
    }

    @SuppressWarnings("unchecked")
    private static void updateCustomizedConfig(ImportExportConfig config, String configFilePath) throws FileNotFoundException {
        InputStream input = new FileInputStream(configFilePath);
        Yaml yaml = new Yaml();
        Map<String, Object> map = (Map<String, Object>) yaml.load(input);

        if (config.getServerConfig().getServerAddress() == null && map.containsKey("serverAddress")) {
            config.getServerConfig().setServerAddress(map.get("serverAddress").toString());
        }

        if (config.getServerConfig().getUserName() == null && map.containsKey("username")) {
            config.getServerConfig().setUserName(map.get("username").toString());
        }

        if (config.getServerConfig().getPassword() == null && map.containsKey("password")) {
            config.getServerConfig().setPassword(map.get("password").toString());
        }

        if (config.getGraphName() == null && map.containsKey("graphName")) {
            config.setGraphName(map.get("graphName").toString());
        }

        // A method given only in the file is stored here and then decides below which mapping
        // section is read.
        if (config.getActionType() == null && map.containsKey("method")) {
            String actionType = map.get("method").toString();
            config.setActionType(actionType);
        }

        if (config.getDataFolder() == null && map.containsKey("dataFolder")) {
            config.setDataFolder(map.get("dataFolder").toString());
        }

        // -1 is treated as the timeout not having been set on the command line.
        if (config.getTimeout() == -1 && map.containsKey("timeout")) {
            config.setTimeout(Integer.parseInt(map.get("timeout").toString()));
        }

        // Unlike the connection keys, the date format and escape character from the file are
        // applied whenever present.
        if (map.containsKey(Constants.USER_DATE_FORMAT)) {
            config.setUserDateFormat(map.get(Constants.USER_DATE_FORMAT).toString());
        }

        if (map.containsKey(Constants.ESCAPE_CHAR)) {
            String escapeCharSetting = map.get(Constants.ESCAPE_CHAR).toString();
            if (!escapeCharSetting.isEmpty()) {
                // Only the first character is used, so a setting of "ab" gives 'a'; an empty
                // string leaves the escape character unchanged.
                config.getCsvConfig().setEscapeChar(escapeCharSetting.charAt(0));
            }
        }

        // Read after the YAML method may have been applied, so the section chosen matches the
        // merged setting.
        String method = config.getActionType();

        if (method != null && method.equals("import")) {

            // Each vertex item needs filePath and vertexName, and the file must already exist;
            // items are keyed by vertexName, so a repeated name keeps only the last item.
            if (map.containsKey("vertexImportMapping")) {
                ArrayList<LinkedHashMap> importVertexConfigs = (ArrayList<LinkedHashMap>) map.get("vertexImportMapping");
                Map<String, ImportVertexItemConfig> vertexesMap = new HashMap<>();
                for (LinkedHashMap item : importVertexConfigs) {
                    if (!item.containsKey("filePath")) {
                        logger.error("failed to read file path from vertexImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("vertexName")) {
                        logger.error("failed to read vertex type name from vertexImportMapping item: " + item);
                        System.exit(-1);
                    }

                    String vertexFilePath = item.get("filePath").toString();
                    if (!Files.exists(Paths.get(vertexFilePath))) {
                        logger.error(String.format("Can't find file %s", vertexFilePath));
                        System.exit(-1);
                    }

                    String typeName = item.get("vertexName").toString();
                    if (typeName.isEmpty()) {
                        logger.error("Can't handle empty type: " + typeName);
                        System.exit(-1);
                    }

                    ImportVertexItemConfig importVertexItemConfig = new ImportVertexItemConfig(vertexFilePath, typeName);

                    // A composite key is written with '+', e.g. "0+1" for the first two columns; a
                    // plain YAML number such as 0 becomes "0" through toString.
                    if (item.containsKey("primaryKeyColumnIdx")) {
                        importVertexItemConfig.setPrimaryKeyColumnIndexes(getColumnIndexesSettings(item.get("primaryKeyColumnIdx").toString()));
                    }

                    // Each property entry needs name and idx; a repeated name keeps the last index
                    // because the map is overwritten.
                    if (item.containsKey("propertyMapping")) {
                        List<LinkedHashMap> propertyMapping = (List<LinkedHashMap>) item.get("propertyMapping");
                        Map<String, Integer> vertexPropertyMapping = new HashMap<>();
                        for (LinkedHashMap propertyMap : propertyMapping) {
                            if (!propertyMap.containsKey("name")) {
                                logger.error("failed to read property name from vertexImportMapping item: " + item);
                                System.exit(-1);
                            }

                            if (!propertyMap.containsKey("idx")) {
                                logger.error("failed to read vertex property index from vertexImportMapping item: " + item);
                                System.exit(-1);
                            }
                            // idx goes through toString and parseInt, so both 2 and "2" in YAML
                            // yield 2.
                            vertexPropertyMapping.put(propertyMap.get("name").toString(), Integer.parseInt(propertyMap.get("idx").toString()));
                        }
                        importVertexItemConfig.setPropertyNameMapping(vertexPropertyMapping);
                    }

                    vertexesMap.put(typeName, importVertexItemConfig);
                }
                config.setVertexImportMapping(vertexesMap);
            }


            // Each edge item must contain all six keys checked below, in that order; the first
            // missing key logs the item and exits.
            if (map.containsKey("edgeImportMapping")) {
                ArrayList<LinkedHashMap> importEdgeConfigs = (ArrayList<LinkedHashMap>) map.get("edgeImportMapping");
                Map<String, ImportEdgeItemConfig> edgesMap = new HashMap<>();
                for (LinkedHashMap item : importEdgeConfigs) {
                    if (!item.containsKey("filePath")) {
                        logger.error("failed to read file path from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("sourceVertexName")) {
                        logger.error("failed to read source vertex type name from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("sourceVertexColumnIdx")) {
                        logger.error("failed to read source vertex column index name from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("targetVertexName")) {
                        logger.error("failed to read target vertex type name from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("targetVertexColumnIdx")) {
                        logger.error("failed to read source vertex column index name from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    if (!item.containsKey("edgeName")) {
                        logger.error("failed to read edge type name from edgeImportMapping item: " + item);
                        System.exit(-1);
                    }

                    String edgeFilePath = item.get("filePath").toString();
                    if (!Files.exists(Paths.get(edgeFilePath))) {
                        logger.error(String.format("Can't find file %s", edgeFilePath));
                        System.exit(-1);
                    }

                    String sourceVertexName = item.get("sourceVertexName").toString();
                    if (sourceVertexName.isEmpty()) {
                        logger.error("Can't handle empty type: " + sourceVertexName);
                        System.exit(-1);
                    }

                    // Source and target column settings may be '+'-joined like primary keys, e.g.
                    // "0+1".
                    String sourceVertexColumnIdx = item.get("sourceVertexColumnIdx").toString();
                    String targetVertexName = item.get("targetVertexName").toString();
                    if (targetVertexName.isEmpty()) {
                        logger.error("Can't handle empty type: " + targetVertexName);
                        System.exit(-1);
                    }

                    String targetVertexColumnIdx =  item.get("targetVertexColumnIdx").toString();
                    String edgeName = item.get("edgeName").toString();
                    if (edgeName.isEmpty()) {
                        logger.error("Can't handle empty type: " + edgeName);
                        System.exit(-1);
                    }

                    // Edge items are stored by edge name, so two items with the same edge name but
                    // different endpoint types keep only the last one.
                    ImportEdgeItemConfig importEdgeItemConfig = new ImportEdgeItemConfig(edgeFilePath,
                            sourceVertexName, targetVertexName, edgeName);


                    List<Integer> sourceVertexColumnIndexes = getColumnIndexesSettings(sourceVertexColumnIdx);
                    List<Integer> targetVertexColumnIndexes = getColumnIndexesSettings(targetVertexColumnIdx);

                    importEdgeItemConfig.setSourceVertexColumnIndexes(sourceVertexColumnIndexes);
                    importEdgeItemConfig.setTargetVertexColumnIndexes(targetVertexColumnIndexes);

                    if (item.containsKey("propertyMapping")) {
                        List<LinkedHashMap> propertyMapping = (List<LinkedHashMap>) item.get("propertyMapping");
                        Map<String, Integer> edgePropertyMapping = new HashMap<>();
                        for (LinkedHashMap propertyMap : propertyMapping) {
                            if (!propertyMap.containsKey("name")) {
                                logger.error("failed to read property name from vertexImportMapping item: " + item);
                                System.exit(-1);
                            }

                            if (!propertyMap.containsKey("idx")) {
                                logger.error("failed to read vertex property index from vertexImportMapping item: " + item);
                                System.exit(-1);
                            }
                            edgePropertyMapping.put(propertyMap.get("name").toString(), Integer.parseInt(propertyMap.get("idx").toString()));
                        }
                        importEdgeItemConfig.setPropertyNameMapping(edgePropertyMapping);
                    }

                    // tsColumn is optional; when present it must be a non-empty integer, e.g. 3
                    // sets the timestamp column to index 3.
                    if (item.containsKey("tsColumn")) {
                        String tsColumn = item.get("tsColumn").toString();
                        if (tsColumn.isEmpty()) {
                            logger.error("Can't handle empty tsColumn: " + tsColumn);
                            System.exit(-1);
                        }
                        importEdgeItemConfig.setTsColumnIdx(Integer.parseInt(tsColumn));
                    }

                    edgesMap.put(edgeName, importEdgeItemConfig);
                }
                config.setEdgeImportMapping(edgesMap);
            }

            if (map.containsKey("batchSize")) {
                // The cast needs an integer literal in the YAML file; a quoted value loads as a
                // String and throws ClassCastException.
                config.setBatchSize((Integer) map.get("batchSize"));
            }
        }

        // Export items name a type plus optional property and filter lists, which are stored as
        // given in FilterConditions keyed by type name.
        if (method != null && method.equals("export")) {
            if (map.containsKey("vertexes")) {
                ArrayList<LinkedHashMap> vertexesList = (ArrayList<LinkedHashMap>) map.get("vertexes");
                Map<String, FilterConditions> vertexesMap = new HashMap<>();
                for (LinkedHashMap item : vertexesList) {

                    if (!item.containsKey("name")) {
                        logger.error("failed to read type name from configuration: " + item);
                        System.exit(-1);
                    }

                    String typeName = item.get("name").toString();
                    if (typeName.isEmpty()) {
                        logger.error("Can't handle empty type: " + typeName);
                        System.exit(-1);
                    }

                    FilterConditions filterConditions = new FilterConditions(typeName);

                    if (item.containsKey("properties")) {
                        List<String> properties = (List<String>) item.get("properties");
                        filterConditions.setProperties(properties);
                    }

                    if (item.containsKey("filters")) {
                        List<String> filters = (List<String>) item.get("filters");
                        filterConditions.setFilters(filters);
                    }

                    vertexesMap.put(typeName, filterConditions);
                }
                config.setVertexExportMapping(vertexesMap);
            }

            if (map.containsKey("edges")) {
                ArrayList<LinkedHashMap> edgesList = (ArrayList<LinkedHashMap>) map.get("edges");
                Map<String, EdgeFilterConditions> edgesMap = new HashMap<>();
                for (LinkedHashMap item : edgesList) {

                    if (!item.containsKey("name")) {
                        logger.error("failed to read type name from configuration: " + item);
                        System.exit(-1);
                    }

                    String edgeTypeName = item.get("name").toString();
                    if (edgeTypeName.isEmpty()) {
                        logger.error("Can't handle empty type: " + edgeTypeName);
                        System.exit(-1);
                    }

                    // source and target may be omitted, in which case an empty string is passed
                    // for that endpoint.
                    String sourceVertexTypeName = item.get("source") == null? "" : item.get("source").toString();
                    String targetVertexTypeName = item.get("target") == null? "" : item.get("target").toString();
                    EdgeFilterConditions filterConditions = new EdgeFilterConditions(edgeTypeName, sourceVertexTypeName,
                            targetVertexTypeName);
                    if (item.containsKey("properties")) {
                        List<String> properties = (List<String>) item.get("properties");
                        filterConditions.setProperties(properties);
                    }

                    if (item.containsKey("filters")) {
                        List<String> filters = (List<String>) item.get("filters");
                        filterConditions.setFilters(filters);
                    }

                    // Keyed by edge type name, so repeated names keep only the last entry.
                    edgesMap.put(edgeTypeName, filterConditions);
                }
                config.setEdgeExportMapping(edgesMap);
            }
        }

        // dataSplit wins over dataSplitASCII when both are present, and only its first character
        // is used.
        if (map.containsKey("dataSplit")) {
            String dataSplit = map.get("dataSplit").toString();
            if (!dataSplit.isEmpty()) {
                config.getCsvConfig().setDataSplit(dataSplit.charAt(0));
            }
        } else if (map.containsKey("dataSplitASCII")) {
            String dataSplitAscii = map.get("dataSplitASCII").toString();
            if (!dataSplitAscii.isEmpty()) {
                // The ASCII form is a decimal character code, e.g. 44 becomes ','; non-numeric
                // text throws NumberFormatException.
                config.getCsvConfig().setDataSplit((char) Integer.parseInt(dataSplitAscii));
            }
        }

        // The CSV settings from here on apply in every mode and only when their text is non-empty.
        if (map.containsKey("csvSuffixName")) {
            String csvSuffixName = map.get("csvSuffixName").toString();
            if (!csvSuffixName.isEmpty()) {
                config.getCsvConfig().setCsvSuffixName(csvSuffixName);
            }
        }

        if (map.containsKey("csvNameSplit")) {
            String csvNameSplit = map.get("csvNameSplit").toString();
            if (!csvNameSplit.isEmpty()) {
                config.getCsvConfig().setCsvNameSplit(csvNameSplit);
            }
        }

        if (map.containsKey("skipCsvHeader")) {
            String csvSkipHeader = map.get("skipCsvHeader").toString();
            if (!csvSkipHeader.isEmpty()) {
                // Boolean.parseBoolean makes any text other than "true" in any case turn header
                // skipping off.
                config.getCsvConfig().setSkipCsvHeader(Boolean.parseBoolean(csvSkipHeader));
            }
        }

        if (map.containsKey("importErrorFolder")) {
            // The cast needs a string value; a YAML number here would throw ClassCastException.
            config.setImportErrorFolder((String) map.get("importErrorFolder"));
        }
    }

    /**
     * Builds the argument parser; each dest is the key that main and loadSingleFile pass to
     * ns.get, and because no type is set every value arrives as a String and is parsed by the
     * caller.
     */
    private static Namespace parseParameters(String[] args) {
        ArgumentParser parser = ArgumentParsers.newFor("Arc Pump").build()
                .defaultHelp(true)
                .description("CalviVio Database CSV Importer/Exporter");

        parser.addArgument("-a", "--address").dest("serverAddress")
                .help("CalviVio Server Address");

        parser.addArgument("-u", "--username").dest("username")
                .help("CalviVio User");

        parser.addArgument("-p", "--password").dest("password")
                .help("CalviVio Password");

        parser.addArgument("-g", "--graph").dest("graphName")
                .help("CalviVio Graph Name");

        parser.addArgument("-d", "--dir").dest("dataFolder")
                .help("Data Directory");

        // The parser accepts query as a method, but only export is acted on in query mode and the
        // job dispatch ignores it.
        parser.addArgument("-m", "--method").dest("method")
                .choices("import", "export", "query")
                .help("Operation Type: import/export");

        parser.addArgument("-b", "--batchSize").dest("batchSize")
                .help("Batch Size");

        parser.addArgument("-q", "--query").dest("query")
                .help("Query to run");

        // No dest is set, so argparse4j derives the key "data_load_operation" from the long option
        // name, which is the key main reads.
        parser.addArgument("-op", "--data_load_operation").choices("insert", "upsert", "merge")
                .help("Date load operation type: insert/upsert/merge");

        parser.addArgument("-c", "--config").dest("config").required(false)
                .help("Operation configuration file path");

        parser.addArgument("-with_schema", "--with_schema").dest("with_schema").required(false)
                .help("Load schema when import");

        parser.addArgument("-file", "--file").dest("file").required(false)
                .help("Load file");

        parser.addArgument("-vertex", "--vertex").dest("vertex").required(false)
                .help("Load vertex");

        parser.addArgument("-srcVertex", "--srcVertex").dest("srcVertex").required(false)
                .help("Load edge and set srcVertex");

        parser.addArgument("-dstVertex", "--dstVertex").dest("dstVertex").required(false)
                .help("Load edge and set dstVertex");

        parser.addArgument("-edge", "--edge").dest("edge").required(false)
                .help("Load edge");

        parser.addArgument("-skipInternalData", "--skipInternalData").dest("skipDBInternalData")
                .required(false).help("Skip DB Internal Data Structure");

        parser.addArgument("-stopWhenFailed", "--stopWhenFailed").dest("stopWhenFailed").required(false)
                .help("Keep run even when insert vertex/edge failed for some CSV records");

        parser.addArgument("-timeout", "--timeout").dest("timeout").required(false)
                .help("Query timeout settings");

        parser.addArgument("-direct", "--direct").dest("direct").required(false)
                .help("direct connect to the address or not");

        parser.addArgument("-nr", "--numOfWorkers").dest("num_workers").required(false)
                .help("Num of parallel threads to import data");

        parser.addArgument("-debug", "--debug").dest("debug").required(false)
                .help("Debug option will print the statement run successful");

        parser.addArgument("-skipMissedSchemaData", "--skipMissedSchemaData").dest("skipMissedSchemaData")
                .required(false).help("if set it as true, then data will not be imported when schema is missed and no error is thrown");

        parser.addArgument("-edgeFirst", "--edgeFirst").dest("edgeFirst").required(false)
                .help("if set it as true, then first load edge and create the related vertex, " +
                                "then insert vertex in overwrite mode");

        parser.addArgument("-csvNameSplit", "--csvNameSplit").dest("csvNameSplit").required(false)
                .help("Used to separate csv file name");

        // On a parse error handleError prints the message and the process exits with status 1,
        // unlike the -1 used elsewhere, so callers only receive a parsed namespace.
        Namespace ns = null;
        try {
            ns = parser.parseArgs(args);
        } catch (ArgumentParserException e) {
            parser.handleError(e);
            System.exit(1);
        }
        return ns;
    }

    // Closes the original stderr and sends all further stderr output to stdout.
    public static void disableWarning() {
        System.err.close();
        System.setErr(System.out);
    }

    /**
     * Resolves every path to its canonical form first and only then creates the missing
     * directories, so an IOException while resolving any path means none are created; failures are
     * logged or printed, never thrown to the caller.
     */
    private static void prepareDirectory(final List<String> paths) {
        try {
            final List<File> filesToCreate = new LinkedList<>();
            for (final String path : paths) {
                filesToCreate.add(new File(new File(path).getCanonicalPath()));
            }
            for (final File file : filesToCreate) {
                // Directories that already exist are left alone without any log line.
                if (!file.exists()) {
                    // mkdirs also creates missing parent directories and returns false when the
                    // directory could not be created.
                    if (file.mkdirs()) {
                        logger.info(String.format("Create direcotry %s succeed!", file.getCanonicalFile()));
                    } else {
                        logger.error(String.format("Create direcotry %s failed!", file.getCanonicalFile()));
                    }
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
