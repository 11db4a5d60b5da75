/*
 * Subscribes to batches of parsed CSV rows and loads each batch into the graph as edges through a
 * Session. Each constructor resolves from SchemaCache the primary-key property of the source and
 * target vertex types and the edge type's properties and rankability. It also fixes which columns
 * hold the source key, the target key, the rank and the properties. onSubscribe requests one
 * batch, and onNext turns it into a single INSERT or UPSERT statement via constructAndExecuteQuery
 * before requesting the next, so only one batch is in flight. Rows of failing batches go to an
 * error file. onComplete or onError closes that file and counts down the shared latch, so a
 * waiting caller learns this edge type is done.
 */
package com.welrezo.calvivio.data.common;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.Value;
import com.welrezo.calvivio.driver.internal.value.ArrayValue;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.PropertyValue;
import com.welrezo.calvivio.driver.internal.value.VertexSchemaValue;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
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

/**
 * We will get a flow of data in batches of CSVRecord
 * and turn each batch into one batch insert
 */
public class ImportEdgeDataJob implements Flow.Subscriber<ArrayList<CSVRecord>> {

    private final static Logger logger = LoggerFactory.getLogger(ImportEdgeDataJob.class);

    /**
     * Set in onSubscribe and used to request one batch at a time and to cancel on failure.
     */
    private Flow.Subscription subscription;

    private Session session;

    private String sourceVertexName = "";

    /**
     * Primary-key property of the source vertex type, used to format key values; it stays null if
     * the schema flags no primary key.
     */
    private PropertyValue sourceVertexPropertyValue = null;

    private String sourceVertexPKName = "";

    /**
     * Row index of the source vertex key. Defaults are 0 for the source and 1 for the target, and
     * a mapping or load config overrides them.
     */
    private int sourceVertexColumnIdx = 0;

    private String targetVertexName = "";

    private PropertyValue targetVertexPropertyValue = null;

    private String targetVertexPKName = "";

    private int targetVertexColumnIdx = 1;

    private String edgeName = "";

    private String edgePKName = "";

    /**
     * Edge property schemas by name, looked up to pick the formatting for each property value.
     */
    private final Map<String, PropertyValue> edgeProperties;

    private final SchemaCache schemaCache;

    private long start;

    /**
     * True only when an import mapping names at least one property column. It selects the mapped
     * branch in constructAndExecuteQuery instead of the header-driven one.
     */
    private boolean useCustomizedHeader;

    /**
     * Parallel to selectedColumnNamesInEdge: selectedColumns[i] is the row index of the value for
     * edge property selectedColumnNamesInEdge[i].
     */
    private int[] selectedColumns;

    private String[] selectedColumnNamesInEdge;

    /**
     * Only the LoadConfig constructor sets this. When true, the first batch with errors closes the
     * error file and stops the job.
     */
    private boolean stopWhenFailed;

    /**
     * Default used by the ImportExportConfig constructor; the LoadConfig constructor replaces it
     * with the configured path.
     */
    private String errorFilePath = "_tmp_import_edge_data_job_failed";

    /**
     * Shared with the caller and counted down by onComplete, by onError, or by onNext after a
     * stop.
     */
    private CountDownLatch countDownLatch;

    private BufferedWriter errorFileBufferedWriter;

    private ImportExportConfig importExportConfig;

    private Map<String, ImportEdgeItemConfig> edgeImportMapping;

    /**
     * Set once a failed batch stops the job; from then on constructAndExecuteQuery returns at
     * once.
     */
    private AtomicBoolean jobFailed;

    /**
     * Rows in batches whose query ran without throwing. The LoadConfig constructor shares a
     * counter supplied by the caller.
     */
    private AtomicInteger numOfLinesProcessed;

    // for ranked edge
    private int rankAbleColumnIdx;

    /**
     * Together with rankAbleColumnIdx: -1 means the rank is the last column, and
     * INVALID_COLUMN_IDX is stored for edges that are not rankable.
     */
    private boolean isRankAbleEdge;

