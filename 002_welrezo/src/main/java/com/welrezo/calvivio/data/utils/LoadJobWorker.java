/*
 * Imports a folder of vertex and edge CSV files into a graph database through a multi-threaded
 * pipeline. run() classifies and counts the CSV files under data/, executes the statements in
 * schema/schema.cql, looks up each referenced type through SchemaCache, then prepares one reader
 * thread per file and one converter job per type. For each element kind, readers fill a
 * record-pack queue, a converter thread turns packs into Cypher packs on a second queue, and a
 * pool of insert threads runs them. Stages hand over through StatusMonitor flags. Vertices are
 * fully inserted before edges start, and the first insert error is thrown after close.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.CSVRecordPack;
import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.common.ConvertEdgeCSVToCypherJob;
import com.welrezo.calvivio.data.common.ConvertVertexCSVToCypherJob;
import com.welrezo.calvivio.data.common.CypherPack;
import com.welrezo.calvivio.data.common.SchemaCache;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;
import com.welrezo.calvivio.data.importer.BlockingCacheQueue;
import com.welrezo.calvivio.data.importer.EdgeCSVFileConsumer;
import com.welrezo.calvivio.data.importer.ErrorLogHandler;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;
import com.welrezo.calvivio.data.importer.VertexCSVFileConsumer;
import com.welrezo.calvivio.data.status.StatusMonitor;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.SessionConfig;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * run() closes the driver and the shared session at its end, so an instance serves a single run.
 */
class LoadJobWorker {
    private static final Logger logger = LoggerFactory.getLogger(LoadJobWorker.class);
    /**
     * Every session this class opens is created from this one driver, which close() shuts last.
     */
    private final Driver driver;
    private final SmartSession session;
    private SessionConfig sessionConfig;
    private String dataFilePath;
    private String schemaFilePath;
    private PlatformImportConfig config;
    private String csvSuffixName;
    private String csvNameSplit;
    private List<ImportVertexItemConfig> vertexItemConfigs;
    private List<ImportEdgeItemConfig> edgeItemConfigs;
    /**
     * Set to INSERT in the constructor and passed to every SmartSession opened here.
     */
    private int dataLoadOperationType;
    /**
     * Record-pack queues are filled by the reader threads and drained by the converter threads.
     * Cypher queues are filled by the converters and drained by the insert pools.
     */
    private BlockingCacheQueue<CSVRecordPack> vertexCSVRecordPackBlockingCacheQueue;
    private BlockingCacheQueue<CSVRecordPack> edgeCSVRecordPackBlockingCacheQueue;
    private BlockingCacheQueue<CypherPack> vertexCypherQueue;
    private BlockingCacheQueue<CypherPack> edgeCypherQueue;
    /**
     * Vertex converters are keyed by vertex type name and edge converters by "source_edge_target".
     * The lookups in generateVertexCypherStmt and generateEdgeCypherStmt must build exactly the
     * same keys.
     */
    private ConcurrentHashMap<String, ConvertVertexCSVToCypherJob> vertexConverterMap;
    private ConcurrentHashMap<String, ConvertEdgeCSVToCypherJob> edgeConverterMap;

    /**
     * Filled with unstarted threads by generateJobs. They are started later, one at a time, by
     * consumeVertexCSVFiles and consumeEdgeCSVFiles.
     */
    private List<Thread> vertexCSVRecordsPackProducer, edgeCSVRecordsPackProducer;
    /**
     * Only the vertex readers use this flag. Edge readers and the row counts in checkFiles read
     * the skip-header flag of the CSVConfig built in the constructor instead.
     */
    private boolean isSkipCsvHeader;
    /**
     * Vertex readers get this value directly. Edge readers read the same 1000 back from
     * importExportConfig.
     */
    private int batchSize = 1000;
    private ImportExportConfig importExportConfig;
    /**
     * The record totals from checkFiles only decide in runJobs whether a stage runs at all. The
     * inserted totals add getNumOfCsv() of each pack that ran.
     */
    private AtomicLong numOfVertexCSVRecord = new AtomicLong(0), numOfInsertedVertexCSVRecord = new AtomicLong(0),
            numOfEdgeCSVRecord = new AtomicLong(0), numOfInsertedEdgeCSVRecord = new AtomicLong(0);
    /**
     * The first error that ended an insert worker; run() throws it once the jobs are done.
     */
    private final AtomicReference<Exception> workerError = new AtomicReference<>();

