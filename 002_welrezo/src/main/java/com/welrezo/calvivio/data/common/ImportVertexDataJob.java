/*
 * Receives batches of CSV records from a Flow publisher and turns each batch into one statement,
 * prefixed with INSERT or UPSERT by the action type, that holds one vertex pattern per record. The
 * statement is run through the session. The constructors read the vertex schema once and keep each
 * PropertyValue by name, so every cell is formatted for its property's type by
 * CypherValueConverter. When a batch's result reports errors, the whole batch is copied to an
 * error file, with a header line written once per job. onSubscribe asks for one batch, and onNext
 * asks for the next only after the current one has run. onComplete or onError closes the error
 * file and counts down the latch.
 */
package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Flow;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportVertexDataJob implements Flow.Subscriber<ArrayList<CSVRecord>> {
    private final static Logger logger = LoggerFactory.getLogger(ImportVertexDataJob.class);

    private Flow.Subscription subscription;
    /**
     * True when a column selection exists; each selected column is then written by its index,
     * instead of every header column after the first.
     */
    private boolean useCustomizedHeader;
    private String vertexType;
    private Session session;
    /**
     * Set from the schema; if several properties are flagged as primary key, the last one iterated
     * wins.
     */
    private String primaryKeyPropertyName = "";
    private final Map<String, PropertyValue> vertexProperties;
    private final SchemaCache schemaCache;
    private long start;
    private ImportExportConfig importExportConfig;
    /**
     * Parallel with selectedColumnNames: entry i is the CSV column index that holds the value of
     * property selectedColumnNames[i].
     */
    private int[] selectedColumns;
    private String[] selectedColumnNames;
    private boolean stopWhenFailed;
    private CountDownLatch countDownLatch;
    private BufferedWriter errorFileBufferedWriter;
    private char dataSplit;
    /**
     * Package-private; the second constructor takes it from the caller, so several jobs can add to
     * one shared total.
     */
    AtomicInteger numOfLinesProcessed;
    /**
     * Set only when a query throws while stopWhenFailed is on; once set, every later batch is
     * skipped.
     */
    private AtomicBoolean jobFailed;
    private int primaryKeyColumnIdx;
    /**
     * When true, selection mode writes no separate primary key entry, so the key is written only
     * if it is among the selected columns.
     */
    private boolean existsPrimaryKeySet;
    private int loadDataActionType = LoadConfig.ActionType.INSERT;
    /**
     * Keeps the header line in the error file to at most one per job.
     */
    private boolean csvHeaderCreated;

    public ImportVertexDataJob(
            Session session,
            ImportExportConfig importExportConfig,
            String vertexType,
            CountDownLatch countDownLatch
    ) throws IOException {
        this.numOfLinesProcessed = new AtomicInteger(0);
        this.importExportConfig = importExportConfig;
        this.start = System.currentTimeMillis();
        this.dataSplit = this.importExportConfig.getCsvConfig().getDataSplit();
        this.vertexType = vertexType;
        this.session = session;

        schemaCache = SchemaCache.getInstance();

        vertexProperties = new HashMap<>();
        // Every schema property is kept by name, so any header or selected name can be mapped to
        // its type for formatting.
        VertexSchemaValue vertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.vertexType);
        for (PropertyValue value : vertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.primaryKeyPropertyName = value.getPropertyName();
            }
            vertexProperties.put(value.getPropertyName(), value);
        }

        this.stopWhenFailed = false;
        // A per-type mapping in the config supplies both the primary key column and the selected
        // columns.
        if (this.importExportConfig.getVertexImportMapping().containsKey(vertexType)) {
            ImportVertexItemConfig importVertexItemConfig = this.importExportConfig.getVertexImportMapping().get(vertexType);
            primaryKeyColumnIdx = importVertexItemConfig.getPrimaryKeyColumnIdx();
            int totalProperties = importVertexItemConfig.getPropertyNameMapping().size();

            selectedColumns = new int[totalProperties];
            selectedColumnNames = new String[totalProperties];
            int idx = 0;
            // Both arrays are filled in the same loop, so their entries stay aligned; the map's
            // key order sets the property order in the query.
            for (String key : importVertexItemConfig.getPropertyNameMapping().keySet()) {
                selectedColumnNames[idx] = key;
                selectedColumns[idx] = importVertexItemConfig.getPropertyNameMapping().get(key);
                idx++;
            }

            // An empty mapping falls back to whole-header mode.
            this.useCustomizedHeader = selectedColumns.length != 0;
        } else {
            // Without a mapping, the key is read from column 0, and every later header column is
            // treated as a property.
            this.primaryKeyColumnIdx = 0;
            selectedColumnNames = new String[0];
            selectedColumns = new int[0];
            this.useCustomizedHeader = false;
        }
        // The error file is named after the vertex type inside the error folder, e.g. folder
        // "errors" and type "Person" give "errors/Person.log".
        String errorFile = String.format(
                "%s/%s.log",
                this.importExportConfig.getImportErrorFolder(),
                vertexType
        );
        try {
            // A failed mkdirs is only logged, so the FileWriter below then throws its IOException
            // out of the constructor.
            File errorFolder = new File(new File(this.importExportConfig.getImportErrorFolder()).getCanonicalPath());
            if (!errorFolder.exists()) {
                if (errorFolder.mkdirs()) {
                    logger.info(String.format("Create direcotry %s succeed!", errorFolder.getCanonicalFile()));
                } else {
                    logger.error(String.format("Create direcotry %s failed!", errorFolder.getCanonicalFile()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // FileWriter is opened without the append flag, so an existing file for this type is
        // truncated.
        this.errorFileBufferedWriter = new BufferedWriter(new FileWriter(errorFile));
        this.countDownLatch = countDownLatch;
        this.jobFailed = new AtomicBoolean(false);
        this.existsPrimaryKeySet = false;
        this.loadDataActionType = importExportConfig.getDataLoadOpType();
        this.csvHeaderCreated = false;
    }

    /**
     * Built from a load config. The key is not added separately here, and the line counter is
     * shared with the caller.
     */
    public ImportVertexDataJob(
            Session session,
            LoadConfig loadConfig,
            CSVConfig csvConfig,
            AtomicInteger numOfLinesProcessed,
            CountDownLatch countDownLatch
    ) throws IOException {
        this.session = session;
        this.numOfLinesProcessed = numOfLinesProcessed;
        Map<String, Integer> selectedColumnsMap = loadConfig.getSelectedColumnsMap();
        // These locals shadow the fields and are copied into them further down.
        int[] selectedColumns = new int[selectedColumnsMap.size()];
        String[] selectedColumnNames = new String[selectedColumnsMap.size()];
        int idx = 0;
        for (String propertyName : selectedColumnsMap.keySet()) {
            selectedColumnNames[idx] = propertyName;
            selectedColumns[idx] = selectedColumnsMap.get(propertyName);
            idx++;
        }

        this.dataSplit = csvConfig.getDataSplit();
        this.start = System.currentTimeMillis();
        this.vertexType = loadConfig.getVertexType();

        schemaCache = SchemaCache.getInstance();

        vertexProperties = new HashMap<>();
        VertexSchemaValue vertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.vertexType);
        for (PropertyValue value : vertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.primaryKeyPropertyName = value.getPropertyName();
            }
            vertexProperties.put(value.getPropertyName(), value);
        }

        this.useCustomizedHeader = selectedColumns.length != 0;
        this.selectedColumns = selectedColumns;
        this.selectedColumnNames = selectedColumnNames;
        this.stopWhenFailed = loadConfig.isStopWhenFailed();
        this.countDownLatch = countDownLatch;
        this.errorFileBufferedWriter = new BufferedWriter(new FileWriter(loadConfig.getErrorFilePath()));
        this.jobFailed = new AtomicBoolean(false);
        this.primaryKeyColumnIdx = 0;
        this.existsPrimaryKeySet = true;
        this.loadDataActionType = loadConfig.getActionType();
        this.csvHeaderCreated = false;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        // Demand is one batch at a time; onNext requests the next one only after the query for the
        // current batch has run.
        this.subscription.request(1);
    }

    /**
     * Two records of type Person with key id give "INSERT
     * (:Person{id:<v1>,name:<v2>}),(:Person{id:<v3>})", sent as one statement.
     */
    public void constructAndExecuteQuery(ArrayList<CSVRecord> csvRecords) throws IOException {

        if (jobFailed.get()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (loadDataActionType == LoadConfig.ActionType.INSERT) {
            sb.append(String.format("INSERT "));
        } else if (loadDataActionType == LoadConfig.ActionType.UPSERT) {
            sb.append(String.format("UPSERT "));
        }
        // Whole-header mode: the key is taken from primaryKeyColumnIdx, and columns from index 1
        // on are looked up by their header name.
        if (!this.useCustomizedHeader) {
            for (CSVRecord csvRecord : csvRecords) {
                // Handle primary key
                String formattedPKValue = CypherValueConverter.getFormattedValue(
                        this.vertexProperties.get(this.primaryKeyPropertyName), csvRecord.getContents()[primaryKeyColumnIdx]
                );
                sb.append(String.format("(:%s{%s:%s,", this.vertexType, this.primaryKeyPropertyName, formattedPKValue));

                // Handle normal properties
                for (int i = 1; i < csvRecord.getHeaders().length; i++) {
                    // An empty cell leaves the property unset instead of writing a value for it.
                    if (csvRecord.getContents()[i].isEmpty()) {
                        // The value is empty which means the value for this property is null, skip it.
                        continue;
                    }

                    String propertyName = csvRecord.getHeaders()[i];
                    // Thrown outside the try block, so no query runs for this batch and jobFailed
                    // is not set; onNext wraps the exception.
                    if (!this.vertexProperties.containsKey(propertyName)) {
                        throw new IOException(String.format(
                                "Column %d of the header is not a property of vertex type %s", i, this.vertexType));
                    }
                    String propertyValue = CypherValueConverter.getFormattedValue(
                            this.vertexProperties.get(propertyName),
                            csvRecord.getContents()[i]
                    );
                    sb.append(String.format("%s:%s,", propertyName, propertyValue));
                }
                // Removes the comma after the last property, or after the key when every other
                // cell was empty, before the brace is closed.
                sb.delete(sb.length() - 1, sb.length());
                sb.append("}),");
            }
        } else {
            for (CSVRecord csvRecord : csvRecords) {

                // This branch only runs with a non-empty selection, so the deletion at the end of
                // the record always removes a property comma.
                if(existsPrimaryKeySet) {
                    sb.append(String.format("(:%s{", this.vertexType));
                } else {
                    // Handle primary key
                    String formattedPKValue = CypherValueConverter.getFormattedValue(
                            this.vertexProperties.get(this.primaryKeyPropertyName), csvRecord.getContents()[primaryKeyColumnIdx]
                    );
                    sb.append(String.format("(:%s{%s:%s,", this.vertexType, this.primaryKeyPropertyName, formattedPKValue));
                }

                // Handle normal properties
                for (int i = 0; i < this.selectedColumns.length; i++) {
                    String propertyName = this.selectedColumnNames[i];
                    // Unlike whole-header mode, empty cells are not skipped here; each one is
                    // passed to the converter as it is.
                    String propertyValue = CypherValueConverter.getFormattedValue(
                            this.vertexProperties.get(propertyName),
                            csvRecord.getContents()[this.selectedColumns[i]]
                    );
                    sb.append(String.format("%s:%s,", propertyName, propertyValue));
                }
                sb.delete(sb.length() - 1, sb.length());
                sb.append("}),");
            }
        }
        // Removes the comma that follows the last vertex pattern.
        sb.deleteCharAt(sb.length() - 1);

        try {
            com.welrezo.calvivio.driver.Result result = session.run(sb.toString());
            List<GraphRecord> records = result.list();
            boolean failedToInsertData = false;
            for (GraphRecord record: records) {
                // The third value of each result record carries errors; a non-empty array marks
                // the batch as failed, and its values are added to the query text that the catch
                // block logs.
                if ((record.values().get(2)).hasArray()) {
                    ArrayValue arrayValue = (record.values().get(2)).asArray();
                    if (!arrayValue.isEmpty()) {
                        sb.append(String.format("\t, error result: "));
                        failedToInsertData = true;
                        arrayValue.values().forEach(
                                v -> {
                                    sb.append(v);
                                }
                        );
                    }
                }
            }
            // Every record of the batch goes to the error file, not only the records that failed.
            if (failedToInsertData) {

                // write the header line
                if(!csvHeaderCreated) {
                    csvHeaderCreated = true;
                    if (!csvRecords.isEmpty()) {
                        // The header comes from the first record, so all records in the batch are
                        // taken to share it.
                        StringBuilder recordString = getHeaderLine(csvRecords);
                        errorFileBufferedWriter.write(String.format("%s\n", recordString));
                    }
                }

                // write record to the file
                for (CSVRecord record: csvRecords) {
                    // Cells are joined with the CSV separator, e.g. ["1","a"] with ',' gives
                    // "1,a"; the trailing separator is trimmed when there is at least one cell.
                    StringBuilder recordString = new StringBuilder();
                    for (String column: record.getContents()) {
                        recordString.append(column);
                        recordString.append(this.dataSplit);
                    }
                    if (record.getContents().length != 0) {
                        recordString.delete(recordString.length() - 1, recordString.length());
                    }

                    this.errorFileBufferedWriter.write(String.format("%s\n", recordString));
                }
                // With stopWhenFailed, the buffered lines are flushed and the JVM exits with
                // status -1, so nothing after this point runs.
                if (this.stopWhenFailed) {
                    this.errorFileBufferedWriter.flush();
                    this.errorFileBufferedWriter.close();
                    System.exit(-1);
                }
            }
        } catch (Exception e) {
            // jobFailed is set only under stopWhenFailed, and the rethrow reaches onNext, which
            // wraps it.
            e.printStackTrace();
            logger.error("Failed to execute query => " + sb);
            if (this.stopWhenFailed) {
                this.jobFailed.set(true);
            }
            throw e;
        }
        // Reached only without an exception, so batches that reported errors are still counted as
        // processed.
        this.numOfLinesProcessed.addAndGet(csvRecords.size());
    }

    /**
     * Joins the first record's headers with the separator, e.g. ["id","name"] gives "id,name"; the
     * caller makes sure the list is not empty.
     */
    private StringBuilder getHeaderLine(ArrayList<CSVRecord> csvRecords) {
        CSVRecord record = csvRecords.get(0);
        StringBuilder recordString = new StringBuilder();
        for (String column: record.getHeaders()) {
            recordString.append(column);
            recordString.append(this.dataSplit);
        }
        if (record.getHeaders().length != 0) {
            recordString.delete(recordString.length() - 1, recordString.length());
        }
        return recordString;
    }

    @Override
    public void onNext(ArrayList<CSVRecord> csvRecords) {
        // Returns without requesting another batch, so no further batches are delivered to this
        // job.
        if (this.jobFailed.get()) {
            return;
        }

        try {
            this.constructAndExecuteQuery(csvRecords);
        } catch (Exception e) {
            // The exception skips the request below, so no next batch is requested.
            throw new RuntimeException(e);
        }
        this.subscription.request(1);
    }

    @Override
    public void onError(Throwable throwable) {
        // The error file is closed and the latch counted down before the rethrow, so threads
        // waiting on the latch are released.
        throwable.printStackTrace();
        try {
            this.errorFileBufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        countDownLatch.countDown();
        throw new RuntimeException(throwable);
    }

    @Override
    public void onComplete() {
        try {
            // Flushes error lines still buffered, then logs the time elapsed since the job was
            // constructed.
            this.errorFileBufferedWriter.flush();
            this.errorFileBufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        countDownLatch.countDown();
        long end = System.currentTimeMillis();
        logger.info("Cost " + (end - start) + " ms to import type: " + this.vertexType);
    }
}
