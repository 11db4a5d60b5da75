/*
 * Turns batches of parsed CSV records into INSERT statement strings for one edge type that links a
 * source vertex type to a target vertex type. The constructor reads all three schemas through
 * SchemaCache and records both vertex primary keys and every edge property. It then works out
 * which CSV columns hold the source key, the target key, the edge properties and the timestamp,
 * either from the edge import mapping or from a fixed default layout. constructCypher uses that
 * state for each batch. It may also rewrite tsColumnIdx on its first temporal record, so state
 * carries over between calls.
 */
package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.status.StatusMonitor;
import com.welrezo.calvivio.data.utils.CypherDataQueue;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the schema lookups and column layout for one source-edge-target triple, so one instance
 * serves every batch of that edge's CSV data.
 */
public class ConvertEdgeCSVToCypherJob {

    private static final Logger logger = LoggerFactory.getLogger(ConvertEdgeCSVToCypherJob.class);

    private Session session;
    private String sourceVertexName = "";
    private PropertyValue sourceVertexPropertyValue = null;
    private String sourceVertexPKName = "";
    /**
     * One index means the raw cell is formatted by the primary key's property type; several
     * indexes mean the cells are joined with underscores and emitted as a quoted string.
     */
    private List<Integer> sourceVertexColumnIndexes;
    private String targetVertexName = "";
    private PropertyValue targetVertexPropertyValue = null;
    private String targetVertexPKName = "";
    private List<Integer> targetVertexColumnIndexes;
    private String edgeName = "";
    private String edgePKName = "";
    private final Map<String, PropertyValue> edgeProperties;
    private final SchemaCache schemaCache;
    private long start;
    private boolean useCustomizedHeader;
    /**
     * Parallel to selectedColumnNamesInEdge: selectedColumns[i] is the CSV column whose cell
     * becomes the edge property named selectedColumnNamesInEdge[i].
     */
    private int[] selectedColumns;
    private String[] selectedColumnNamesInEdge;
    private boolean stopWhenFailed;
    /**
     * Relative path, so the file lands in the process working directory; opening it with
     * FileWriter truncates any earlier content.
     */
    private String errorFilePath = "_tmp_import_edge_data_job_failed";
    private CountDownLatch countDownLatch;
    private BufferedWriter errorFileBufferedWriter;
    private ImportExportConfig importExportConfig;
    private Map<String, ImportEdgeItemConfig> edgeImportMapping;
    private AtomicBoolean jobFailed;
    /**
     * Negative values count back from the end of a record (-1 is the last column); constructCypher
     * converts a negative value to a real index in place.
     */
    private int tsColumnIdx;
    private boolean isTemporalEdge;
    private int dataLoadOperationType;
    StatusMonitor statusMonitor = null;

    private final CypherDataQueue cypherDataQueue;

    /**
     * Throws RuntimeException if the source vertex type, the target vertex type or the edge type
     * is not found in the schema cache, so a built job always has all three schemas.
     */
    public ConvertEdgeCSVToCypherJob(Session session, ImportExportConfig importExportConfig,
                                     String sourceVertexName, String edgeName, String targetVertexName,
                                     CountDownLatch countDownLatch) throws Exception {
        this.cypherDataQueue = CypherDataQueue.getInstance();
        this.statusMonitor = StatusMonitor.getInstance();
        this.importExportConfig = importExportConfig;
        this.dataLoadOperationType = importExportConfig.getDataLoadOpType();
        this.edgeImportMapping = importExportConfig.getEdgeImportMapping();
        this.stopWhenFailed = this.importExportConfig.isStopWhenInsertFailed();
        start = System.currentTimeMillis();
        this.sourceVertexName = sourceVertexName;
        this.edgeName = edgeName;
        this.targetVertexName = targetVertexName;
        this.session = session;
        this.schemaCache = SchemaCache.getInstance();
        this.edgeProperties = new HashMap<>();

        //check the existence of source vertex and get source vertex primary key
        VertexSchemaValue sourceVertexSchemaValue =   schemaCache.getVertexSchemaByName(session,this.sourceVertexName);
        if (sourceVertexSchemaValue == null) {
            throw new RuntimeException(String.format("Vertex type %s is missing", this.sourceVertexName));
        }

        // check the existence of target vertex
        VertexSchemaValue targetVertexSchemaValue = schemaCache.getVertexSchemaByName(session,this.targetVertexName);
        if (targetVertexSchemaValue == null) {
            throw new RuntimeException(String.format("Vertex type %s is missing", this.targetVertexName));
        }

        // If the vertex type has no property flagged as primary key, the name stays empty and the
        // property value stays null, and later key formatting gets a null property value.
        for (PropertyValue value : sourceVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                sourceVertexPKName = value.getPropertyName();
                sourceVertexPropertyValue = value;
                break;
            }
        }

