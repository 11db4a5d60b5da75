/*
 * Reads one delimited input file row by row, checks each row's field count and groups accepted
 * rows into packs, which it pushes into a shared BlockingCacheQueue for other threads to take.
 * Each handle method opens its own parser and optionally takes the first row as the header. It
 * then compares each later row's length with the header, or with the first row when there is no
 * header. Mismatched rows go to the ErrorLogHandler singleton, and a StatusMonitor stop flag can
 * end reading early.
 */
package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.common.CSVRecordPack;
import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.status.StatusMonitor;

import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.DuplicateHeaderMode;
import org.apache.commons.csv.QuoteMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVFileConsumer {
    private final static Logger logger = LoggerFactory.getLogger(CSVFileConsumer.class);

    private final String filePath;

    /**
     * Counts rows accepted into packs by either handle method of this instance.
     */
    private AtomicLong atomicLong = new AtomicLong(0);

    /**
     * Empty column list used when skipHeader is false; a header read from the file goes into a
     * local instead.
     */
    private String[] headers;

    private boolean skipHeader;

    private char dataSplit;

    private int batchSize;

    private final BlockingCacheQueue<CSVRecordPack> blockingCacheQueue;

    private ErrorLogHandler errorCSVFileHandler = ErrorLogHandler.getInstance();

    private StatusMonitor statusMonitor;

    public CSVFileConsumer(BlockingCacheQueue<CSVRecordPack> blockingCacheQueue,  String filePath, boolean skipHeader, char dataSplit , int batchSize) {
        this.blockingCacheQueue = blockingCacheQueue;
        this.filePath = filePath;
        this.headers = new String[0];
        this.skipHeader = skipHeader;
        this.dataSplit = dataSplit;
        this.batchSize = batchSize;
        statusMonitor = StatusMonitor.getInstance();
    }

    /**
     * Builds a new parser on each call, and the caller must close it. Blank lines are dropped
     * before any field-count check, and FileReader decodes with the platform default charset.
     */
    public CSVParser getRecordParser() throws IOException {
        final CSVFormat csvFileFormat = CSVFormat.Builder.create()
                .setDelimiter(dataSplit)
                .setQuote('"')
                .setRecordSeparator("\r\n")
                .setQuoteMode(QuoteMode.MINIMAL)
                .setDuplicateHeaderMode(DuplicateHeaderMode.ALLOW_ALL) // ALLOW ALL columns with the same name
                .setIgnoreEmptyLines(true)
                .setAllowMissingColumnNames(true)
                .setTrailingData(true)
                .setLenientEof(true)
                .build();
        return csvFileFormat.parse(new FileReader(filePath));
    }

    public void handleVertexCSVFile(String vertexName) {
        // The parser, and with it the file, is closed however the reading ends.
        try (CSVParser csvParser = getRecordParser()) {
            Iterator<CSVRecord> csvRecordIterator = csvParser.stream().iterator();
            String[] columns = headers;
            // With skipHeader, the first record becomes the column names and is never packed; an
            // empty file leaves columns empty.
            if(skipHeader && csvRecordIterator.hasNext()) {
                columns = csvRecordIterator.next().values();
            }
            // Without a header, the first row's field count is the one every row must have.
            int numOfColumns = skipHeader ? columns.length : -1;
            List<com.welrezo.calvivio.data.common.CSVRecord> recordsPack = new LinkedList<>();
            // The stop flag is read before each row, so a stop set by another thread ends the loop
            // within one row.
            while (!statusMonitor.isVertexHandleStopped() && csvRecordIterator.hasNext()) {
                String[] nextLine = csvRecordIterator.next().values();
                if(numOfColumns < 0) {
                    numOfColumns = nextLine.length;
                }
                // Example: with a three-field header, the row a,b has two fields, so the header
                // and row go to the error file and the row is neither packed nor counted.
                if(numOfColumns!=nextLine.length){
                    errorCSVFileHandler.reportError(filePath, Constants.getCSVRecordInOneLine(columns,dataSplit), Constants.getCSVRecordInOneLine(nextLine,dataSplit));
                }else{
                    // The values are cloned so the pack holds its own copy of the row.
                    recordsPack.add(new com.welrezo.calvivio.data.common.CSVRecord(columns, nextLine.clone(), skipHeader));
                    // With batchSize 100 and 250 good rows, two full packs leave here and 50 rows
                    // wait for the final push. A batchSize of 0 or less never matches, so all rows
                    // go in that final pack.
                    if(recordsPack.size()==batchSize) {
                        // Blocks while the queue holds 200 or more packs, which keeps reading in
                        // step with the consumers.
                        blockingCacheQueue.add(new CSVRecordPack(filePath, dataSplit, columns, vertexName, recordsPack));
                        // A new list is needed because the queued pack still refers to the old
                        // one.
                        recordsPack = new LinkedList<>();
                    }
                    atomicLong.addAndGet(1);
                }
            }
            // After a stop request the partial pack is dropped, not pushed.
            if(!statusMonitor.isVertexHandleStopped() && !recordsPack.isEmpty()) {
                blockingCacheQueue.add(new CSVRecordPack(filePath, dataSplit, columns, vertexName, recordsPack));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so the thread running this method ends with the error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the same steps as handleVertexCSVFile, but its packs carry source, destination and
     * edge names, the loop obeys the edge stop flag, and an IOException is rethrown without a
     * printed stack trace.
     */
    public void handleEdgeCSVFile(String srcVertexName, String dstVertexName, String edgeName) {
        try (CSVParser csvParser = getRecordParser()) {
            Iterator<CSVRecord> csvRecordIterator = csvParser.stream().iterator();
            String[] columns = headers;
            if(skipHeader && csvRecordIterator.hasNext()) {
                columns = csvRecordIterator.next().values();
            }
            // Without a header, the first row's field count is the one every row must have.
            int numOfColumns = skipHeader ? columns.length : -1;
            List<com.welrezo.calvivio.data.common.CSVRecord> recordsPack = new LinkedList<>();
            while (!statusMonitor.isEdgeHandleStopped() && csvRecordIterator.hasNext()) {
                String[] nextLine = csvRecordIterator.next().values();
                if(numOfColumns < 0) {
                    numOfColumns = nextLine.length;
                }
                if(numOfColumns!=nextLine.length){
                    errorCSVFileHandler.reportError(filePath,Constants.getCSVRecordInOneLine(columns, dataSplit), Constants.getCSVRecordInOneLine(nextLine, dataSplit));
                }else{
                    recordsPack.add(new com.welrezo.calvivio.data.common.CSVRecord(columns, nextLine.clone(), skipHeader));
                    if(recordsPack.size()==batchSize) {
                        blockingCacheQueue.add(new CSVRecordPack(filePath, dataSplit, columns, srcVertexName, dstVertexName, edgeName, recordsPack));
                        recordsPack = new LinkedList<>();
                    }
                    atomicLong.addAndGet(1);
                }
            }
            if(!statusMonitor.isEdgeHandleStopped() && !recordsPack.isEmpty()) {
                blockingCacheQueue.add(new CSVRecordPack(filePath, dataSplit, columns, srcVertexName, dstVertexName, edgeName, recordsPack));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public BlockingCacheQueue<CSVRecordPack> getBlockingCacheQueue() {
        return this.blockingCacheQueue;
    }
}
