/*
 * Loads vertex and edge CSV files into a graph database by turning each batch of records into
 * statements and running them on the server. An optional schema script runs first, then the type
 * names are read from the server, the CSV files are chosen and counted, and each needed schema is
 * looked up. Each data phase is a pipeline: reader threads push record packs onto a queue, one
 * converter thread turns each pack into a statement pack on a second queue, and a pool of worker
 * threads runs those statements, each worker on its own session. StatusMonitor flags tell each
 * stage when the stage before it has finished. The vertex and edge phases run one after the other,
 * in an order set by the edge-first option, and the counted records are then compared with the
 * inserted ones.
 */
package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.common.CSVRecordPack;
import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.common.ConvertEdgeCSVToCypherJob;
import com.welrezo.calvivio.data.common.ConvertVertexCSVToCypherJob;
import com.welrezo.calvivio.data.common.CypherPack;
import com.welrezo.calvivio.data.common.ImportProgressStatus;
import com.welrezo.calvivio.data.common.SchemaCache;
import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.status.StatusMonitor;
import com.welrezo.calvivio.data.utils.FileUtils;
import com.welrezo.calvivio.data.utils.SmartSession;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.GraphRecord;
import com.welrezo.calvivio.driver.Result;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.internal.value.EdgeSchemaValue;
import com.welrezo.calvivio.driver.internal.value.VertexTypePairValue;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import me.tongfei.progressbar.ProgressBar;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.DuplicateHeaderMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个完整的导入任务，分为下面几个步骤：
 *
 * <ol>
 *   <li>初始化客户端，以读取所有schema
 *   <li>初始化CSV文件，初始化每个CSV文件要按照的导入规则
 *   <li>创建csv->cypher转换Job
 *   <li>将CSV转换为cypher后调用服务端
 * </ol>
 */
public class ImportJob {
    /** Logger for ImportJob */
    private static final Logger logger = LoggerFactory.getLogger(ImportJob.class);

    /** 完整的导入导出配置 */
    private ImportExportConfig importExportConfig;
    /** 顶点配置列表 */
    private List<ImportVertexItemConfig> vertexItemConfigs;
    /** 边配置列表 */
    private List<ImportEdgeItemConfig> edgeItemConfigs;
    /** 顶点生产者线程列表 */
    private List<Thread> vertexCSVRecordsPackProducer; // Each item maps to a CSV file
    /** 所有边的生产者线程列表 */
    private List<Thread> edgeCSVRecordsPackProducer; // Each item maps to a CSV file

    /** CSV文件后缀名 */
    private final String csvSuffixName;
    /** 数据分隔符 */
    private final char dataSplit;
    /** CSV文件名分隔符 */
    private final String csvNameSplit;
    /** 是否使用自定义导入配置 */
    private final boolean useCustomizedImportConfig;
    /** Arcgraph驱动 */
    private final Driver driver;
    /** Arcgraph会话 */
    private Session session;
    /** Schema文件路径 */
    private String schemaFilePath;

    // 导入统计
    /** CSV文件中的总顶点数 */
    private AtomicLong numOfVertexCSVRecord;
    /** 成功插入的总顶点数 */
    private AtomicLong numOfInsertedVertexCSVRecord;
    /** CSV文件中的总边数 */
    private AtomicLong numOfEdgeCSVRecord;
    /** 成功插入的总边数 */
    private AtomicLong numOfInsertedEdgeCSVRecord;

    // 队列
    /** 顶点CSV记录包阻塞队列 */
    private BlockingCacheQueue<CSVRecordPack> vertexCSVRecordPackBlockingCacheQueue;
    /** 边CSV记录包阻塞队列 */
    private BlockingCacheQueue<CSVRecordPack> edgeCSVRecordPackBlockingCacheQueue;
    /** 顶点Cypher语句阻塞队列 */
    private BlockingCacheQueue<CypherPack> vertexCypherQueue;
    /** 边Cypher语句阻塞队列 */
    private BlockingCacheQueue<CypherPack> edgeCypherQueue;
    /** 顶点类型名称到转换任务的映射 */
    private ConcurrentHashMap<String, ConvertVertexCSVToCypherJob> vertexConverterMap;
    /** 边标识到边转换任务的映射 */
    private ConcurrentHashMap<String, ConvertEdgeCSVToCypherJob> edgeConverterMap;

    // Error log
    /** 错误日志处理器 */
    private ErrorLogHandler errorLogHandler = ErrorLogHandler.getInstance();

    /** 导入成功标志 */
    private boolean importSuccess = true;
    /** 导入的总耗时（秒） */
    private long importCostTime = 0;

    /** 导入超时时间 */
    private int grpcTimeout;

    /** 数据加载操作类型 */
    private int dataLoadOperationType;

    /** 会话配置对象 */
    private SessionConfig sessionConfig;

    /** 从schema中提取的顶点标识符集合 */
    private Set<String> vertexFromSchema;
    /** 从schema中提取的边标识符集合 */
    private Set<String> edgeFromSchema;

    /** 是否跳过在schema中缺失的CSV文件 */
    private final boolean skipMissedSchemaData;

    /** 是否打印调试语句 */
    private final boolean debug;

    /** 并行插入线程数 */
    private final int numOfWorkers;

    /** 导入进度状态 */
    private ImportProgressStatus importProgressStatus = new ImportProgressStatus();