    /**
     * Paths are derived from the data folder, for example "/in" gives "/in/data/" for the CSV
     * files and "/in/schema/schema.cql" for the schema.
     */
    public LoadJobWorker(PlatformImportConfig config) {
        this.config = config;
        this.dataFilePath = config.getDataFolder()+"/data/";
        this.schemaFilePath = config.getDataFolder()+"/schema/schema.cql";
        this.csvSuffixName = "csv";
        this.csvNameSplit = "_";
        this.isSkipCsvHeader = true;
        this.dataLoadOperationType = LoadConfig.ActionType.INSERT;

        this.vertexItemConfigs = new ArrayList<>();
        this.edgeItemConfigs = new ArrayList<>();

        this.vertexCSVRecordsPackProducer = new ArrayList<>();
        this.edgeCSVRecordsPackProducer = new ArrayList<>();

        this.vertexCSVRecordPackBlockingCacheQueue = new BlockingCacheQueue<>();
        this.edgeCSVRecordPackBlockingCacheQueue = new BlockingCacheQueue<>();

        this.vertexCypherQueue = new BlockingCacheQueue<>();
        this.edgeCypherQueue = new BlockingCacheQueue<>();

        this.vertexConverterMap = new ConcurrentHashMap<>();
        this.edgeConverterMap = new ConcurrentHashMap<>();

        driver = GraphDatabase.driver(config.getServerAddress(), AuthTokens.basic(config.getUserName(), config.getPassword()));
        // This single session config is reused for every session opened here, so its gRPC timeout
        // applies to schema, lookup and insert calls alike.
        sessionConfig = SessionConfig
                .builder()
                .withGrpcTimeout(360000L)
                .build();

        // 生成全局config
        importExportConfig = ImportExportConfig.getInstance();
        // The shared ImportExportConfig instance is overwritten here with the server credentials,
        // graph name, data folder, CSV split and batch size. Converter jobs, edge readers and
        // insert sessions all read these values from it.
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerAddress(config.getServerAddress());
        serverConfig.setUserName(config.getUserName());
        serverConfig.setPassword(config.getPassword());
        importExportConfig.setServerConfig(serverConfig);
        // With this set to true, insert errors take the branch that runs without a local catch, so
        // a failing pack ends its worker thread by throwing; run() throws the first such error.
        importExportConfig.setStopWhenInsertFailed(true);

        importExportConfig.setGraphName(config.getGraphName());
        importExportConfig.setDataFolder(config.getDataFolder());
        // Only the split character is set on this fresh CSVConfig, so its skip-header flag keeps
        // whatever default CSVConfig has.
        CSVConfig csvConfig = new CSVConfig();
        csvConfig.setDataSplit(config.getDataSplitChar());
        importExportConfig.setCsvConfig(csvConfig);
        // This relative folder resolves against the process working directory.
        importExportConfig.setImportErrorFolder("./_tmp_import_error");
        importExportConfig.setBatchSize(batchSize);
        // Empty graph name: this shared session is handed to the converter jobs, while inserts
        // open their own sessions on the configured graph. Opened after the error folder is set,
        // since its error log handler keeps the folder it first sees.
        session = new SmartSession(driver, "", sessionConfig, this.dataLoadOperationType);
    }

    /**
     * Order matters here. checkFiles fills the item lists and counts that generateJobs and runJobs
     * depend on, and the schema script runs before the type lookups so the types can exist.
     */
    public void run() throws Exception {
        checkFiles();

        prepareSchema();
        checkSchemas();

        generateJobs();

        runJobs();

        // Resources are closed before any worker error is thrown, so a failed import still
        // releases the driver.
        close();
        // Insert threads store their error with compareAndSet, so when several threads fail only
        // the first exception is thrown here.
        if (workerError.get() != null) {
            throw workerError.get();
        }
    }