        for (PropertyValue value : targetVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                targetVertexPKName = value.getPropertyName();
                targetVertexPropertyValue = value;
                break;
            }
        }

        //check the existence of edge
        EdgeSchemaValue edgeSchemaValue = schemaCache.getEdgeSchemaByName(session,this.edgeName);
        if (edgeSchemaValue == null) {
            throw new RuntimeException(String.format("Edge type %s is missing", this.edgeName));
        }

        isTemporalEdge = edgeSchemaValue.isTemporal();

        if (isTemporalEdge) {
            // An edge absent from the mapping falls back to -1, which makes the last CSV column
            // the timestamp.
            if ((!edgeImportMapping.isEmpty()) && (edgeImportMapping.containsKey(edgeName))) {
                tsColumnIdx = edgeImportMapping.get(edgeName).getTsColumnIdx();
            } else {
                tsColumnIdx = -1;
            }
        } else {
            tsColumnIdx = Constants.INVALID_COLUMN_IDX;
        }

        //get edge primary key
        for (PropertyValue value : edgeSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.edgePKName = value.getPropertyName();
            }
            this.edgeProperties.put(value.getPropertyName(),value);
        }

        // On IOException the stack trace is printed, the writer stays null and construction
        // continues.
        try {
            this.errorFileBufferedWriter = new BufferedWriter(new FileWriter(this.errorFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.countDownLatch = countDownLatch;
        jobFailed = new AtomicBoolean(false);
        // A mapping without this edge name is taken as no mapping for it.
        if (this.importExportConfig.getEdgeImportMapping().containsKey(edgeName)) {
            ImportEdgeItemConfig importEdgeItemConfig = this.importExportConfig.getEdgeImportMapping().get(edgeName);
            this.sourceVertexColumnIndexes = importEdgeItemConfig.getSourceVertexColumnIndexes();
            this.targetVertexColumnIndexes = importEdgeItemConfig.getTargetVertexColumnIndexes();
            int totalProperties = importEdgeItemConfig.getPropertyNameMapping().size();
            this.selectedColumns = new int[totalProperties];
            this.selectedColumnNamesInEdge = new String[totalProperties];
            int idx = 0;
            // Both arrays are filled in the same pass over keySet, so index i pairs a property
            // name with its column regardless of the map's iteration order.
            for(String key:importEdgeItemConfig.getPropertyNameMapping().keySet()){
                this.selectedColumnNamesInEdge[idx] = key;
                this.selectedColumns[idx] = importEdgeItemConfig.getPropertyNameMapping().get(key);
                idx++;
            }
            // A mapping entry with no property columns falls back to the header-driven path in
            // constructCypher.
            this.useCustomizedHeader = this.selectedColumns.length != 0;
        } else {
            // Default layout: column 0 is the source key, column 1 the target key, and properties
            // come from column 2 onward matched by header name.
            this.sourceVertexColumnIndexes = new ArrayList<>();
            this.sourceVertexColumnIndexes.add(0);
            this.targetVertexColumnIndexes = new ArrayList<>();
            this.targetVertexColumnIndexes.add(1);
            this.selectedColumns = new int[0];
            this.selectedColumnNamesInEdge = new String[0];
            this.useCustomizedHeader = false;
        }
    }

    /**
     * Builds zero, one or three statements for the batch: in edge-first mode a source vertex
     * INSERT, a target vertex INSERT, then the edge INSERT. The trailing-separator removal assumes
     * the batch holds at least one record.
     */
    public List<String> constructCypher(List<CSVRecord> csvRecords) {

        List<String> cypherList = new ArrayList<>();

        // 1. to generate insert vertex
        if (importExportConfig.isEdgeFirstMode()) {
            StringBuilder sourceVertexSb = new StringBuilder();
            sourceVertexSb.append("INSERT ");
            for (CSVRecord csvRecord : csvRecords) {
                String formattedSourceVertexKeyValue = "";
                // Composite example: indexes [0,2] over contents ["a","x","b"] build "a_b", which
                // is then quoted by escapeDoubleQuote instead of being formatted by the key's
                // type.
                if(sourceVertexColumnIndexes.size()==1){
                    formattedSourceVertexKeyValue =
                            CypherValueConverter.getFormattedValue(sourceVertexPropertyValue, csvRecord.getContents()[sourceVertexColumnIndexes.get(0)]);
                }else{
                    StringBuilder keySb = new StringBuilder();
                    for (int idx : sourceVertexColumnIndexes) {
                        keySb.append(csvRecord.getContents()[idx]);
                        keySb.append('_');
                    }
                    // Drops the underscore left after the last key part.
                    keySb.deleteCharAt(keySb.length() - 1);
                    formattedSourceVertexKeyValue = CypherValueConverter.escapeDoubleQuote(keySb.toString(), true);
                }
                sourceVertexSb.append(String.format("(:%s{%s:%s}),", sourceVertexName, sourceVertexPKName, formattedSourceVertexKeyValue));
            }
            // Drops the comma after the last vertex pattern.
            sourceVertexSb.deleteCharAt(sourceVertexSb.length() - 1);
            sourceVertexSb.append(" OVERWRITE ALL");
            cypherList.add(sourceVertexSb.toString());

            StringBuilder targetVertexSb = new StringBuilder();
            targetVertexSb.append("INSERT ");
            for (CSVRecord csvRecord : csvRecords) {
                String formattedTargetVertexKeyValue = "";
                if(targetVertexColumnIndexes.size()==1){
                    formattedTargetVertexKeyValue =
                            CypherValueConverter.getFormattedValue(targetVertexPropertyValue, csvRecord.getContents()[targetVertexColumnIndexes.get(0)]);
                }else{
                    StringBuilder keySb = new StringBuilder();
                    for (int idx : targetVertexColumnIndexes) {
                        keySb.append(csvRecord.getContents()[idx]);
                        keySb.append('_');
                    }
                    keySb.deleteCharAt(keySb.length() - 1);
                    formattedTargetVertexKeyValue = CypherValueConverter.escapeDoubleQuote(keySb.toString(), true);
                }
                targetVertexSb.append(String.format("(:%s{%s:%s}),", targetVertexName, targetVertexPKName, formattedTargetVertexKeyValue));
            }
            targetVertexSb.deleteCharAt(targetVertexSb.length() - 1);
            targetVertexSb.append(" OVERWRITE ALL");
            cypherList.add(targetVertexSb.toString());
        }

        // 2. to generate insert edge
        StringBuilder sb = new StringBuilder();

        sb.append("INSERT ");
        for (CSVRecord csvRecord : csvRecords) {

            // Example: tsColumnIdx -1 with 5 cells becomes 4. Because the field itself changes,
            // every later record and later call uses 4, which assumes all records have the same
            // width.
            if(isTemporalEdge){
                while(tsColumnIdx<0){
                    tsColumnIdx += csvRecord.getContents().length;
                }
            }

            String formattedSourceVertexKeyValue = "";
            if(sourceVertexColumnIndexes.size()==1){
                formattedSourceVertexKeyValue =
                        CypherValueConverter.getFormattedValue(sourceVertexPropertyValue, csvRecord.getContents()[sourceVertexColumnIndexes.get(0)]);
            }else{
                StringBuilder keySb = new StringBuilder();
                for (int idx : sourceVertexColumnIndexes) {
                    keySb.append(csvRecord.getContents()[idx]);
                    keySb.append('_');
                }
                keySb.deleteCharAt(keySb.length() - 1);
                formattedSourceVertexKeyValue = CypherValueConverter.escapeDoubleQuote(keySb.toString(), true);
            }
            // if cannot find source vertex keyVal, return an empty list immediately
            if (formattedSourceVertexKeyValue == null) {
                return new ArrayList<>();
            }

            sb.append(String.format("(:%s{%s:%s})", sourceVertexName, sourceVertexPKName, formattedSourceVertexKeyValue));
            sb.append(String.format("-[:%s", edgeName));
            // Mapped path: properties come only from the configured columns, and a property whose
            // formatted value is null is left out.
            if (this.useCustomizedHeader) {
                StringBuilder propertiesSb = new StringBuilder();

                if (selectedColumnNamesInEdge.length != 0) {
                    for (int i=0 ; i<selectedColumnNamesInEdge.length ; i++) {
                        String propertyName = selectedColumnNamesInEdge[i];
                        String propertyValue = CypherValueConverter.getFormattedValue(
                                edgeProperties.get(propertyName),
                                csvRecord.getContents()[selectedColumns[i]]);
                        if (propertyValue != null) {
                            propertiesSb.append(String.format("%s:%s,", propertyName, propertyValue));
                        }
                    }
                }

                // The timestamp goes in the reserved _ts property, read from the column that was
                // resolved at the top of the loop.
                if (isTemporalEdge) {
                    propertiesSb.append(String.format("_ts:%s,", formatTimestampValue(csvRecord.getContents()[tsColumnIdx])));
                }

                // Removes the trailing comma; braces are emitted only when at least one property
                // survived, so an edge with no properties becomes a bare -[:name].
                if (propertiesSb.length() > 0) {
                    propertiesSb.deleteCharAt(propertiesSb.length() - 1);
                }
                if (propertiesSb.length() > 0) {
                    sb.append('{');
                    sb.append(propertiesSb);
                    sb.append('}');
                }

            } else {
                StringBuilder propertiesSb = new StringBuilder();

                if (isTemporalEdge) {
                    // Header-driven path: the scan starts at column 2, skips empty cells and
                    // ignores headers that are not properties of the edge schema.
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {
                        if (!csvRecord.getContents()[i].isEmpty()){
                            // The -1 test covers an index not yet resolved; once resolved,
                            // i==tsColumnIdx matches. Example: 5 headers with tsColumnIdx 4 put
                            // column 4 into _ts rather than into a named property.
                            if((tsColumnIdx == -1 && (i==csvRecord.getHeaders().length-1))||(i==tsColumnIdx)){
                                propertiesSb.append(String.format("_ts:%s,", formatTimestampValue(csvRecord.getContents()[i])));
                            } else {
                                String propertyName = csvRecord.getHeaders()[i];
                                if (edgeProperties.get(propertyName) != null) {
                                    String propertyValue = CypherValueConverter.getFormattedValue(edgeProperties.get(propertyName) , csvRecord.getContents()[i]);
                                    if (propertyValue != null) {
                                        propertiesSb.append(String.format("%s:%s,", propertyName, propertyValue));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same header scan as the temporal branch, without a timestamp column.
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {
                        if (!csvRecord.getContents()[i].isEmpty()){
                            String propertyName = csvRecord.getHeaders()[i];
                            if (edgeProperties.get(propertyName) != null) {
                                String propertyValue = CypherValueConverter.getFormattedValue(edgeProperties.get(propertyName) , csvRecord.getContents()[i]);
                                if (propertyValue != null) {
                                    propertiesSb.append(String.format("%s:%s,", propertyName, propertyValue));
                                }
                            }
                        }
                    }
                }

                if (propertiesSb.length() > 0) {
                    propertiesSb.deleteCharAt(propertiesSb.length() - 1);
                }
                if (propertiesSb.length() > 0) {
                    sb.append('{');
                    sb.append(propertiesSb);
                    sb.append('}');
                }
            }
            sb.append("]");

            String formattedTargetVertexKeyValue = "";
            if(targetVertexColumnIndexes.size()==1){
                formattedTargetVertexKeyValue =
                        CypherValueConverter.getFormattedValue(targetVertexPropertyValue, csvRecord.getContents()[targetVertexColumnIndexes.get(0)]);
            }else{
                StringBuilder keySb = new StringBuilder();
                for (int idx : targetVertexColumnIndexes) {
                    keySb.append(csvRecord.getContents()[idx]);
                    keySb.append('_');
                }
                keySb.deleteCharAt(keySb.length() - 1);
                formattedTargetVertexKeyValue = CypherValueConverter.escapeDoubleQuote(keySb.toString(), true);
            }
            // As with the source key, a null target key drops the entire batch.
            if (formattedTargetVertexKeyValue == null) {
                return new ArrayList<>();
            }
            // Closes the edge pattern with the target vertex; the trailing comma separates it from
            // the next record's pattern.
            sb.append(String.format("->(:%s{%s:%s}),", targetVertexName, targetVertexPKName, formattedTargetVertexKeyValue));
        }
        // Removes the comma after the last edge pattern.
        sb.deleteCharAt(sb.length() - 1);
        // Edge-first mode and UPSERT both append OVERWRITE ALL, MERGE appends OVERWRITE, and any
        // other load type leaves the statement with no suffix.
        if(importExportConfig.isEdgeFirstMode()){
            sb.append(" OVERWRITE ALL");
        }else if (dataLoadOperationType == LoadConfig.ActionType.UPSERT){
            sb.append(" OVERWRITE ALL");
        }else if(dataLoadOperationType == LoadConfig.ActionType.MERGE){
            sb.append(" OVERWRITE");
        }
        cypherList.add(sb.toString());
        return cypherList;
    }

    /**
     * Plain numbers with an optional minus sign and decimal part pass through trimmed and
     * unquoted; for example " 12.5 " yields 12.5. Anything else, such as "1e3", is quoted from the
     * untrimmed raw value via escapeDoubleQuote. Null input returns null, which String.format
     * would render as the text null.
     */
    private static String formatTimestampValue(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        String trimmed = rawValue.trim();
        if (trimmed.matches("-?\\d+(\\.\\d+)?")) {
            return trimmed;
        }
        return CypherValueConverter.escapeDoubleQuote(rawValue, true);
    }
}
