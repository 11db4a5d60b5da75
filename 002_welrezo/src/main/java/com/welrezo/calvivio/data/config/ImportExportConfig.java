package com.welrezo.calvivio.data.config;

import com.welrezo.calvivio.data.exporter.EdgeFilterConditions;
import com.welrezo.calvivio.data.exporter.FilterConditions;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of one import or export run, shared by the whole process. App fills it from the
 * command line and the YAML file before the job reads it.
 */
@Data
public class ImportExportConfig {
    /**
     * Static, so logging does not depend on the shared instance.
     */
    private final static Logger logger = LoggerFactory.getLogger(ImportExportConfig.class);

    private ServerConfig serverConfig = new ServerConfig();

    private CSVConfig csvConfig = new CSVConfig();

    private String graphName;

    /**
     * "import" or "export".
     */
    private String actionType;

    private String dataFolder;

    /**
     * null: no schema file is run; "": the data folder's schema/schema.cql.
     */
    private String schemaFilePath;

    private String userDateFormat;

    /**
     * A relative path resolves against the working directory. Rejected rows and status.json are
     * written under it.
     */
    private String importErrorFolder = "./import_error";

    /**
     * gRPC timeout in seconds; -1 means not set, and each job then uses its own default.
     */
    private int timeout = -1;

    private int batchSize = 1000;

    /**
     * 0 or less means twice the number of processors.
     */
    private int numOfWorkers = 0;

    /**
     * One of the LoadConfig.ActionType values. The vertex job maps INSERT to no suffix, MERGE to
     * OVERWRITE and UPSERT to OVERWRITE ALL.
     */
    private int dataLoadOpType = LoadConfig.ActionType.INSERT;

    private boolean debug = false;

    private boolean directConnectToServer = false;

    /**
     * When true, vertex statements get OVERWRITE even under INSERT.
     */
    private boolean edgeFirstMode = false;

    private boolean skipMissedSchemaData = false;

    private boolean skipInternalData = false;

    private boolean stopWhenInsertFailed = false;

    /**
     * Keyed by vertex type name. A type listed here is read by column index instead of by header.
     */
    private Map<String, ImportVertexItemConfig> vertexImportMapping = new HashMap<>();

    private Map<String, ImportEdgeItemConfig> edgeImportMapping = new HashMap<>();

    private Map<String, FilterConditions> vertexExportMapping = new HashMap<>();

    private Map<String, EdgeFilterConditions> edgeExportMapping = new HashMap<>();

    /**
     * Private: the only instance comes from the holder class, created on the first getInstance.
     * Class initialisation makes that creation thread-safe.
     */
    private ImportExportConfig() {
    }

    private static final class InstanceHolder {
        private static final ImportExportConfig instance = new ImportExportConfig();
    }

    public static ImportExportConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Logs the first missing setting and returns false; the method is only checked for presence.
     */
    public boolean isConfigValid() {
        // An empty string counts as missing, the same as null.
        if (isEmpty(serverConfig.getServerAddress())) {
            logger.error("address is needed, use -a to set it");
            return false;
        }
        if (isEmpty(serverConfig.getUserName())) {
            logger.error("user is needed, use -u to set it");
            return false;
        }
        if (isEmpty(serverConfig.getPassword())) {
            logger.error("password is needed, use -p to set it");
            return false;
        }
        if (isEmpty(graphName)) {
            logger.error("graph is needed, use -g to set it");
            return false;
        }
        if (isEmpty(actionType)) {
            logger.error("method is needed, use -m to set it");
            return false;
        }
        if (isEmpty(dataFolder)) {
            logger.error("data directory is needed, use -d to set it");
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