    /**
     * Close failures are ignored so that a failing session close still lets the driver close. The
     * error log handler is closed too, as it writes rejected rows without flushing them.
     */
    private void close() {
        try {
            this.session.close();
        } catch (Exception e1) {
        }

        try {
            ErrorLogHandler.getInstance().close();
        } catch (Exception e) {
        }

        try {
            driver.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sorts the CSV files under the data folder into vertex and edge item configs, then counts
     * their data rows. A file whose name parses as neither element type is ignored.
     */
    public void checkFiles() throws Exception {
        List<String> files = new ArrayList<>();
        files.addAll(FileUtils.getFilesWithSuffixName(this.dataFilePath, csvSuffixName));

        // filename format type: 0 = vertex csv, 1 = edge csv
        files.forEach(file -> {
            // The filename is parsed once for the vertex test and again for the edge test.
            if (FileUtils.parseFormatFilename(file, csvSuffixName, csvNameSplit) == Constants.ElementType.Vertex) {
                this.vertexItemConfigs.add(FileUtils.getImportVertexItemConfigFromFilePath(file, csvSuffixName, csvNameSplit));
            } else if (FileUtils.parseFormatFilename(file, csvSuffixName, csvNameSplit) == Constants.ElementType.Edge) {
                this.edgeItemConfigs.add(FileUtils.getImportEdgeItemConfigFromFilePath(file, csvSuffixName, csvNameSplit));
            }
        });

        for(ImportVertexItemConfig item : vertexItemConfigs) {
            // Files.lines decodes as UTF-8, so counting a file with malformed bytes throws an
            // UncheckedIOException from count().
            try (Stream<String> stream = Files.lines(Paths.get(item.getFilePath()), StandardCharsets.UTF_8)) {
                long csvLines = stream.count();
                // The count includes the header line. For example, a header plus 3 rows gives 4
                // lines, then 3. An empty file gives 0 and then -1, which lowers the total.
                if (importExportConfig.getCsvConfig().isSkipCsvHeader()) {
                    csvLines -= 1;
                }
                numOfVertexCSVRecord.addAndGet(csvLines);
            }
        }

        for(ImportEdgeItemConfig item : edgeItemConfigs) {
            try (Stream<String> stream = Files.lines(Paths.get(item.getFilePath()), StandardCharsets.UTF_8)) {
                long csvLines = stream.count();
                if (importExportConfig.getCsvConfig().isSkipCsvHeader()) {
                    csvLines -= 1;
                }
                numOfEdgeCSVRecord.addAndGet(csvLines);
            }
        }
    }

    /**
     * A missing schema file is logged and then ends the whole process with exit status -1, instead
     * of throwing to the caller.
     */
    private void prepareSchema() throws Exception {
        File schemaFilePath = new File((new File(this.schemaFilePath)).getCanonicalPath());
        if(!schemaFilePath.exists()) {
            logger.error(String.format("SchemaFile %s doesn't exists!", this.schemaFilePath));
            System.exit(-1);
        }

        // schema file
        StringBuilder sb = new StringBuilder();
        // Non-empty lines are joined with a space so that statements spanning several lines stay
        // whole. Splitting on ';' then separates the statements.
        try (Scanner sc = new Scanner(new FileReader(schemaFilePath))) {
            while (sc.hasNext()) {
                String line = sc.nextLine();
                if (line.isEmpty()) {
                    continue;
                }
                sb.append(line);
                sb.append(' ');
            }
        }

        // 不检查schema是否存在，直接执行建schema语句
        try (SmartSession session = new SmartSession(this.driver, "", sessionConfig, this.dataLoadOperationType)) {
            String wholeSQL = sb.toString();
            // Example: "CREATE A;" and "CREATE B;" join into "CREATE A; CREATE B; ", which splits
            // into "CREATE A", " CREATE B" and " ". The blank piece is skipped, so two trimmed
            // statements run in file order.
            String[] sqls = wholeSQL.split(";");
            for (String sql : sqls) {
                if (sql.trim().isEmpty()) {
                    continue;
                }
                session.run(sql.trim());
            }
        }
    }

    /**
     * Looks up, through SchemaCache on a session bound to the configured graph, every vertex type
     * and edge type the files name, including both endpoint types of each edge. The returned
     * schemas are discarded, so any effect comes from the lookup itself and from what the cache
     * keeps.
     */
    private void checkSchemas() throws Exception {
        SchemaCache schemaCache = SchemaCache.getInstance();
        try (SmartSession currSession = new SmartSession(driver, config.getGraphName(), sessionConfig, this.dataLoadOperationType)) {
            for(ImportVertexItemConfig importVertexItemConfig : vertexItemConfigs) {
                schemaCache.getVertexSchemaByName(
                        currSession,
                        importVertexItemConfig.getVertexTypeName()
                );
            }
            for(ImportEdgeItemConfig importEdgeItemConfig : edgeItemConfigs) {
                schemaCache.getVertexSchemaByName(
                        currSession,
                        importEdgeItemConfig.getSourceVertexTypeName()
                );
                schemaCache.getEdgeSchemaByName(
                        currSession,
                        importEdgeItemConfig.getEdgeTypeName()
                );
                schemaCache.getVertexSchemaByName(
                        currSession,
                        importEdgeItemConfig.getTargetVertexTypeName()
                );
            }
        }
    }

    /**
     * Builds one reader per file but one converter per type name. When two files share a type,
     * both readers feed the same queue and the later put replaces the earlier converter in the
     * map.
     */
    public void generateJobs() throws Exception {
        // Processes for vertex csv files
        for (ImportVertexItemConfig importVertexItemConfig : vertexItemConfigs) {
            VertexCSVFileConsumer vertexCSVFileConsumer = new VertexCSVFileConsumer(
                    vertexCSVRecordPackBlockingCacheQueue,
                    importVertexItemConfig.getVertexTypeName(),
                    importVertexItemConfig.getFilePath(),
                    isSkipCsvHeader,
                    this.config.getDataSplitChar(),
                    this.batchSize
            );
            // Daemon threads do not keep the JVM alive if the caller returns or exits while they
            // are still reading.
            Thread t = new Thread(vertexCSVFileConsumer, "vertexCSVFileConsumerWorker");
            t.setDaemon(true);
            vertexCSVRecordsPackProducer.add(t);

            vertexConverterMap.put(
                    importVertexItemConfig.getVertexTypeName(),
                    new ConvertVertexCSVToCypherJob(
                            session,
                            importExportConfig,
                            importVertexItemConfig.getVertexTypeName(),
                            new CountDownLatch(1)
                    )
            );
        }

        // Processes for edge csv files
        for (ImportEdgeItemConfig importEdgeItemConfig : edgeItemConfigs) {
            EdgeCSVFileConsumer edgeCSVFileConsumer = new EdgeCSVFileConsumer(
                    edgeCSVRecordPackBlockingCacheQueue,
                    importEdgeItemConfig.getSourceVertexTypeName(),
                    importEdgeItemConfig.getTargetVertexTypeName(),
                    importEdgeItemConfig.getEdgeTypeName(),
                    importEdgeItemConfig.getFilePath(),
                    importExportConfig.getCsvConfig().isSkipCsvHeader(),
                    importExportConfig.getCsvConfig().getDataSplit(),
                    importExportConfig.getBatchSize()
            );
            Thread t = new Thread(edgeCSVFileConsumer, "edgeCSVFileConsumerWorker");
            t.setDaemon(true);
            edgeCSVRecordsPackProducer.add(t);

            // Example: source "Person", edge "knows" and target "City" give the key
            // "Person_knows_City".
            String edge_key = String.format("%s_%s_%s",
                    importEdgeItemConfig.getSourceVertexTypeName(),
                    importEdgeItemConfig.getEdgeTypeName(),
                    importEdgeItemConfig.getTargetVertexTypeName());
            edgeConverterMap.put(
                    edge_key,
                    new ConvertEdgeCSVToCypherJob(
                            session,
                            importExportConfig,
                            importEdgeItemConfig.getSourceVertexTypeName(),
                            importEdgeItemConfig.getEdgeTypeName(),
                            importEdgeItemConfig.getTargetVertexTypeName(),
                            new CountDownLatch(1)
                    )
            );
        }
    }

    /**
     * A background thread starts the edge readers one at a time and joins each before starting the
     * next, so edge files are read one after another. An interrupted join is ignored and the next
     * reader starts.
     */
    private void consumeEdgeCSVFiles() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        Thread csvConsumeThread = new Thread(() -> {
            this.edgeCSVRecordsPackProducer.forEach(t -> {
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e){}
            });
            // The queue is marked finished and the completion flag set only after every reader has
            // returned. That flag is what lets the edge converter loop end.
            this.edgeCSVRecordPackBlockingCacheQueue.markFinished();
            statusMonitor.markEdgeCSVProcessComplete();
        }, "consumeEdgeCSVFiles");
        csvConsumeThread.setDaemon(true);
        csvConsumeThread.start();
    }