    /**
     * Compared with LoadConfig.ActionType.INSERT and UPSERT; any other value makes every batch
     * throw.
     */
    private int dataLoadOperationType;

    private char dataSplit;

    // check if csv header record has been created or not
    private boolean csvHeaderCreated;

    // constructor for edge import job
    public ImportEdgeDataJob(
            Session session,
            ImportExportConfig importExportConfig,
            String sourceVertexName,
            String edgeName,
            String targetVertexName,
            CountDownLatch countDownLatch
    ) throws IOException {

        // Settings come from an ImportExportConfig here. stopWhenFailed keeps its default false,
        // so failed batches go to the error file but never stop the job.
        this.importExportConfig = importExportConfig;
        this.dataLoadOperationType = importExportConfig.getDataLoadOpType();
        this.edgeImportMapping = importExportConfig.getEdgeImportMapping();
        this.dataSplit = importExportConfig.getCsvConfig().getDataSplit();

        this.start = System.currentTimeMillis();
        this.sourceVertexName = sourceVertexName;
        this.edgeName = edgeName;
        this.targetVertexName = targetVertexName;
        this.session = session;
        // Schemas come from a shared singleton cache, queried through this session.
        this.schemaCache = SchemaCache.getInstance();
        this.edgeProperties = new HashMap<>();

        VertexSchemaValue sourceVertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.sourceVertexName);
        VertexSchemaValue targetVertexSchemaValue = schemaCache.getVertexSchemaByName(session, this.targetVertexName);

