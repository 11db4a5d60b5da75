/*
 * Defines the configuration keys for the server connection, the operation method and the CSV
 * parsing options, plus log file names, queue bounds and element type codes, and a helper that
 * rejoins a CSV row into one delimited line.
 */
package com.welrezo.calvivio.data.common;

public class Constants {
    public static final String SERVER_ADDRESS = "serverAddress";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String GRAPH_NAME = "graphName";
    public final static String METHOD = "method";
    public final static String DATA_FOLDER = "dataFolder";
    public final static String FILE_PATH = "filePath";
    /**
     * This value holds a space and a slash, unlike the camelCase keys around it, so lookups must
     * match it exactly.
     */
    public final static String VERTEX_EDGE_TYPE = "vertex/edge type";
    public final static String CONFIG = "config";
    public final static String WITH_SCHEMA = "with_schema";
    public final static String FILE = "file";
    public final static String VERTEX = "vertex";
    public final static String SRC_VERTEX = "srcVertex";
    public final static String DST_VERTEX = "dstVertex";
    public final static String EDGE = "edge";
    public final static String IMPORT = "import";
    public final static String EXPORT = "export";
    public final static String INSERT = "insert";
    public final static String QUERY = "query";
    public final static String UPSERT = "upsert";
    public final static String MERGE = "merge";
    public final static String TS_COLUMN_NAME = "tsColumn";
    public final static String DATA_LOAD_OPERATION = "data_load_operation";
    public final static String NUM_WORKERS = "num_workers";
    public final static String DEBUG = "debug";
    public final static String VERTEXES = "vertexes";
    public final static String VERTEX_IMPORT_MAPPING = "vertexImportMapping";
    public final static String EDGE_IMPORT_MAPPING = "edgeImportMapping";
    public final static String EDGES = "edges";
    public final static String BATCH_SIZE = "batchSize";
    public final static String DATA_SPLIT = "dataSplit";
    public final static String DATA_SPLIT_ASCII = "dataSplitASCII";
    public final static String CSV_SUFFIX_NAME = "csvSuffixName";
    public final static String CSV_NAME_SPLIT = "csvNameSplit";
    public final static String CSV_SKIP_HEADER = "skipCsvHeader";
    public final static String STOP_WHEN_FAILED = "stopWhenFailed";
    public final static String TIMEOUT = "timeout";
    public final static String DIRECT = "direct";
    public final static String EDGE_FIRST = "edgeFirst";
    public final static String SKIP_MISSED_SCHEMA_DATA = "skipMissedSchemaData";
    /**
     * A sentinel column index that, being negative, can never equal a real array position.
     */
    public final static int INVALID_COLUMN_IDX = -99999999;

    public final static String SKIP_DB_INTERNAL_DATA = "skipDBInternalData";
    /**
     * Integer codes that the vertex and edge constructors of CSVRecordPack store in its type
     * field.
     */
    public static class ElementType {
        public final static int Vertex = 0;
        public final static int Edge = 1;
    }

    /**
     * These are mutable statics, unlike the final keys above, so any code can reassign these
     * defaults at runtime.
     */
    public static int MIN_CYPHER_QUEUE_SIZE = 100;
    public static int MAX_CYPHER_QUEUE_SIZE = 200;
    public static String ERROR_CYPHER_LOG = "error_cypher.log";
    public static String ERROR_LOG_LOG = "error_log.log";
    public static String FAILED_LOAD_LOG_LOG = "failed_to_load_log.log";
    public static String SUCCESS_CYPHER_LOG = "success_cypher_log.log";
    /**
     * These two are key names like the string constants above, not log file names.
     */
    public static String USER_DATE_FORMAT = "dateFormat";
    public static String ESCAPE_CHAR = "escapeChar";

    public static String getCSVRecordInOneLine(String[] record, char dataSplit) {
        StringBuilder sb = new StringBuilder();
        // Each field is followed by the delimiter, so {"a","b"} with ',' builds "a,b," before
        // trimming, and a null element appends the text "null".
        for (String s : record) {
            sb.append(s);
            sb.append(dataSplit);
        }
        // The guard is needed because an empty array leaves the builder empty and deleteCharAt(-1)
        // would throw, so with it the result is "".
        if (record.length > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