    /**
     * async, producer for vertex csv files
     */
    private void consumeVertexCSVFiles() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        Thread csvConsumeWorker = new Thread(() -> {
            // Like the edge version, this reads one file at a time. The vertex CSV-complete flag
            // is set only after the last reader has joined.
            this.vertexCSVRecordsPackProducer.forEach(t -> {
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                }
            });
            this.vertexCSVRecordPackBlockingCacheQueue.markFinished();
            statusMonitor.markVertexCSVProcessComplete();
        }, "consumeVertexCSVFiles");
        csvConsumeWorker.setDaemon(true);
        csvConsumeWorker.start();
    }

    /**
     * Builds Cypher from the pack's records with the converter registered for its vertex name. The
     * statement is queued together with the original pack.
     */
    private void generateVertexCypherStmt(CSVRecordPack csvRecordPack) {
        this.vertexCypherQueue.add(new CypherPack(
                vertexConverterMap.get(csvRecordPack.getVertexName()).constructCypher(csvRecordPack.getCsvRecordList()),
                csvRecordPack));
    }

    private void generateEdgeCypherStmt(CSVRecordPack csvRecordPack){
        // The key must match the format used when the edge converters were registered in
        // generateEdgeCypherStmt's counterpart, generateJobs.
        String edge_key = String.format("%s_%s_%s", csvRecordPack.getSrcVertexName(), csvRecordPack.getEdgeName(), csvRecordPack.getDstVertexName());
        this.edgeCypherQueue.add(new CypherPack(
                edgeConverterMap.get(edge_key).constructCypher(csvRecordPack.getCsvRecordList()),
                csvRecordPack));
    }

    /**
     * Single converter thread for the vertex stage. It keeps polling while the readers are still
     * running or packs remain. A null from remove() is skipped, so the loop spins until data or
     * completion arrives.
     */
    private void consumeVertexCypherPackAndProduceCypherStmt() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        AtomicLong numOfConvertedVertexRecords = new AtomicLong(0);
        Thread t = new Thread(() -> {
            CSVRecordPack csvRecordPack;
            while (! statusMonitor.isVertexCSVProcessComplete() || !this.vertexCSVRecordPackBlockingCacheQueue.isEmpty() ) {
                csvRecordPack = this.vertexCSVRecordPackBlockingCacheQueue.remove();
                if(csvRecordPack != null){
                    // pack type: 0 = vertex, 1 = edge
                    if(csvRecordPack.getType() == Constants.ElementType.Vertex) {
                        numOfConvertedVertexRecords.addAndGet(csvRecordPack.getCsvRecordList().size());
                        generateVertexCypherStmt(csvRecordPack);
                    } else if(csvRecordPack.getType() == Constants.ElementType.Edge) {
                        generateEdgeCypherStmt(csvRecordPack);
                    } else {
                        throw new RuntimeException("Unexpected CSVRecordPack Type: "+csvRecordPack.getType());
                    }
                }
            }
            // Insert workers keep looping until this generation-complete flag is set and the
            // Cypher queue is empty.
            vertexCypherQueue.markFinished();
            statusMonitor.markVertexCypherGenerationComplete();
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Edge counterpart of the vertex converter thread. It accepts only edge packs and throws on
     * anything else.
     */
    private void consumeEdgeCypherPackAndProduceCypherStmt() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        Thread t = new Thread(() -> {
            CSVRecordPack csvRecordPack;
            while (! statusMonitor.isEdgeCSVProcessComplete()|| !this.edgeCSVRecordPackBlockingCacheQueue.isEmpty() ) {
                csvRecordPack = this.edgeCSVRecordPackBlockingCacheQueue.remove();
                if(csvRecordPack != null) {
                    if(csvRecordPack.getType() == Constants.ElementType.Edge) {
                        generateEdgeCypherStmt(csvRecordPack);
                    } else {
                        throw new RuntimeException("Unexpected CSVRecordPack Type: "+csvRecordPack.getType());
                    }
                }
            }
            edgeCypherQueue.markFinished();
            statusMonitor.markEdgeCypherGenerationComplete();
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * A coordinator daemon thread creates twice as many insert threads as there are available
     * processors (8 processors give 16), each with its own session on the configured graph. It
     * sets the vertex run-complete flag only after every insert thread has joined.
     */
    private void consumeVertexCyphers() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        int numOfThreads = Runtime.getRuntime().availableProcessors() * 2;
        List<Thread> threads = new ArrayList<>();

        Thread consumeVertexCyphersWorker = new Thread(() -> {
            for (int i = 0; i < numOfThreads; i++) {
                Thread t = new Thread(() -> {
                    try (SmartSession currSession = new SmartSession(driver, importExportConfig.getGraphName(), sessionConfig, dataLoadOperationType)) {
                        // The inner loop drains the queue. The outer loop keeps the thread waiting
                        // for more packs until generation is complete and the queue is empty.
                        while (!statusMonitor.isVertexCypherGenerationComplete() || !this.vertexCypherQueue.isEmpty()) {
                            while (!this.vertexCypherQueue.isEmpty()) {
                                CypherPack cypherPack = this.vertexCypherQueue.remove();
                                if (cypherPack == null) {
                                    continue;
                                }

                                if (! importExportConfig.isStopWhenInsertFailed()) {
                                    try {
                                        currSession.runCypherPack(cypherPack);
                                        numOfInsertedVertexCSVRecord.addAndGet(cypherPack.getNumOfCsv());
                                    } catch (Exception e) {
                                        //Just print the stack trace to std err.
                                        e.printStackTrace();
                                        System.exit(-1);
                                    }
                                } else {
                                    // A failure here leaves this loop and reaches the outer catch,
                                    // ending only this insert thread. The remaining threads keep
                                    // draining the queue.
                                    currSession.runCypherPack(cypherPack);
                                    numOfInsertedVertexCSVRecord.addAndGet(cypherPack.getNumOfCsv());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Only the first error is kept. The stage still completes, and run()
                        // throws the error only after every stage, edges included, has finished.
                        workerError.compareAndSet(null, e);
                        throw new RuntimeException(e);
                    }
                });
                t.setDaemon(true);
                threads.add(t);
            }

            threads.forEach(Thread::start);
            for (Thread t : threads) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            statusMonitor.markVertexCypherRunComplete();
        });
        consumeVertexCyphersWorker.setDaemon(true);
        consumeVertexCyphersWorker.start();
    }

    /**
     * Unlike the vertex stage, the edge insert threads are started and joined on the calling
     * thread, so this method returns only after edge inserts end.
     */
    private void consumeEdgeCyphers() {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        // When retries are exhausted no edge workers run; the run-complete flag is still set.
        if (statusMonitor.isRetryExhausted()) {
            statusMonitor.markEdgeCypherRunComplete();
            return;
        }
        // Same pool size rule as the vertex stage: two insert threads per available processor,
        // each with its own session.
        int numOfThreads = Runtime.getRuntime().availableProcessors() * 2;
        List<Thread> threads = new ArrayList<>();


        for (int i = 0; i < numOfThreads; i++) {
            Thread t = new Thread(() -> {
                try (SmartSession currSession = new SmartSession(driver, importExportConfig.getGraphName(), sessionConfig, dataLoadOperationType)) {
                    while (! statusMonitor.isEdgeCypherGenerationComplete() || !this.edgeCypherQueue.isEmpty()) {
                        while (!this.edgeCypherQueue.isEmpty()) {
                            CypherPack cypherPack = this.edgeCypherQueue.remove();
                            if(cypherPack == null) {
                                continue;
                            }

                            // In this branch, a failed pack is rethrown and caught by the outer
                            // catch, which ends this thread instead of exiting the process.
                            if (! importExportConfig.isStopWhenInsertFailed()) {
                                try {
                                    currSession.runCypherPack(cypherPack);
                                    numOfInsertedEdgeCSVRecord.addAndGet(cypherPack.getNumOfCsv());
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            } else {
                                currSession.runCypherPack(cypherPack);
                                numOfInsertedEdgeCSVRecord.addAndGet(cypherPack.getNumOfCsv());
                            }
                        }
                    }
                } catch (Exception e) {
                    // The first error is recorded for run() before this insert thread ends.
                    workerError.compareAndSet(null, e);
                    throw new RuntimeException(e);
                }
            });
            t.setDaemon(true);
            threads.add(t);
        }

        threads.forEach(Thread::start);
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                String.format("Exception: %s", e.getMessage());
            }
        }
        // Because this flag is set before the method returns, the wait in runJobs that follows
        // returns at once.
        statusMonitor.markEdgeCypherRunComplete();
    }

    /**
     * Each stage runs only when its counted rows exceed zero. For example, files with nothing but
     * headers skip their stage. The vertex stage is awaited in full before any edge reader starts.
     */
    private void runJobs() throws InterruptedException {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        //if there was vertices, run it.
        if (numOfVertexCSVRecord.get() > 0) {
            // The readers, the converter and the insert pool run concurrently. The start order is
            // safe because each consumer polls until the previous stage's completion flag is set.
            consumeVertexCSVFiles();

            consumeVertexCypherPackAndProduceCypherStmt();

            consumeVertexCyphers();
            statusMonitor.waitUntilVertexCypherRunComplete();
        }

        //if there was edges, run it.
        if (numOfEdgeCSVRecord.get() > 0) {
            consumeEdgeCSVFiles();

            consumeEdgeCypherPackAndProduceCypherStmt();

            // This call blocks until the edge insert threads have joined.
            consumeEdgeCyphers();
            statusMonitor.waitUntilEdgeCypherRunComplete();

        }

    }
}
