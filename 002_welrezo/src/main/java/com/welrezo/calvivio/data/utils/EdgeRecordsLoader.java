/*
 * Turns parsed CSV rows into batched INSERT statements, each row becoming one source-edge-target
 * path that matches its endpoints by primary key. The constructor resolves the endpoint types and
 * columns, the key properties, the edge property schemas, the temporal flag and the
 * property-to-column mapping from LoadConfig and the shared SchemaCache. run cuts the rows into
 * batches for constructAndExecuteQuery, which sends each statement on the Session, checks the
 * returned records for errors and writes failing batches to the error file. The writer and the
 * header flag persist across batches, so a single error file collects every failure of one
 * instance.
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
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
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

public class EdgeRecordsLoader {
    private String taskId;
    private Session session;
    private LoadConfig loadConfig;
    private CSVConfig csvConfig;
    private StatusReporter<String, String> statusReporter;
    private List<CSVRecord> records;
    /**
     * True when the config maps properties to columns. In that case only those columns, plus any
     * timestamp, become edge properties; otherwise each column from index 2 on is named by the CSV
     * header.
     */
    private boolean useCustomizedHeader;
    /**
     * Aligned with selectedColumnNamesInEdge: selectedColumns[i] is the cell index of property
     * selectedColumnNamesInEdge[i], because both arrays are written at the same idx in one pass
     * over the map.
     */
    private int[] selectedColumns;
    private String[] selectedColumnNamesInEdge;
    /**
     * Opened on the first failing batch and kept open afterwards; a FileWriter without append
     * overwrites any earlier file at the error path.
     */
    private BufferedWriter errorFileBufferedWriter;
    /**
     * Edge property schemas keyed by name and used to format cell values. A header name missing
     * from the schema looks up null, which is passed on as is.
     */
    private final Map<String, PropertyValue> edgeProperties;

    private final SchemaCache schemaCache;

    private String sourceVertexName = "";
    /**
     * Primary-key property of the source type. It stays null, and the key name stays empty, if no
     * property in the schema is flagged as primary key.
     */
    private PropertyValue sourceVertexPropertyValue = null;
    private String sourceVertexPKName = "";
    private int sourceVertexColumnIdx = 0;
    private String targetVertexName = "";
    private PropertyValue targetVertexPropertyValue = null;
    private String targetVertexPKName = "";
    private int targetVertexColumnIdx = 1;
    /**
     * Timestamp column, read only for temporal edge types; -1 selects the last cell of each row.
     */
    private int tsColumnIdx;
    private boolean isTemporalEdge;
    private boolean csvHeaderCreated;

    public EdgeRecordsLoader(List<CSVRecord> records, String taskId, Session session, LoadConfig loadConfig,
        CSVConfig csvConfig, StatusReporter<String, String> statusReporter) throws Exception {
        this.records = records;
        this.taskId = taskId;
        this.session = session;
        this.loadConfig = loadConfig;
        this.csvConfig = csvConfig;
        this.statusReporter = statusReporter;

        sourceVertexName = this.loadConfig.getSrcVertexType();
        sourceVertexColumnIdx = this.loadConfig.getSrcVertexColumnId();
        targetVertexName = this.loadConfig.getDstVertexType();
        targetVertexColumnIdx = this.loadConfig.getDstVertexColumnId();

        Map<String, Integer> selectedColumnsMap = this.loadConfig.getSelectedColumnsMap();
        int[] selectedColumns = new int[selectedColumnsMap.size()];
        String[] selectedColumnNames = new String[selectedColumnsMap.size()];

        int idx = 0;
        for (String propertyName : selectedColumnsMap.keySet()) {
            selectedColumnNames[idx] = propertyName;
            selectedColumns[idx] = selectedColumnsMap.get(propertyName);
            idx++;
        }

        this.selectedColumns = selectedColumns;
        this.selectedColumnNamesInEdge = selectedColumnNames;
        this.useCustomizedHeader = !(selectedColumns.length == 0);

        schemaCache = SchemaCache.getInstance();
        edgeProperties = new HashMap<>();

        VertexSchemaValue sourceVertexSchemaValue =
            schemaCache.getVertexSchemaByName(session, this.loadConfig.getSrcVertexType());
        VertexSchemaValue targetVertexSchemaValue =
            schemaCache.getVertexSchemaByName(session, this.loadConfig.getDstVertexType());
        // get primary key name for src vertex
        for (PropertyValue value : sourceVertexSchemaValue.getProperties()) {
            // Only the first property flagged as primary key is used, and the patterns match each
            // endpoint on this one property.
            if (value.isPrimaryKey()) {
                sourceVertexPKName = value.getPropertyName();
                this.sourceVertexPropertyValue = value;
                break;
            }
        }
        // get primary key name for dst vertex
        for (PropertyValue value : targetVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                targetVertexPKName = value.getPropertyName();
                this.targetVertexPropertyValue = value;
                break;
            }
        }
        // get edge properties
        EdgeSchemaValue edgeSchemaValue = schemaCache.getEdgeSchemaByName(session, this.loadConfig.getEdgeType());

        this.tsColumnIdx = this.loadConfig.getTsColumnIdx();
        this.isTemporalEdge = edgeSchemaValue.isTemporal();
        for (PropertyValue value : edgeSchemaValue.getProperties()) {
            this.edgeProperties.put(value.getPropertyName(), value);
        }

        this.csvHeaderCreated = false;
    }

    /**
     * Cuts the rows into batches of the configured size; for example, batch size 100 with 250 rows
     * sends batches of 100, 100 and 50. A batch size of zero or below never equals the growing
     * list size, so all rows go out in one statement at the end. No rows means nothing is sent.
     */
    public void run() throws Exception {
        List<CSVRecord> csvRecords = new LinkedList<>();
        for (CSVRecord record : records) {
            csvRecords.add(record);
            if (csvRecords.size() == this.loadConfig.getBatchSize()) {
                constructAndExecuteQuery(csvRecords);
                csvRecords.clear();
            }
        }
        if (!csvRecords.isEmpty()) {
            constructAndExecuteQuery(csvRecords);
        }
    }

    /**
     * Builds one INSERT holding every row as a comma-separated path pattern, runs it, and treats
     * the whole batch as failed if any returned record reports errors. Any exception from running
     * the statement or handling its errors, including I/O errors on the error file, is reported to
     * the status reporter and rethrown wrapped in a RuntimeException.
     */
    public void constructAndExecuteQuery(List<CSVRecord> csvRecords) throws IOException {

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("INSERT "));
        for (CSVRecord csvRecord : csvRecords) {
            // Endpoint cells come from the configured columns and are formatted by the key
            // property's schema. For example, cell 933 for type person keyed on id gives
            // (:person{id:X}), with X the converter's rendering of 933.
            String formattedSourceVertexKeyValue = CypherValueConverter.getFormattedValue(this.sourceVertexPropertyValue,
                csvRecord.getContents()[this.sourceVertexColumnIdx]);
            sb.append(String.format("(:%s{%s:%s})", this.sourceVertexName, this.sourceVertexPKName,
                formattedSourceVertexKeyValue));

            sb.append(String.format("-[:%s", this.loadConfig.getEdgeType()));
            // Mapped mode writes each selected property as name:value, followed by the optional
            // timestamp. The map is non-empty here, so the last character is always a comma, and
            // deleteCharAt removes it.
            if (this.useCustomizedHeader) {
                sb.append("{");
                if (!(this.selectedColumnNamesInEdge.length == 0)) {
                    for (int i = 0; i < this.selectedColumnNamesInEdge.length; i++) {
                        String propertyName = this.selectedColumnNamesInEdge[i];
                        String propertyValue = CypherValueConverter.getFormattedValue(this.edgeProperties.get(propertyName),
                            csvRecord.getContents()[this.selectedColumns[i]]);
                        sb.append(String.format("%s:%s,", propertyName, propertyValue));
                    }
                }
                // The timestamp goes in as _ts using the raw cell text, not the converter; with
                // tsColumnIdx -1, a 4-cell row uses cell 3.
                if (this.isTemporalEdge) {
                    if (this.tsColumnIdx == -1) {// use the last column as temporal column
                        sb.append(String.format("_ts:%s,", csvRecord.getContents()[csvRecord.getContents().length - 1]));
                    } else {
                        sb.append(String.format("_ts:%s,", csvRecord.getContents()[this.tsColumnIdx]));
                    }
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("}");
            } else {
                // the first two columns being ignored as the format csv edge should contain
                // source vertex and target vertex,
                // e.g. person_knows_person csv file header is :START_ID|:END_ID|creationDate:DateTime|:TYPE
                if (csvRecord.getHeaders().length > 2)
                    sb.append("{");
                // Columns 0 and 1 are always skipped here, whatever the configured endpoint
                // columns are. Empty cells are left out so that property stays unset, and the
                // timestamp column becomes a raw _ts.
                if (this.isTemporalEdge) {
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {
                        if (!csvRecord.getContents()[i].isEmpty()) {
                            if ((this.tsColumnIdx == -1 && i == csvRecord.getHeaders().length - 1)
                                || (i == this.tsColumnIdx)) {
                                sb.append(String.format("_ts:%s,", csvRecord.getContents()[i]));
                            } else {
                                String propertyName = csvRecord.getHeaders()[i];
                                String propertyValue = CypherValueConverter.getFormattedValue(this.edgeProperties.get(propertyName),
                                    csvRecord.getContents()[i]);
                                sb.append(String.format("%s:%s,", propertyName, propertyValue));
                            }
                        }
                    }
                } else {
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {
                        if (!csvRecord.getContents()[i].isEmpty()) {
                            String propertyName = csvRecord.getHeaders()[i];
                            String propertyValue = CypherValueConverter.getFormattedValue(this.edgeProperties.get(propertyName),
                                csvRecord.getContents()[i]);
                            sb.append(String.format("%s:%s,", propertyName, propertyValue));
                        }
                    }
                }
                // For example, headers START_ID, END_ID, creationDate with an empty creationDate
                // cell give -[:knows] rather than -[:knows{]; with only two headers no braces are
                // written.
                if (csvRecord.getHeaders().length > 2) {
                    // drops the last "," or, when every property cell was empty, the "{"
                    boolean noProperty = sb.charAt(sb.length() - 1) == '{';
                    sb.deleteCharAt(sb.length() - 1);
                    if (!noProperty)
                        sb.append("}");
                }
            }
            sb.append("]");

            String formattedTargetVertexKeyValue = CypherValueConverter.getFormattedValue(this.targetVertexPropertyValue,
                csvRecord.getContents()[this.targetVertexColumnIdx]);// consider the case that property value might be string
            sb.append(String.format("->(:%s{%s:%s}),", this.targetVertexName, this.targetVertexPKName,
                formattedTargetVertexKeyValue));
        }
        // remove the last comma
        // e.g. insert (v1)-[e1]->(v2)
        // (v11)-[e11]->(v21),
        sb.deleteCharAt(sb.length() - 1);

        // UPSERT appends OVERWRITE to the same statement; other action types send a plain INSERT.
        if (this.loadConfig.getActionType() == LoadConfig.ActionType.UPSERT) {
            sb.append(" OVERWRITE");
        }

        try {
            Result result = session.run(sb.toString());
            List<GraphRecord> records = result.list();
            boolean failedToInsertData = false;
            for (GraphRecord record : records) {
                // The third value of each returned record holds an error list. A single non-empty
                // list marks the whole batch as failed, and every row of the batch then goes to
                // the error file.
                if (record.values().get(2).hasArray()) {
                    ArrayValue arrayValue = record.values().get(2).asArray();
                    if (!arrayValue.isEmpty()) {
                        sb.append(String.format("\t, error result: "));
                        failedToInsertData = true;
                        arrayValue.values().forEach(v -> sb.append(v));
                    }
                }
            }
            // Without stop-on-failure the method returns normally after writing the batch, and run
            // continues with the next batch.
            if (failedToInsertData) {
                if (this.errorFileBufferedWriter == null) {
                    this.errorFileBufferedWriter =
                        new BufferedWriter(new FileWriter(this.loadConfig.getErrorFilePath()));
                }
                // The header line comes from the first row of the first failing batch and is
                // written only once per instance.
                if (!this.csvHeaderCreated) {
                    this.csvHeaderCreated = true;
                    if (!csvRecords.isEmpty()) {
                        StringBuilder recordString = getHeaderLine(csvRecords);

                        errorFileBufferedWriter.write(String.format("%s\n", recordString));
                    }
                }
                // Each row is rejoined with the configured separator; for example, cells 1, 2,
                // 2010 with '|' give 1|2|2010. The trailing separator is dropped unless the row
                // has no cells.
                for (CSVRecord record : csvRecords) {
                    StringBuilder recordString = new StringBuilder();
                    for (String column : record.getContents()) {
                        recordString.append(column);
                        recordString.append(this.csvConfig.getDataSplit());
                    }
                    if (record.getContents().length != 0) {
                        recordString.delete(recordString.length() - 1, recordString.length());
                    }
                    errorFileBufferedWriter.write(String.format("%s\n", recordString));
                }

                // Flushing after each failing batch keeps the file complete on disk if a later
                // batch stops the load.
                if (errorFileBufferedWriter != null) {
                    errorFileBufferedWriter.flush();
                }
                // With stop-on-failure the writer is closed and the error reported. The
                // RuntimeException thrown here is caught by the catch below, so the reporter
                // receives a second reportError and the caller gets the exception wrapped once
                // more.
                if (this.loadConfig.isStopWhenFailed()) {
                    if (errorFileBufferedWriter != null) {
                        errorFileBufferedWriter.close();
                    }
                    StringBuilder failedInsertSb = new StringBuilder();
                    for (CSVRecord record : csvRecords) {
                        failedInsertSb.append(record.toString());
                    }
                    if (this.statusReporter != null)
                        this.statusReporter.reportError(taskId,
                            new LoadException("Stopped to import data: " + failedInsertSb));
                    throw new RuntimeException("Stopped to import data: " + failedInsertSb);
                }
            }
        } catch (Exception e) {
            if (this.statusReporter != null)
                this.statusReporter.reportError(taskId, new LoadException(e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the first row's header names with the configured separator; for example, START_ID,
     * END_ID, creationDate and '|' give START_ID|END_ID|creationDate.
     */
    private StringBuilder getHeaderLine(List<CSVRecord> csvRecords) {
        CSVRecord record = csvRecords.get(0);
        StringBuilder recordString = new StringBuilder();
        for (String column : record.getHeaders()) {
            recordString.append(column);
            recordString.append(this.csvConfig.getDataSplit());
        }
        if (record.getHeaders().length != 0) {
            recordString.delete(recordString.length() - 1, recordString.length());
        }
        return recordString;
    }
}
