/*
 * Turns CSV records into multi-vertex INSERT statements for one vertex type and runs them in
 * batches through a Session. The constructor reads the selected-column map from LoadConfig and the
 * vertex schema from SchemaCache. run groups records into batches of the configured size and hands
 * each batch to constructAndExecuteQuery, which builds and executes the statement and then checks
 * the result for per-record errors. Failed batches are appended to an error CSV whose writer and
 * header flag persist across batches, and with stop-on-failure the first failed batch ends the
 * load with an exception.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.CSVRecord;
import com.welrezo.calvivio.data.common.CypherValueConverter;
import com.welrezo.calvivio.data.common.SchemaCache;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;
import com.welrezo.loader.audit.StatusReporter;
import com.welrezo.loader.common.exception.LoadException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VertexRecordsLoader {
    private String taskId;
    private Session session;
    private LoadConfig loadConfig;
    private CSVConfig csvConfig;
    private StatusReporter<String, String> statusReporter;
    private List<CSVRecord> records;
    private SchemaCache schemaCache;
    /**
     * Schema properties keyed by name, used both to format values and to validate header names.
     */
    private final Map<String, PropertyValue> vertexProperties;
    /**
     * Stays empty when the schema marks no primary key; with several, the last one seen wins.
     */
    private String primaryKeyPropertyName = "";
    private boolean useCustomizedHeader;
    /**
     * Parallel to selectedColumnsNameMap: entry i gives the CSV column for property name i, in the
     * key order of the selected-columns map.
     */
    private int[] selectedColumnsIndicesMap;
    private String[] selectedColumnsNameMap;
    /**
     * In default mode the primary key is always read from column 0.
     */
    private int primaryKeyColumnIdx;
    /**
     * Set once per loader so the error file gets a single header line.
     */
    private boolean csvHeaderCreated;
    private String errorFilePath;
    /**
     * Created on the first failed batch and reused for later ones.
     */
    private BufferedWriter errorFileBufferedWriter;

    public VertexRecordsLoader(List<CSVRecord> records, String taskId,
                               Session session, LoadConfig loadConfig,
                               CSVConfig csvConfig, StatusReporter<String, String> statusReporter) throws Exception {
        this.records = records;
        this.taskId = taskId;
        this.session = session;
        this.loadConfig = loadConfig;
        this.csvConfig = csvConfig;
        this.statusReporter = statusReporter;

        Map<String, Integer> selectedColumnsMap = loadConfig.getSelectedColumnsMap();
        int[] tempIndicesMap = new int[selectedColumnsMap.size()];
        String[] tempNameMap = new String[selectedColumnsMap.size()];
        int idx = 0;
        for(String propertyName : selectedColumnsMap.keySet()) {
            tempNameMap[idx] = propertyName;
            tempIndicesMap[idx++] = selectedColumnsMap.get(propertyName);
        }

        schemaCache = SchemaCache.getInstance();
        this.vertexProperties = new HashMap<>();
        VertexSchemaValue vertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.loadConfig.getVertexType());

        for(PropertyValue value : vertexSchemaValue.getProperties()) {
            if(value.isPrimaryKey()) {
                primaryKeyPropertyName = value.getPropertyName();
            }
            vertexProperties.put(value.getPropertyName(), value);
        }

        // A non-empty selected-columns map switches query building to the selected columns;
        // otherwise the CSV headers name the properties.
        this.useCustomizedHeader = tempIndicesMap.length != 0;
        this.selectedColumnsIndicesMap = tempIndicesMap;
        this.selectedColumnsNameMap = tempNameMap;

        this.errorFilePath = loadConfig.getErrorFilePath();
        this.primaryKeyColumnIdx = 0;
        this.csvHeaderCreated = false;
    }

    public void run() throws Exception {
        List<CSVRecord> csvRecords = new LinkedList<>();

        for (CSVRecord record : records) {
            csvRecords.add(record);
            // A full batch is sent at once. For 250 records and a batch size of 100, the batches
            // are 100, 100 and 50. With a batch size of 0 or less the size never matches, so every
            // record goes into the single final batch.
            if (csvRecords.size() == loadConfig.getBatchSize()) {
                constructAndExecuteQuery(csvRecords);
                csvRecords.clear();
            }
        }

        // No statement is built for an empty list, which the comma removal below relies on.
        if (!csvRecords.isEmpty()) {
            constructAndExecuteQuery(csvRecords);
        }
    }

    private void constructAndExecuteQuery(List<CSVRecord> csvRecords) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("INSERT "));
        // Default mode: the key comes from column 0 under the schema's key name, and columns 1
        // onward use their header names, skipping empty cells. Headers id,name,age with contents
        // 7,Ann and an empty cell yield one node with the key and name properties and no age.
        if (!useCustomizedHeader) {
            for(CSVRecord csvRecord : csvRecords) {
                String formattedPKValue = CypherValueConverter.getFormattedValue(vertexProperties.get(primaryKeyPropertyName),
                        csvRecord.getContents()[primaryKeyColumnIdx]);
                sb.append(String.format("(:%s{%s:%s,",
                        loadConfig.getVertexType(),
                        primaryKeyPropertyName,
                        formattedPKValue));
                // The loop runs over the header count, so each record needs at least as many cells
                // as headers.
                for(int i = 1; i < csvRecord.getHeaders().length; i++) {
                    if(!csvRecord.getContents()[i].isEmpty()) {
                        String propertyName = schemaPropertyName(csvRecord.getHeaders()[i]);
                        String propertyValue = CypherValueConverter.getFormattedValue(vertexProperties.get(propertyName), csvRecord.getContents()[i]);
                        sb.append(String.format("%s:%s,", propertyName, propertyValue));
                    }
                }
                // A comma is always there to remove, since the key entry above ends with one.
                sb.delete(sb.length()-1 , sb.length()); // delete the last ","
                sb.append("}),");  // close Node
            }
        } else {
            // Customized mode writes every selected column, empty or not, in the order of the two
            // arrays.
            for(CSVRecord csvRecord : csvRecords) {
                sb.append(String.format("(:%s{",
                        loadConfig.getVertexType()));
                for(int i = 0; i < selectedColumnsIndicesMap.length; i++) {
                    String propertyName = selectedColumnsNameMap[i];
                    String propertyValue = CypherValueConverter.getFormattedValue(vertexProperties.get(propertyName), csvRecord.getContents()[selectedColumnsIndicesMap[i]]);
                    sb.append(String.format("%s:%s,", propertyName, propertyValue));
                }
                sb.delete(sb.length()-1 , sb.length()); // delete the last ","
                sb.append("}),");  // close Node
            }
        }

        // Removes the comma after the last node, so a single record gives INSERT (:Type{...}).
        sb.deleteCharAt(sb.length()-1);
        if(loadConfig.getActionType() == LoadConfig.ActionType.UPSERT) {
            // If session is a SmartSession, this suffix stops it from appending another OVERWRITE
            // when the statement fails.
            sb.append(" OVERWRITE");
        }

        try {
            Result result = session.run(sb.toString());
            List<GraphRecord> records = result.list();
            boolean failedToInsertData = false;
            for (GraphRecord record : records) {
                // A non-empty array in a result row's third value marks failed inserts; any such
                // row fails the whole batch.
                if (record.values().get(2).hasArray()) {
                    ArrayValue arrayValue = record.values().get(2).asArray();
                    if (!arrayValue.isEmpty()) {
                        sb.append(String.format("\t, error result: "));
                        failedToInsertData = true;
                        arrayValue.values().forEach(v -> sb.append(v));
                    }
                }
            }
            if(failedToInsertData) {
                //printout errors into error files
                if(errorFileBufferedWriter == null) {
                    // FileWriter given only a path replaces any existing file; this happens on
                    // this loader's first failed batch.
                    errorFileBufferedWriter = new BufferedWriter(new FileWriter(errorFilePath));
                }

                if(!csvHeaderCreated) {
                    csvHeaderCreated = true;
                    if(!csvRecords.isEmpty()) {
                        // The header comes from the first record's headers joined with the data
                        // separator.
                        StringBuilder recordString = getHeaderLine(csvRecords);
                        errorFileBufferedWriter.write(String.format("%s\n", recordString));
                    }
                }
                // Every record of the failed batch is written, not only the rejected ones. The
                // delete below drops one trailing character, which is the separator when it is one
                // character long.
                for(CSVRecord record : csvRecords) {
                    StringBuilder recordString = new StringBuilder();
                    for(String column : record.getContents()) {
                        recordString.append(column);
                        recordString.append(csvConfig.getDataSplit());
                    }
                    if(record.getContents().length != 0) {
                        recordString.delete(recordString.length() - 1, recordString.length());
                    }
                    errorFileBufferedWriter.write(String.format("%s\n", recordString));
                }

                if(errorFileBufferedWriter != null) {
                    errorFileBufferedWriter.flush();
                }

                if(loadConfig.isStopWhenFailed()) {
                    if(errorFileBufferedWriter != null) {
                        errorFileBufferedWriter.close();
                    }
                    StringBuilder failedInsertSb = new StringBuilder();

                    for(CSVRecord record : csvRecords) {
                        failedInsertSb.append(record.toString());
                    }
                    if (statusReporter != null)
                        statusReporter.reportError(taskId, new LoadException("Stopped to import data: " + failedInsertSb.toString()));
                    // The catch below also catches this exception, so the error is reported a
                    // second time and rethrown wrapped in another RuntimeException.
                    throw new RuntimeException("Stopped to import data: " + failedInsertSb.toString());
                }
            }
        } catch(Exception e) {
            if (statusReporter != null)
                statusReporter.reportError(taskId, new LoadException(e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    private String schemaPropertyName(String propertyName) {
        // Returns the name unchanged; it only checks that the vertex schema has the property, and
        // otherwise reports and throws.
        if (!vertexProperties.containsKey(propertyName)) {
            String message = String.format("Unknown property %s for vertex type %s", propertyName, loadConfig.getVertexType());
            if (statusReporter != null)
                statusReporter.reportError(taskId, new LoadException(message));
            throw new RuntimeException(message);
        }
        return propertyName;
    }

    private StringBuilder getHeaderLine(List<CSVRecord> csvRecords) {
        CSVRecord record = csvRecords.get(0);
        StringBuilder recordString = new StringBuilder();
        for(String column : record.getHeaders()) {
            recordString.append(column);
            recordString.append(csvConfig.getDataSplit());
        }
        if(record.getContents().length != 0) {
            recordString.delete(recordString.length()-1 , recordString.length());
        }
        return recordString;
    }
}