        // The first property flagged as primary key gives the key name used in the vertex pattern,
        // e.g. (:person{id:...}).
        for (PropertyValue value : sourceVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.sourceVertexPKName = value.getPropertyName();
                this.sourceVertexPropertyValue = value;
                break;
            }
        }

        for (PropertyValue value : targetVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.targetVertexPKName = value.getPropertyName();
                this.targetVertexPropertyValue = value;
                break;
            }
        }

        // check if edge is rankable
        EdgeSchemaValue edgeSchemaValue = schemaCache.getEdgeSchemaByName(session, this.edgeName);

        this.isRankAbleEdge = edgeSchemaValue.isRankable();

        // A mapped index is used if the mapping lists this edge, otherwise -1 (last column).
        // INVALID_COLUMN_IDX is never read, because the query builder checks isRankAbleEdge first.
        if (this.isRankAbleEdge) {
            if (!edgeImportMapping.isEmpty() && edgeImportMapping.containsKey(edgeName)) {
                rankAbleColumnIdx = edgeImportMapping.get(edgeName).getRankColumnIdx();
            } else {
                rankAbleColumnIdx = -1;
            }
        } else {
            rankAbleColumnIdx = Constants.INVALID_COLUMN_IDX;
        }


        // Every edge property is stored. If several are flagged primary key, the last one's name
        // wins, whereas the vertex loops stop at the first.
        for (PropertyValue value : edgeSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.edgePKName = value.getPropertyName();
            }
            this.edgeProperties.put(value.getPropertyName(), value);
        }

        // FileWriter truncates an existing file at this path, so each job starts with an empty
        // error file.
        this.errorFileBufferedWriter = new BufferedWriter(new FileWriter(this.errorFilePath));
        this.countDownLatch = countDownLatch;
        this.jobFailed = new AtomicBoolean(false);
        this.numOfLinesProcessed = new AtomicInteger(0);

        // if import mapping has this edge, means user may have source & target columns designated
        if (this.importExportConfig.getEdgeImportMapping().containsKey(edgeName)) {

            ImportEdgeItemConfig importEdgeItemConfig = this.importExportConfig
                    .getEdgeImportMapping()
                    .get(edgeName);
            this.sourceVertexColumnIdx = importEdgeItemConfig.getSourceVertexColumnIdx();
            this.targetVertexColumnIdx = importEdgeItemConfig.getTargetVertexColumnIdx();

            // if user has importMapping configuration available, we will follow it
            int totalProperties = importEdgeItemConfig.getPropertyNameMapping().size();
            this.selectedColumns = new int[totalProperties];
            this.selectedColumnNamesInEdge = new String[totalProperties];
            int idx = 0;
            for (String key : importEdgeItemConfig.getPropertyNameMapping().keySet()) {
                selectedColumnNamesInEdge[idx] = key;
                selectedColumns[idx] = importEdgeItemConfig.getPropertyNameMapping().get(key);
                idx++;
            }
            // An empty property mapping falls back to header-driven properties, while the source
            // and target indexes still come from the mapping.
            this.useCustomizedHeader = this.selectedColumns.length != 0;
        } else {
            this.sourceVertexColumnIdx = 0;
            this.targetVertexColumnIdx = 1;
            this.selectedColumns = new int[0];
            this.selectedColumnNamesInEdge = new String[0];
            this.useCustomizedHeader = false;
        }

        this.csvHeaderCreated = false;

    }

    // constructor for edge import job
    public ImportEdgeDataJob(
            Session session,
            LoadConfig loadConfig,
            CSVConfig csvConfig,
            AtomicInteger numOfLinesProcessed,
            CountDownLatch countDownLatch
    ) throws IOException {

        // Here column indexes, rank column, error path and stopWhenFailed come from LoadConfig.
        // useCustomizedHeader is not set, so it stays false and batches take the header-driven
        // branch.
        this.session = session;
        this.dataLoadOperationType = loadConfig.getActionType();
        this.dataSplit = csvConfig.getDataSplit();

        this.start = System.currentTimeMillis();
        this.sourceVertexName = loadConfig.getSrcVertexType();
        this.sourceVertexColumnIdx = loadConfig.getSrcVertexColumnId();

        this.targetVertexName = loadConfig.getDstVertexType();
        this.targetVertexColumnIdx = loadConfig.getDstVertexColumnId();

        this.edgeName = loadConfig.getEdgeType();
        Map<String, Integer> selectedColumnsMap = loadConfig.getSelectedColumnsMap();

        int[] selectedColumns = new int[selectedColumnsMap.size()];
        String[] selectedColumnNames = new String[selectedColumnsMap.size()];

        int idx = 0;
        // Iterating the key set once keeps each property name aligned with its column index in the
        // two arrays.
        for (String propertyName: selectedColumnsMap.keySet()) {
            selectedColumnNames[idx] = propertyName;
            selectedColumns[idx] = selectedColumnsMap.get(propertyName);
            idx++;
        }

        this.selectedColumns = selectedColumns;
        this.selectedColumnNamesInEdge = selectedColumnNames;
        this.stopWhenFailed = loadConfig.isStopWhenFailed();
        this.errorFilePath = loadConfig.getErrorFilePath();
        this.countDownLatch = countDownLatch;
        this.errorFileBufferedWriter = new BufferedWriter(new FileWriter(this.errorFilePath));

        this.schemaCache = SchemaCache.getInstance();
        this.edgeProperties = new HashMap<>();

        VertexSchemaValue sourceVertexSchemaValue = schemaCache.getVertexSchemaByName(session, sourceVertexName);
        VertexSchemaValue targetVertexSchemaValue = schemaCache.getVertexSchemaByName(session, targetVertexName);

        for (PropertyValue value: sourceVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.sourceVertexPKName = value.getPropertyName();
                this.sourceVertexPropertyValue = value;
                break;
            }
        }

        for (PropertyValue value: targetVertexSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.targetVertexPKName = value.getPropertyName();
                this.targetVertexPropertyValue = value;
                break;
            }
        }

        EdgeSchemaValue edgeSchemaValue = schemaCache.getEdgeSchemaByName(session, this.edgeName);

        // check if rank is needed
        this.rankAbleColumnIdx = loadConfig.getRankColumnIdx();
        // The rank index is taken as given; it is only read while isRankAbleEdge is true.
        this.isRankAbleEdge = edgeSchemaValue.isRankable();

        for (PropertyValue value: edgeSchemaValue.getProperties()) {
            if (value.isPrimaryKey()) {
                this.edgePKName = value.getPropertyName();
            }
            this.edgeProperties.put(value.getPropertyName(), value);
        }
        this.jobFailed = new AtomicBoolean(false);
        this.numOfLinesProcessed = numOfLinesProcessed;
        this.csvHeaderCreated = false;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {

        this.subscription = subscription;
        // Asking for one item bounds buffering; onNext asks for the next batch only after the
        // current one is handled.
        this.subscription.request(1);
    }

    /**
     * Builds one INSERT or UPSERT query for the batch of records and runs it
     */

    public void constructAndExecuteQuery(ArrayList<CSVRecord> csvRecords) throws IOException {

        // Batches delivered after a stop are ignored, not written to the error file, and not
        // counted.
        if (jobFailed.get()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        if (this.dataLoadOperationType == LoadConfig.ActionType.INSERT) {
            sb.append("INSERT ");
        } else if (this.dataLoadOperationType == LoadConfig.ActionType.UPSERT) {
            sb.append("UPSERT ");
        } else {
            throw new RemoteException("Unimplemented action type: " + this.dataLoadOperationType);
        }

        // Each record adds one comma-terminated pattern. For example, source person/id, edge
        // knows, target person/id and header weight give
        // (:person{id:S})-[:knows{weight:W}]->(:person{id:T}), where S, W and T are the formatted
        // cell values.
        for (CSVRecord csvRecord : csvRecords) {
            String formattedSourceVertexKeyValue = CypherValueConverter.getFormattedValue(
                    this.sourceVertexPropertyValue,
                    csvRecord.getContents()[this.sourceVertexColumnIdx]
            );


            sb.append(String.format("(:%s{%s:%s})",
                    this.sourceVertexName,
                    this.sourceVertexPKName,
                    formattedSourceVertexKeyValue));

            sb.append(String.format("-[:%s", this.edgeName));
            if (useCustomizedHeader) {
                // user import config is available, we move according to selected columns

                // construct the edge properties part
                sb.append("{");

                // selectedColumns[i] picks the cell, and the edge schema for the name
                // selectedColumnNamesInEdge[i] chooses the formatting.
                if (this.selectedColumnNamesInEdge.length != 0) {
                    // if selected column is not empty, we will pick ONLY those columns for edge
                    for (int i = 0; i < this.selectedColumnNamesInEdge.length; i++) {
                        String propertyName = this.selectedColumnNamesInEdge[i];
                        String propertyValue = CypherValueConverter.getFormattedValue(
                                this.edgeProperties.get(propertyName),
                                csvRecord.getContents()[this.selectedColumns[i]]
                        );
                        sb.append(String.format("%s:%s,", propertyName, propertyValue));
                    }
                }

                // add rank column if available
                if (this.isRankAbleEdge) {

                    // add using default column if rank column id not set
                    if (this.rankAbleColumnIdx == -1) {
                        // -1 takes the rank from the last cell of the row. Rank values are
                        // appended raw, without type formatting.
                        sb.append(String.format("_rank:%s,", csvRecord.getContents()[csvRecord.getContents().length - 1]));
                    } else {
                        sb.append(String.format("_rank:%s,", csvRecord.getContents()[rankAbleColumnIdx]));
                    }
                }
                // remove ending comma
                sb.deleteCharAt(sb.length() - 1);
                sb.append("}");
            } else {

                // if user import config is not available, we import all available properties
                // named in the header
                if (csvRecord.getHeaders().length > 2) {
                    // Columns 0 and 1 are read as the source and target keys, so a property list
                    // is only opened when the header has more columns.
                    sb.append("{");
                }

                if (this.isRankAbleEdge) {
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {
                        // Empty cells are left out, so that property is absent from the edge
                        // rather than set to an empty value.
                        if (csvRecord.getContents()[i].isEmpty()) {
                            // skip empty values
                            continue;
                        }

                        // A column becomes _rank when it is the last one and no rank index is set,
                        // or when it equals the configured index. Every other column becomes a
                        // property named by its header.
                        if (this.rankAbleColumnIdx == -1 && i == csvRecord.getHeaders().length - 1) {
                            sb.append(String.format("_rank:%s,", csvRecord.getContents()[i]));
                        } else if (i == rankAbleColumnIdx) {
                            sb.append(String.format("_rank:%s,", csvRecord.getContents()[i]));
                        } else {
                            String propertyName = csvRecord.getHeaders()[i];
                            String propertyValue = CypherValueConverter.getFormattedValue(
                                    this.edgeProperties.get(propertyName),
                                    csvRecord.getContents()[i]
                            );
                            sb.append(String.format("%s:%s,",
                                    propertyName,
                                    propertyValue
                            ));
                        }
                    }
                } else {
                    for (int i = 2; i < csvRecord.getHeaders().length; i++) {

                        if (csvRecord.getContents()[i].isEmpty()) {
                            // skip empty values
                            continue;
                        }
                        String propertyName = csvRecord.getHeaders()[i];
                        String propertyValue = CypherValueConverter.getFormattedValue(
                                this.edgeProperties.get(propertyName),
                                csvRecord.getContents()[i]
                        );

                        sb.append(String.format("%s:%s,",
                                propertyName,
                                propertyValue
                        ));
                    }
                }

                if (csvRecord.getHeaders().length > 2) {
                    // remove ending comma, or the opening brace when no property was added
                    boolean hasProperties = sb.charAt(sb.length() - 1) == ',';
                    // If every property cell was empty, only the { is left. It is deleted and no
                    // closing brace is added, so the edge is written without properties.
                    sb.deleteCharAt(sb.length() - 1);
                    if (hasProperties) {
                        sb.append("}");
                    }
                }
            }
            sb.append("]");

            String formattedTargetVertexKeyValue = CypherValueConverter.getFormattedValue(
                    this.targetVertexPropertyValue,
                    csvRecord.getContents()[targetVertexColumnIdx]
            );

            sb.append(String.format("->(:%s{%s:%s}),",
                    this.targetVertexName,
                    this.targetVertexPKName,
                    formattedTargetVertexKeyValue
            ));
        }

        // Drops the comma after the last pattern, giving INSERT p1,p2,... for the whole batch.
        sb.deleteCharAt(sb.length() - 1);


        try {
            // The whole batch runs as one statement. An exception from run or list sends the batch
            // to the catch block below.
            Result result = this.session.run(sb.toString());

            List<GraphRecord> records = result.list();

            // check errors
            boolean failedToInsertData = false;
            // A non-empty array in the third value of any returned record marks the batch as
            // failed, and its items are appended to the statement text.
            for (GraphRecord record : records) {
                // get third element
                if (record.values().get(2).hasArray()) {
                    ArrayValue arrayValue = record.values().get(2).asArray();

                    if (!arrayValue.isEmpty()) {
                        sb.append(String.format("\t, error result: "));
                        failedToInsertData = true;
                        arrayValue.values().forEach(v -> sb.append(v));
                    }
                }
            }

            if (failedToInsertData) {

                // write header row first
                if (!this.csvHeaderCreated) {
                    this.csvHeaderCreated = true;

                    if (!csvRecords.isEmpty()) {
                        StringBuilder recordString = getHeaderLine(csvRecords);
                        this.errorFileBufferedWriter.write(String.format("%s\n", recordString));
                    }

                }

                // Each row is rejoined with dataSplit and the trailing separator trimmed; e.g.
                // cells 1, 2, x with ',' give 1,2,x.
                for (CSVRecord record : csvRecords) {
                    // forward buffer to error outputs
                    StringBuilder recordString = new StringBuilder();
                    for (String column : record.getContents()) {
                        recordString.append(column);
                        recordString.append(this.dataSplit);
                    }
                    if (record.getContents().length != 0) {
                        recordString.delete(recordString.length()-1, recordString.length());
                    }

                    this.errorFileBufferedWriter.write(String.format("%s\n", recordString));
                }
                // The writer is closed here, which is why onComplete skips the flush after a stop;
                // the job flag makes later batches return early.
                if (this.stopWhenFailed) {
                    this.errorFileBufferedWriter.flush();
                    this.errorFileBufferedWriter.close();

                    if (this.stopWhenFailed) {
                        jobFailed.set(true);
                    }
                }
            }
        } catch (Exception e) {


            // add errored csv records to a fallback file
            try {
                // Rows of a batch whose query threw are written with a | after every cell,
                // including the last, whatever dataSplit is.
                StringBuilder errorRecordBuffer = new StringBuilder();
                for (CSVRecord record : csvRecords) {
                    for (String item : record.getContents()) {
                        errorRecordBuffer.append(String.format("%s|", item));
                    }
                    errorRecordBuffer.append('\n');
                }
                this.errorFileBufferedWriter.write(errorRecordBuffer.toString());
            } catch (IOException ioException) {
                // I/O exception when writing to fallback file, rethrow it
                ioException.printStackTrace();
                throw ioException;
            }

            logger.error("Failed to execute query => " + sb);
            // Rethrown to onNext; the row counter below is not advanced for this batch.
            throw e;
        }
        numOfLinesProcessed.addAndGet(csvRecords.size());
    }

    /**
     * Joins the first record's headers with dataSplit; callers pass a non-empty list.
     */
    private StringBuilder getHeaderLine(ArrayList<CSVRecord> csvRecords) {
        CSVRecord record = csvRecords.get(0);
        // forward buffer to error outputs
        StringBuilder recordString = new StringBuilder();
        for (String column : record.getHeaders()) {
            recordString.append(column);
            recordString.append(this.dataSplit);
        }
        if (record.getHeaders().length != 0) {
            recordString.delete(recordString.length()-1, recordString.length());
        }
        return recordString;
    }

    @Override
    public void onNext(ArrayList<CSVRecord> csvRecords) {

        // After a stop, the subscription is cancelled and the latch counted down here, because
        // cancellation can keep onComplete from being delivered.
        if (jobFailed.get()) {
            this.subscription.cancel();
            this.countDownLatch.countDown();
            return;
        }

        try {
            constructAndExecuteQuery(csvRecords);
        } catch (Exception e) {
            // With stopWhenFailed, the subscription is cancelled and the error rethrown. Otherwise
            // the failure is dropped here and the next batch is requested.
            if (this.stopWhenFailed) {
                this.subscription.cancel();
                throw new RuntimeException(e);
            }
        }

        // request once more
        this.subscription.request(1);
    }

    @Override
    public void onError(Throwable throwable) {

        // Closes the error file and releases the waiting caller through the latch, then rethrows
        // the cause.
        throwable.printStackTrace();
        try {
            this.errorFileBufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.countDownLatch.countDown();
        throw new RuntimeException(throwable);
    }

    @Override
    public void onComplete() {

        try {
            // a failed batch that stopped the job has already closed the writer
            if (!jobFailed.get()) {
                this.errorFileBufferedWriter.flush();
            }
            this.errorFileBufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Elapsed time is measured from construction, not from the first batch.
        long end = System.currentTimeMillis();
        logger.info("Cost " + (end - start) + " ms to import type: " + edgeName);
        logger.info("countdown for type: " + edgeName);
        // One countdown per edge job, so a caller waiting on the latch resumes once every job
        // finishes or fails.
        this.countDownLatch.countDown();
    }
}