    /** ImportJob构造函数 工作线程数默认为可用处理器数量的两倍，除非在配置中指定 */
    public ImportJob(ImportExportConfig importExportConfig) {
        // A configured count of zero or less falls back to twice the processor count, so 8
        // processors give 16 workers. Each insert phase starts this many threads, and each of
        // those threads opens its own session.
        if (importExportConfig.getNumOfWorkers() > 0) {
            numOfWorkers = importExportConfig.getNumOfWorkers();
        } else {
            // 默认为处理器数量的两倍
            numOfWorkers = Runtime.getRuntime().availableProcessors() * 2;
        }

        // When this is set, each worker writes the debug text of every pack it sends into the
        // success log.
        debug = importExportConfig.isDebug();

        // collectSchemas fills both sets. checkFiles reads them only when skipMissedSchemaData is
        // set, and then only for files found by scanning the data folder.
        vertexFromSchema = new HashSet<>();
        edgeFromSchema = new HashSet<>();
        // checkFiles sets the totals and the insert workers add to the inserted counts, which is
        // why all four are atomic. reportStatistics subtracts each inserted count from its total
        // to get the failed count.
        numOfVertexCSVRecord = new AtomicLong(0);
        numOfInsertedVertexCSVRecord = new AtomicLong(0);
        numOfEdgeCSVRecord = new AtomicLong(0);
        numOfInsertedEdgeCSVRecord = new AtomicLong(0);

        // The config object is kept for later reads: the graph name, batch size, CSV header flag,
        // data folder and edge-first mode are all read from it after construction.
        this.importExportConfig = importExportConfig;
        skipMissedSchemaData = importExportConfig.isSkipMissedSchemaData();

        // A null path means no schema script is run. An empty path is replaced in prepareSchema by
        // a default path under the data folder.
        schemaFilePath = importExportConfig.getSchemaFilePath();

        // If either mapping is non-empty, checkFiles uses only the configured mappings and does
        // not scan the data folder. For example, one vertex mapping and no edge mapping means no
        // edge files are imported at all.
        useCustomizedImportConfig =
                !importExportConfig.getVertexImportMapping().isEmpty()
                        || !importExportConfig.getEdgeImportMapping().isEmpty();

        // The same delimiter is used both by the counting pass in checkFiles and by every reader
        // built in generateJobs. The suffix and name separator decide which files are picked up
        // and how their names are split into parts.
        csvSuffixName = importExportConfig.getCsvConfig().getCsvSuffixName();
        dataSplit = importExportConfig.getCsvConfig().getDataSplit();
        csvNameSplit = importExportConfig.getCsvConfig().getCsvNameSplit();

        // generateJobs fills both producer lists with unstarted threads, one per file config. The
        // consume...CSVFiles methods start those threads later.
        vertexItemConfigs = new ArrayList<>();
        edgeItemConfigs = new ArrayList<>();
        vertexCSVRecordsPackProducer = new ArrayList<>();
        edgeCSVRecordsPackProducer = new ArrayList<>();

        // Init driver
        driver =
                GraphDatabase.driver(
                        this.importExportConfig.getServerConfig().getServerAddress(),
                        AuthTokens.basic(
                                this.importExportConfig.getServerConfig().getUserName(),
                                this.importExportConfig.getServerConfig().getPassword()));

        // The queues link the stages. Readers feed the two record-pack queues, the converter
        // threads feed the two statement queues, and the insert workers drain those. Each stage
        // calls markFinished on its output queue when it stops producing.
        vertexCSVRecordPackBlockingCacheQueue = new BlockingCacheQueue<>();
        edgeCSVRecordPackBlockingCacheQueue = new BlockingCacheQueue<>();
        vertexCypherQueue = new BlockingCacheQueue<>();
        edgeCypherQueue = new BlockingCacheQueue<>();

        // The vertex map is keyed by vertex type name. The edge map is keyed by "src_edge_dst"
        // strings. generateJobs fills both maps, and the generate...CypherStmt methods look up a
        // converter for each pack.
        vertexConverterMap = new ConcurrentHashMap<>();
        edgeConverterMap = new ConcurrentHashMap<>();

        // Only a negative value is replaced, and it becomes 600 seconds. A configured zero is
        // passed to the session config unchanged.
        grpcTimeout = this.importExportConfig.getTimeout();
        if (grpcTimeout < 0) {
            grpcTimeout = 600; // Default timeout in seconds
        }

        dataLoadOperationType = importExportConfig.getDataLoadOpType();

        // This config is shared by every session the job opens: the main session, the
        // schema-script session, the schema-lookup sessions and each worker's session.
        sessionConfig =
                SessionConfig.builder()
                        .withGrpcTimeout(grpcTimeout)
                        .withDirectConnect(this.importExportConfig.isDirectConnectToServer())
                        .build();
    }

    /**
     * 运行完整的导入任务
     *
     * @throws Exception 任务过程中的任何异常
     */
    public void run() throws Exception {

        // The status starts before any work, so a monitor can see the import running while the
        // schema script and file counting are still in progress.
        importProgressStatus.start();
        StatusMonitor.getInstance().updateImportStatus(importProgressStatus);

        // Only exceptions that actually leave prepareSchema are ignored here, such as a failure
        // while reading the script. A missing schema file or a failing statement still ends the
        // process, because those paths call System.exit directly.
        if (!importExportConfig.isStopWhenInsertFailed()) {
            // 不在第一次插入失败时停止数据加载时，忽略schema准备过程中的异常
            try {
                prepareSchema();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With stop-on-failure set, any exception from prepareSchema propagates out of run,
            // and none of the later steps execute.
            prepareSchema();
        }

        // The main session has to exist before collectSchemas, which queries it, and before
        // generateJobs, which hands it to every converter. initSession exits the process rather
        // than returning with a null session.
        initSession();

        // This must come before checkFiles, because the skip-missing filter there looks names up
        // in the two sets filled here.
        collectSchemas();

        // Collect CSV file configs and count their records
        checkFiles();

        // Check vertex and edge schemas and cache them
        checkSchemas();

        // Init producers and converters
        generateJobs();

        // Run import threads
        runJobs();

        // close runs only when every step above returns normally. If an exception is thrown, the
        // session and driver are left for process exit to release.
        close();
    }

    /** 从服务端收集所有的顶点和边类型名称 */
    private void collectSchemas() throws Exception {
        // The first column of each returned row is taken as a vertex type name.
        Result result = session.run("SHOW VERTEXES");
        for (GraphRecord item : result.list()) {
            String vertexTypeName = item.values().get(0).asString();
            vertexFromSchema.add(vertexTypeName);
        }
        // The edge rows are copied into their own list first, because result is reassigned by the
        // DESC query inside the loop. Each edge type costs one extra round trip to the server.
        result = session.run("SHOW EDGES");
        List<GraphRecord> edges = result.list();
        for (GraphRecord item : edges) {
            String edgeName = item.values().get(0).asString();
            result = session.run(String.format("DESC EDGE %s FULL", edgeName));
            // This reads the first value of the first row. get(0) throws if the query returns no
            // rows, and the exception leaves collectSchemas and run.
            EdgeSchemaValue edgeSchemaValue =
                    result.list().get(0).values().get(0).asEdgeSchema();
            // The names start out empty, so an edge with no named endpoints is stored as ".knows."
            // for an edge type named knows. Such a key matches no file name.
            String srcVertexTypeName = "";
            String dstVertexTypeName = "";
            // Each pair overwrites the names set by the pair before it, so an edge with pairs A→B
            // and C→D is stored only as "C.edge.D". A file named for A and B is then filtered out
            // when skipping is enabled.
            for (VertexTypePairValue vertexTypePairValue : edgeSchemaValue.getVertexTypePair()) {
                if (vertexTypePairValue.getFromName().isPresent())
                    srcVertexTypeName = vertexTypePairValue.getFromName().get();
                if (vertexTypePairValue.getToName().isPresent())
                    dstVertexTypeName = vertexTypePairValue.getToName().get();
            }
            // {src vertex type}.{edge type}.{dst vertex type}
            edgeFromSchema.add(
                    String.format("%s.%s.%s", srcVertexTypeName, edgeName, dstVertexTypeName));
        }
    }

    /** 初始化会话 */
    public void initSession() {
        // Any failure while opening the session is logged and ends the process with status -1, so
        // later steps can rely on session being set.
        try {
            session =
                    new SmartSession(
                            driver, importExportConfig.getGraphName(), sessionConfig, dataLoadOperationType);
        } catch (Exception e) {
            logger.error(e.getMessage());
            System.exit(-1);
        }
    }

    /**
     * 读取用户定义的schema并准备
     *
     * @throws Exception 任何可能导致任务失败的问题
     */
    private void prepareSchema() throws Exception {
        // Null means the caller asked for no schema script, so this returns without opening any
        // session.
        if (schemaFilePath == null) {
            return;
        }
        // For example, a data folder of "/data" gives "/data/schema/schema.cql". The field itself
        // is overwritten, so the error message below shows the derived path.
        if (schemaFilePath.isEmpty()) {
            schemaFilePath = importExportConfig.getDataFolder() + "/schema/schema.cql";
        }

        // Resolving the canonical path settles relative parts and ".." before the existence check.
        // It can also throw IOException, which reaches run's handling.
        File schemaFile = new File(new File(this.schemaFilePath).getCanonicalPath());

        // This exits the process even when run is set to ignore schema errors, because System.exit
        // is not an exception that the caller can catch.
        if (!schemaFile.exists()) {
            logger.error(String.format("SchemaFile %s doesn't exists!", this.schemaFilePath));
            System.exit(-1);
        }

        // Empty lines are dropped and the others are joined with a space, so a statement may span
        // several lines. For example, "CREATE X (\n a INT);" becomes "CREATE X ( a INT); ", which
        // is one statement after the split.
        StringBuilder sb = new StringBuilder();
        try (Scanner sc = new Scanner(new FileReader(schemaFile))) {
            while (sc.hasNext()) {
                String line = sc.nextLine();
                if (line.isEmpty()) continue;
                sb.append(line);
                sb.append(' ');
            }
        }

        // "" empty graph to switch
        try (SmartSession session = new SmartSession(driver, "", sessionConfig, dataLoadOperationType)) {
            String wholeSQL = sb.toString();
            // Splitting on ';' and skipping blank pieces removes the empty text after the last
            // semicolon. The statements run in file order, and the first failing one aborts the
            // whole process.
            String[] sqls = wholeSQL.split(";");
            for (String sql : sqls) {
                if (sql.trim().isEmpty()) continue;
                try {
                    session.run(sql.trim());
                } catch (Exception e) {
                    abort(e);
                }
            }
        }
    }

    /**
     * Each close has its own try, so a failure while closing the session does not stop the driver
     * from being closed. If the session was never set, the resulting exception is swallowed in the
     * same way.
     */
    private void close() {
        try {
            session.close();
        } catch (Exception ignored) {
        }
        try {
            driver.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * This never returns normally: it logs the error, prints the stack trace, releases the session
     * and driver, and exits with status -1. Code after an abort call in the callers does not run.
     */
    private void abort(Exception e) {
        logger.error("Error: " + e.getMessage());
        e.printStackTrace();
        close();
        System.exit(-1);
    }

    /**
     * Only '/' separates path segments. Every occurrence of the suffix is removed from the last
     * segment, and the rest is split with String.split, which treats csvNameSplit as a regular
     * expression. With suffix ".csv" and separator "#", "data/A#R#B.csv" gives [A, R, B].
     */
    private String[] getFileNamePartsFromFilePath(final String filePath, final String suffixName) {
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        return filename.split(csvNameSplit);
    }

    /** 检查CSV文件 */
    private void checkFiles() {
        // Configured items are added in the map's key order and are not filtered against the
        // server schema, even when skipMissedSchemaData is set.
        if (useCustomizedImportConfig) {
            // 根据配置文件读取
            Map<String, ImportVertexItemConfig> importVertexItemConfigMap =
                    importExportConfig.getVertexImportMapping();
            importVertexItemConfigMap
                    .keySet()
                    .forEach(key -> vertexItemConfigs.add(importVertexItemConfigMap.get(key)));
            Map<String, ImportEdgeItemConfig> importEdgeItemConfigMap =
                    importExportConfig.getEdgeImportMapping();
            importEdgeItemConfigMap
                    .keySet()
                    .forEach(key -> edgeItemConfigs.add(importEdgeItemConfigMap.get(key)));
        } else {
            // Each file with the suffix is classified by its name. A file that is neither a vertex
            // file nor an edge file is silently left out.
            String dataDirectory = importExportConfig.getDataFolder();
            List<String> files =
                    new ArrayList<>(FileUtils.getFilesWithSuffixName(dataDirectory, csvSuffixName));
            files.forEach(
                    file -> {
                        if (FileUtils.parseFormatFilename(file, csvSuffixName, csvNameSplit) == Constants.ElementType.Vertex) {
                            // Vertex.
                            if (skipMissedSchemaData) {
                                // Only the first name part is compared with the server's vertex
                                // types. A vertex file for a type the server lacks is dropped
                                // without a message.
                                String[] fileParts = getFileNamePartsFromFilePath(file, csvSuffixName);
                                String tmpVertexTypeName = fileParts[0];
                                if (vertexFromSchema.contains(tmpVertexTypeName)) {
                                    vertexItemConfigs.add(
                                            FileUtils.getImportVertexItemConfigFromFilePath(
                                                    file, csvSuffixName, csvNameSplit));
                                }
                            } else {
                                // 读取顶点文件
                                vertexItemConfigs.add(
                                        FileUtils.getImportVertexItemConfigFromFilePath(
                                                file, csvSuffixName, csvNameSplit));
                            }
                        } else if (FileUtils.parseFormatFilename(file, csvSuffixName, csvNameSplit) == Constants.ElementType.Edge) {
                            // Edge.
                            if (skipMissedSchemaData) {
                                // The key is joined with '.' whatever csvNameSplit is, so it
                                // matches the format built in collectSchemas. Reading fileParts[2]
                                // requires the name to split into at least three parts.
                                String[] fileParts = getFileNamePartsFromFilePath(file, csvSuffixName);
                                // src_type.edge_type.dst_type
                                String edgeKeyCode =
                                        String.format("%s.%s.%s", fileParts[0], fileParts[1], fileParts[2]);
                                if (edgeFromSchema.contains(edgeKeyCode)) {
                                    edgeItemConfigs.add(
                                            FileUtils.getImportEdgeItemConfigFromFilePath(
                                                    file, csvSuffixName, csvNameSplit));
                                }
                            } else {
                                edgeItemConfigs.add(
                                        FileUtils.getImportEdgeItemConfigFromFilePath(
                                                file, csvSuffixName, csvNameSplit));
                            }
                        }
                    });
        }

        // Count CSV file size (Record count)
        try (ProgressBar pb =
                     new ProgressBar("Count CSV Size  :", vertexItemConfigs.size() + edgeItemConfigs.size())) {
            // Every selected file is parsed from start to end once before any import begins. Empty
            // lines are ignored, so they are not counted. The counter is reset for each file, so
            // one '*' marks each 10000 records of the current file.
            for (ImportVertexItemConfig item : vertexItemConfigs) {
                try (CSVParser csvParser =
                            CSVFormat.Builder.create() //
                                    .setDelimiter(dataSplit) //
                                    .setQuote('"') //
                                    .setRecordSeparator("\r\n") //
                                    .setDuplicateHeaderMode(DuplicateHeaderMode.ALLOW_ALL) //
                                    .setIgnoreEmptyLines(true) //
                                    .setAllowMissingColumnNames(true) //
                                    .setTrailingData(true) //
                                    .setLenientEof(true) //
                                    .build() //
                                    .parse(new FileReader(item.getFilePath()))) {
                    Iterator<CSVRecord> csvRecordIterator = csvParser.stream().iterator();
                    int counter = 0;
                    while (csvRecordIterator.hasNext()) {
                        csvRecordIterator.next();
                        counter++;
                        if (counter % 10000 == 0) {
                            System.out.print('*');
                        }
                        numOfVertexCSVRecord.addAndGet(1);
                    }
                } catch (Exception e) {
                    // Any parse or read failure is wrapped in an unchecked exception. It leaves
                    // checkFiles and run before any reader thread is created.
                    throw new RuntimeException(e);
                }

                // 检查是否有标题行
                if (importExportConfig.getCsvConfig().isSkipCsvHeader()) {
                    // One header row is taken off per file. For example, two vertex files of 101
                    // rows each, headers included, give a total of 200.
                    numOfVertexCSVRecord.addAndGet(-1);
                }

                // The bar advances once per file, not once per record, so its maximum is the
                // number of selected files.
                pb.stepBy(1L);
            }
            // Edge files are counted the same way, into the edge total. That total later sets the
            // length of the edge progress bar and the divisor for the edge percentage.
            for (ImportEdgeItemConfig item : edgeItemConfigs) {
                try (CSVParser csvParser =
                            CSVFormat.Builder.create() //
                                    .setDelimiter(dataSplit) //
                                    .setQuote('"') //
                                    .setRecordSeparator("\r\n") //
                                    .setDuplicateHeaderMode(DuplicateHeaderMode.ALLOW_ALL) //
                                    .setIgnoreEmptyLines(true) //
                                    .setAllowMissingColumnNames(true) //
                                    .setTrailingData(true) //
                                    .setLenientEof(true) //
                                    .build() //
                                    .parse(new FileReader(item.getFilePath()))) {
                    Iterator<CSVRecord> csvRecordIterator = csvParser.stream().iterator();
                    int counter = 0;

                    while (csvRecordIterator.hasNext()) {
                        csvRecordIterator.next();
                        numOfEdgeCSVRecord.addAndGet(1);
                        counter++;
                        if (counter % 10000 == 0) {
                            System.out.print('*');
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // 检查是否有标题行
                if (importExportConfig.getCsvConfig().isSkipCsvHeader()) {
                    numOfEdgeCSVRecord.addAndGet(-1); // CSV的第一行不是数据
                }
                pb.stepBy(1L);
            }
        }
    }

    /** 通过schema检查CSV文件 */
    private void checkSchemas() throws Exception {
        // Each schema is requested from the shared SchemaCache on a short-lived session that the
        // try-with-resources closes. Any failure aborts the process, so the import never starts
        // with a type the server cannot describe.
        SchemaCache schemaCache = SchemaCache.getInstance();

        try (ProgressBar pb =
                     new ProgressBar(
                             "Check Schemas   :", vertexItemConfigs.size() + edgeItemConfigs.size())) {
            vertexItemConfigs.forEach(
                    importVertexItemConfig -> { // 获取并缓存顶点类型schema
                        // Each lookup opens and closes its own session on the configured graph, so
                        // a failure in one lookup cannot leave a broken session behind for the
                        // next.
                        try (SmartSession currSession =
                                     new SmartSession(
                                             driver,
                                             importExportConfig.getGraphName(),
                                             sessionConfig,
                                             dataLoadOperationType)) {
                            schemaCache.getVertexSchemaByName(
                                    currSession, importVertexItemConfig.getVertexTypeName());
                        } catch (Exception e) {
                            abort(e);
                        }
                        pb.stepBy(1L);
                    });
            edgeItemConfigs.forEach(
                    importEdgeItemConfig -> { // 获取并缓存边及其两端顶点类型的schema
                        // For each edge item the source vertex type, the edge type and the target
                        // vertex type are looked up in that order, each on its own session.
                        try (SmartSession currSession =
                                     new SmartSession(
                                             driver,
                                             importExportConfig.getGraphName(),
                                             sessionConfig,
                                             dataLoadOperationType)) {
                            schemaCache.getVertexSchemaByName(
                                    currSession, importEdgeItemConfig.getSourceVertexTypeName());
                        } catch (Exception e) {
                            abort(e);
                        }
                        try (SmartSession currSession =
                                     new SmartSession(
                                             driver,
                                             importExportConfig.getGraphName(),
                                             sessionConfig,
                                             dataLoadOperationType)) {
                            schemaCache.getEdgeSchemaByName(
                                    currSession, importEdgeItemConfig.getEdgeTypeName());
                        } catch (Exception e) {
                            abort(e);
                        }
                        try (SmartSession currSession =
                                     new SmartSession(
                                             driver,
                                             importExportConfig.getGraphName(),
                                             sessionConfig,
                                             dataLoadOperationType)) {
                            schemaCache.getVertexSchemaByName(
                                    currSession, importEdgeItemConfig.getTargetVertexTypeName());
                        } catch (Exception e) {
                            abort(e);
                        }
                        pb.stepBy(1L);
                    });
        } catch (Exception e) {
            // An exception raised outside the per-item handlers, such as while creating or closing
            // the progress bar, also ends the process.
            abort(e);
        }
    }

    /** 从配置中生成CSV文件生产者和Cypher生成消费者 */
    public void generateJobs() {
        // One reader thread and one converter are created per file config, but nothing is started
        // here. Two files of the same vertex type share one map key, so the second converter
        // replaces the first, and both readers still feed the same queue.
        try (ProgressBar pb =
                     new ProgressBar("Generate jobs   :", vertexItemConfigs.size() + edgeItemConfigs.size())) {
            vertexItemConfigs.forEach(
                    importVertexItemConfig -> {
                        // 顶点CSV文件生产者
                        VertexCSVFileConsumer vertexCSVFileConsumer =
                                new VertexCSVFileConsumer(
                                        vertexCSVRecordPackBlockingCacheQueue,
                                        importVertexItemConfig.getVertexTypeName(),
                                        importVertexItemConfig.getFilePath(),
                                        importExportConfig.getCsvConfig().isSkipCsvHeader(),
                                        dataSplit,
                                        importExportConfig.getBatchSize());

                        // Marking the reader as a daemon means a reader that is still blocked
                        // cannot keep the JVM alive after run returns.
                        Thread t = new Thread(vertexCSVFileConsumer, "vertexCSVFileConsumerWorker");
                        t.setDaemon(true);
                        // 添加到线程数组
                        vertexCSVRecordsPackProducer.add(t);

                        // 顶点cypher转换任务并存储到映射中
                        try {
                            // Every converter is given the single main session. If a converter
                            // cannot be built, the whole process is aborted.
                            vertexConverterMap.put(
                                    importVertexItemConfig.getVertexTypeName(),
                                    new ConvertVertexCSVToCypherJob(
                                            session,
                                            importExportConfig,
                                            importVertexItemConfig.getVertexTypeName(),
                                            new CountDownLatch(1)));
                        } catch (Exception e) {
                            abort(e);
                        }
                        pb.stepBy(1L);
                    });
            edgeItemConfigs.forEach(
                    importEdgeItemConfig -> {
                        // 边CSV文件生产者
                        EdgeCSVFileConsumer edgeCSVFileConsumer =
                                new EdgeCSVFileConsumer(
                                        edgeCSVRecordPackBlockingCacheQueue,
                                        importEdgeItemConfig.getSourceVertexTypeName(),
                                        importEdgeItemConfig.getTargetVertexTypeName(),
                                        importEdgeItemConfig.getEdgeTypeName(),
                                        importEdgeItemConfig.getFilePath(),
                                        importExportConfig.getCsvConfig().isSkipCsvHeader(),
                                        dataSplit,
                                        importExportConfig.getBatchSize());

                        Thread t = new Thread(edgeCSVFileConsumer, "edgeCSVFileConsumerWorker");
                        t.setDaemon(true);
                        // 添加到生产者线程数组
                        edgeCSVRecordsPackProducer.add(t);

                        // This key is joined with '_', and generateEdgeCypherStmt must build
                        // exactly the same string to find the converter. For example, Person,
                        // Knows and Person give "Person_Knows_Person". It is separate from the '.'
                        // key used for schema filtering.
                        String edge_key =
                                String.format(
                                        "%s_%s_%s",
                                        importEdgeItemConfig.getSourceVertexTypeName(),
                                        importEdgeItemConfig.getEdgeTypeName(),
                                        importEdgeItemConfig.getTargetVertexTypeName());

                        // 边cypher转换任务并存储到映射中
                        try {
                            edgeConverterMap.put(
                                    edge_key,
                                    new ConvertEdgeCSVToCypherJob(
                                            session,
                                            importExportConfig,
                                            importEdgeItemConfig.getSourceVertexTypeName(),
                                            importEdgeItemConfig.getEdgeTypeName(),
                                            importEdgeItemConfig.getTargetVertexTypeName(),
                                            new CountDownLatch(1)));
                        } catch (Exception e) {
                            abort(e);
                        }
                        pb.stepBy(1L);
                    });
        } catch (Exception e) {
            abort(e);
        }
    }

    /** 消费所有可用的CSV文件以获取顶点数据 */
    private void consumeVertexCSVFiles() {
        // This returns at once. A coordinator thread starts the readers one at a time and joins
        // each one, so only one file is read at a time and all packs of a file are queued before
        // those of the next file.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        // 每个CSV文件生产者应该有自己的线程
        // 加入所有生产者
        Thread csvConsumeWorker =
                new Thread(
                        () -> {
                            // 依次启动所有生产者线程
                            for (Thread t : vertexCSVRecordsPackProducer) {
                                // An interrupted join is ignored, and the loop then starts the
                                // next reader without waiting any longer for the current one.
                                t.start();
                                // 等待该线程完成
                                try {
                                    t.join();
                                } catch (InterruptedException ignored) {
                                }
                            }

                            // 标记队列已完成
                            vertexCSVRecordPackBlockingCacheQueue.markFinished();

                            // 标记顶点CSV生产完成
                            statusMonitor.markVertexCSVProcessComplete();
                        },
                        "consumeVertexCSVFiles");
        csvConsumeWorker.setDaemon(true);
        csvConsumeWorker.start();
    }

    /** 消费所有可用的CSV文件以获取边数据 */
    private void consumeEdgeCSVFiles() {
        // This works like the vertex version. The edge converter loop ends only after the
        // completion flag set at the end of this thread becomes true and its queue is empty.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        Thread csvConsumeThread =
                new Thread(
                        () -> {
                            // 依次启动所有生产者线程
                            for (Thread t : edgeCSVRecordsPackProducer) {
                                t.start();

                                // 等待该线程完成
                                try {
                                    t.join();
                                } catch (InterruptedException ignored) {
                                }
                            }

                            // The queue is marked finished before the status flag is set, in the
                            // same order as in the vertex coordinator.
                            edgeCSVRecordPackBlockingCacheQueue.markFinished();

                            // 标记边CSV生产完成
                            statusMonitor.markEdgeCSVProcessComplete();
                        },
                        "consumeEdgeCSVFiles");
        csvConsumeThread.setDaemon(true);
        csvConsumeThread.start();
    }

    /** 为顶点生成cypher语句列表 */
    private void generateVertexCypherStmt(CSVRecordPack csvRecordPack) {
        // The converter is found by the pack's vertex name, builds the statements for the pack's
        // records, and is wrapped together with the source pack so workers can read the record
        // count. A name with no converter makes get return null, and the call below then throws.
        vertexCypherQueue.add(
                new CypherPack(
                        vertexConverterMap
                                .get(csvRecordPack.getVertexName())
                                .constructCypher(csvRecordPack.getCsvRecordList()),
                        csvRecordPack));
    }

    /** 为边生成cypher语句列表 */
    private void generateEdgeCypherStmt(CSVRecordPack csvRecordPack) {
        // This builds the same underscore key as generateJobs from the pack's own names.
        String edge_key =
                String.format(
                        "%s_%s_%s",
                        csvRecordPack.getSrcVertexName(),
                        csvRecordPack.getEdgeName(),
                        csvRecordPack.getDstVertexName());
        edgeCypherQueue.add(
                new CypherPack(
                        edgeConverterMap.get(edge_key).constructCypher(csvRecordPack.getCsvRecordList()),
                        csvRecordPack));
    }

    /** 消费顶点CSV记录包，并生成cypher语句 */
    private void consumeVertexCypherPackAndProduceCypherStmt() {
        // This returns after starting one converter thread. The loop keeps running until the
        // reader stage is flagged complete and the queue has been drained, so packs queued just
        // before the flag are still converted. A null from remove only sends the loop back to its
        // condition check.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        AtomicLong numOfConvertedVertexRecords = new AtomicLong(0);
        Thread t =
                new Thread(
                        () -> {
                            while (!statusMonitor.isVertexCSVProcessComplete()
                                    || !vertexCSVRecordPackBlockingCacheQueue.isEmpty()) {
                                CSVRecordPack csvRecordPack = vertexCSVRecordPackBlockingCacheQueue.remove();
                                if (csvRecordPack == null) {
                                    continue;
                                }
                                // 0: 顶点记录包, 1: 边记录包
                                if (csvRecordPack.getType() == Constants.ElementType.Vertex) {
                                    // This counter is local to the thread that was just started,
                                    // and only this branch adds to it.
                                    numOfConvertedVertexRecords.addAndGet(csvRecordPack.getCsvRecordList().size());
                                    generateVertexCypherStmt(csvRecordPack);
                                } else if (csvRecordPack.getType() == Constants.ElementType.Edge) {
                                    // TODO: 可能不应该发生。
                                    generateEdgeCypherStmt(csvRecordPack);
                                } else {
                                    // A pack of any other type is logged and ends the whole
                                    // process.
                                    errorLogHandler.reportError(
                                            Constants.ERROR_LOG_LOG,
                                            "Unexpected CSVRecordPack Type: " + csvRecordPack.getType());
                                    System.exit(-1);
                                }
                            }

                            // The queue is marked finished before the flag is set. The insert
                            // workers stop only when this flag is set and the statement queue is
                            // empty.
                            vertexCypherQueue.markFinished();
                            // 标记顶点Cypher语句生成完成
                            statusMonitor.markVertexCypherGenerationComplete();
                        });
        t.setDaemon(true);
        t.start();
    }

    /** 消费边CSV记录包，并生成cypher语句 */
    private void consumeEdgeCypherPackAndProduceCypherStmt() {
        // This works like the vertex converter, but only edge packs are accepted. A vertex pack
        // arriving here ends the process.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        Thread t =
                new Thread(
                        () -> {
                            while (!statusMonitor.isEdgeCSVProcessComplete()
                                    || !edgeCSVRecordPackBlockingCacheQueue.isEmpty()) {
                                CSVRecordPack csvRecordPack = edgeCSVRecordPackBlockingCacheQueue.remove();
                                if (csvRecordPack == null) {
                                    continue;
                                }

                                // 1: 边记录包
                                if (csvRecordPack.getType() == Constants.ElementType.Edge) {
                                    generateEdgeCypherStmt(csvRecordPack);
                                } else {
                                    errorLogHandler.reportError(
                                            Constants.ERROR_LOG_LOG,
                                            "Unexpected CSVRecordPack Type: " + csvRecordPack.getType());
                                    System.exit(-1);
                                }
                            }

                            edgeCypherQueue.markFinished();

                            // 标记边Cypher语句生成完成
                            statusMonitor.markEdgeCypherGenerationComplete();
                        });
        t.setDaemon(true);
        t.start();
    }

    /** 消费顶点Cypher语句并调用服务端添加顶点 */
    private void consumeVertexCyphers() {
        // This returns at once. A daemon coordinator owns the progress bar, starts numOfWorkers
        // threads, joins them all, and then sets the run-complete flag that runJobs waits on.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();

        // 插入工作线程列表
        List<Thread> threads = new ArrayList<>();
        Thread consumeVertexCyphersWorker =
                new Thread(
                        () -> {
                            try (ProgressBar pb =
                                         new ProgressBar("Vertex Importing:", numOfVertexCSVRecord.get())) {
                                for (int i = 0; i < numOfWorkers; i++) {
                                    Thread t =
                                            new Thread(
                                                    () -> {
                                                        // The outer loop opens a new session whenever the
                                                        // inner loop is left early. A failed statement is
                                                        // printed, its session is closed, and the worker
                                                        // carries on with a fresh session. That pack is not
                                                        // added to the inserted count, so it is reported as
                                                        // failed, even though any statements before the
                                                        // failing one have already run.
                                                        while (!statusMonitor.isVertexCypherGenerationComplete()
                                                                || !vertexCypherQueue.isEmpty()) {
                                                            try (SmartSession session =
                                                                         new SmartSession(
                                                                                 driver,
                                                                                 importExportConfig.getGraphName(),
                                                                                 sessionConfig,
                                                                                 dataLoadOperationType)) {
                                                                try {
                                                                    while (!statusMonitor.isVertexCypherGenerationComplete()
                                                                            || !vertexCypherQueue.isEmpty()) {
                                                                        CypherPack cypherPack = vertexCypherQueue.remove();
                                                                        if (cypherPack == null) {
                                                                            continue;
                                                                        }

                                                                        for (String stmt : cypherPack.getCypherStmts()) {
                                                                            session.run(stmt);
                                                                        }

                                                                        if (debug) {
                                                                            errorLogHandler.reportError(
                                                                                    Constants.SUCCESS_CYPHER_LOG,
                                                                                    cypherPack.getDebugStmt());
                                                                        }

                                                                        // The bar advances by the pack's record count, not
                                                                        // by its number of statements.
                                                                        pb.stepBy(cypherPack.getNumOfCsv());
                                                                        // This uses integer division. For example, 2500 of
                                                                        // 10000 records gives 25. The status is updated only
                                                                        // when the value goes above the last stored
                                                                        // percentage.
                                                                        long percentProcess =
                                                                                pb.getCurrent() * 100 / numOfVertexCSVRecord.get();
                                                                        if (percentProcess
                                                                                > importProgressStatus.getVertexProgress()) {
                                                                            // 仅在百分比增加时更新进度状态
                                                                            importProgressStatus.setVertexProgress(percentProcess);
                                                                            StatusMonitor.getInstance()
                                                                                    .updateImportStatus(importProgressStatus);
                                                                        }
                                                                        // The inserted count grows only after every
                                                                        // statement in the pack has run without throwing.
                                                                        numOfInsertedVertexCSVRecord.addAndGet(
                                                                                cypherPack.getNumOfCsv());
                                                                    }
                                                                } catch (Exception txe) {
                                                                    txe.printStackTrace();
                                                                }
                                                            } catch (Exception e) {
                                                                // Reached when opening or closing a worker session
                                                                // fails. The message is written to the failed-load
                                                                // log, and the outer loop then tries again with a
                                                                // new session.
                                                                errorLogHandler.reportError(
                                                                        Constants.FAILED_LOAD_LOG_LOG,
                                                                        String.format(
                                                                                "Fatal error, data failed to load. Exception: %s",
                                                                                e.getMessage()));
                                                            }
                                                        }
                                                    });

                                    t.setDaemon(true);
                                    threads.add(t);
                                }
                                // All workers are built first and then started together, and the
                                // loop below waits for every one of them.
                                threads.forEach(Thread::start);
                                // 等待所有线程完成
                                for (Thread t : threads) {
                                    try {
                                        t.join();
                                    } catch (InterruptedException e) {
                                        errorLogHandler.reportError(
                                                Constants.ERROR_LOG_LOG, e.getMessage());
                                    }
                                }
                            }

                            // This is set only after all workers have been joined and the bar has
                            // been closed. runJobs then moves on to the next phase.
                            statusMonitor.markVertexCypherRunComplete();
                        });
        consumeVertexCyphersWorker.setDaemon(true);
        consumeVertexCyphersWorker.start();
    }

    /** 消费边Cypher语句并调用服务端添加边 */
    private void consumeEdgeCyphers() {
        // Unlike consumeVertexCyphers, this runs its bar and workers on the calling thread and
        // blocks until every worker has ended, so runJobs' wait right after it returns at once.
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        // If the status monitor reports retries exhausted, the whole edge insert stage is skipped.
        // The edge-run-complete flag is still set, so the wait in runJobs returns.
        if (statusMonitor.isRetryExhausted()) {
            statusMonitor.markEdgeCypherRunComplete();
            return;
        }

        // 插入工作线程列表
        List<Thread> threads = new ArrayList<>();
        try (ProgressBar pb = new ProgressBar("Edge   Importing:", numOfEdgeCSVRecord.get())) {
            for (int i = 0; i < numOfWorkers; i++) {
                Thread t =
                        new Thread(
                                () -> {
                                    while (!statusMonitor.isEdgeCypherGenerationComplete()
                                            || !edgeCypherQueue.isEmpty()) {
                                        // Any exception while running a pack leaves the inner
                                        // loop. It is logged as a failed load, the session is
                                        // closed, and the outer loop opens a new one. The failing
                                        // pack is not counted as inserted.
                                        try (SmartSession session =
                                                     new SmartSession(
                                                             driver,
                                                             importExportConfig.getGraphName(),
                                                             sessionConfig,
                                                             dataLoadOperationType)) {
                                            while (!statusMonitor.isEdgeCypherGenerationComplete()
                                                    || !edgeCypherQueue.isEmpty()) {
                                                CypherPack cypherPack = edgeCypherQueue.remove();
                                                if (cypherPack == null) {
                                                    continue;
                                                }

                                                for (String stmt : cypherPack.getCypherStmts()) {
                                                    session.run(stmt);
                                                }

                                                if (debug) {
                                                    errorLogHandler.reportError(
                                                            Constants.SUCCESS_CYPHER_LOG, cypherPack.getDebugStmt());
                                                }

                                                pb.stepBy(cypherPack.getNumOfCsv());
                                                // The edge phase only runs when numOfEdgeCSVRecord
                                                // is above zero, so the divisor here is non-zero.
                                                long percentProcess = pb.getCurrent() * 100 / numOfEdgeCSVRecord.get();
                                                if (percentProcess > importProgressStatus.getEdgeProgress()) {
                                                    // 仅在百分比增加时更新进度状态
                                                    importProgressStatus.setEdgeProgress(percentProcess);
                                                    StatusMonitor.getInstance()
                                                            .updateImportStatus(importProgressStatus);
                                                }

                                                // The edge inserted count grows only for packs whose
                                                // statements all completed.
                                                numOfInsertedEdgeCSVRecord.addAndGet(cypherPack.getNumOfCsv());
                                            }
                                        } catch (Exception e) {
                                            errorLogHandler.reportError(
                                                    Constants.FAILED_LOAD_LOG_LOG,
                                                    String.format(
                                                            "Fatal error, data failed to load. Exception: %s",
                                                            e.getMessage()));
                                        }
                                    }
                                });

                t.setDaemon(true);
                threads.add(t);
            }
            threads.forEach(Thread::start);
            // 等待所有线程完成
            for (Thread t : threads) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    String.format("Exception: %s", e.getMessage());
                }
            }
        }

        // This is set after the bar is closed. It is also set on the early-return path above, so a
        // wait on it always ends once this method has returned.
        statusMonitor.markEdgeCypherRunComplete();
    }

    /**
     * Each phase starts its reader coordinator, converter and insert stage in that order, then
     * blocks until its insert stage reports completion before the other phase begins. A phase
     * whose counted total is zero is skipped completely, so none of its flags are ever set or
     * waited on.
     */
    private void runJobs() throws InterruptedException {
        StatusMonitor statusMonitor = StatusMonitor.getInstance();
        long start = System.currentTimeMillis();
        if (importExportConfig.isEdgeFirstMode()) {
            // 只有在有边要处理时才执行以下内容
            if (numOfEdgeCSVRecord.get() > 0) {
                consumeEdgeCSVFiles();
                consumeEdgeCypherPackAndProduceCypherStmt();
                consumeEdgeCyphers();

                statusMonitor.waitUntilEdgeCypherRunComplete();
            }

            // 同样，只有在有顶点要处理时才执行以下内容
            if (numOfVertexCSVRecord.get() > 0) {
                consumeVertexCSVFiles();
                consumeVertexCypherPackAndProduceCypherStmt();
                consumeVertexCyphers();

                statusMonitor.waitUntilVertexCypherRunComplete();
            }
        } else {
            // 同样，只有在有顶点要处理时才执行以下内容
            if (numOfVertexCSVRecord.get() > 0) {
                consumeVertexCSVFiles();
                consumeVertexCypherPackAndProduceCypherStmt();
                consumeVertexCyphers();

                statusMonitor.waitUntilVertexCypherRunComplete();
            }

            // 只有在有边要处理时才执行以下内容
            if (numOfEdgeCSVRecord.get() > 0) {
                consumeEdgeCSVFiles();
                consumeEdgeCypherPackAndProduceCypherStmt();
                consumeEdgeCyphers();

                statusMonitor.waitUntilEdgeCypherRunComplete();
            }
        }
        // The timing covers only the two phases, not schema work or file counting. It is cut to
        // whole seconds, so 2999 ms is reported as 2.
        long end = System.currentTimeMillis();
        importCostTime = (end - start) / 1000;
        // 关闭cypher错误日志记录器
        try {
            // The log handler is closed only after both phases have reported run completion, when
            // no insert worker is still writing to it. A failure while closing is only logged.
            ErrorLogHandler.getInstance().close();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        reportStatistics();
    }

    /** 报告导入结束前的统计信息 */
    private void reportStatistics() {
        // Print statistics
        // Print separator
        int width = 80;
        // This builds the 80-dash separator printed before and after the summary.
        StringBuilder lineSb = new StringBuilder();
        for (int i = 0; i < width; i++) {
            lineSb.append('-');
        }
        String line = lineSb.toString();

        System.out.println(line);

        // Failed equals counted minus inserted. For example, 1000 counted and 990 inserted give 10
        // failed, and the import is then marked failed. A difference of zero or less is not
        // treated as a failure.
        long numOfFailedVertex = numOfVertexCSVRecord.get() - numOfInsertedVertexCSVRecord.get();
        long numOfFailedEdge = numOfEdgeCSVRecord.get() - numOfInsertedEdgeCSVRecord.get();

        if (numOfFailedVertex > 0) {
            importSuccess = false;
        }

        if (numOfFailedEdge > 0) {
            importSuccess = false;
        }

        // The final status is sent to the StatusMonitor in both cases, but the totals and failure
        // counts are printed only when the import failed.
        if (importSuccess) {
            importProgressStatus.finish();
            StatusMonitor.getInstance().updateImportStatus(importProgressStatus);
            System.out.println("Import Success!");
        } else {
            importProgressStatus.fail();
            StatusMonitor.getInstance().updateImportStatus(importProgressStatus);
            System.out.println("Import Failed!");
            System.out.println(String.format("Total %d vertexes.", numOfVertexCSVRecord.get()));
            System.out.println(String.format("Failed to import %d vertexes", numOfFailedVertex));
            System.out.println(String.format("Total %d edges.", numOfEdgeCSVRecord.get()));
            System.out.println(String.format("Failed to import %d edges", numOfFailedEdge));
        }

        System.out.println("Total Cost: " + importCostTime + " seconds");
        System.out.println(line);
    }
}
