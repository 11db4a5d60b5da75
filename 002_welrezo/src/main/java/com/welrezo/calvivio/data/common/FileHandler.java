/*
 * Streams the rows of a delimited text file to subscribers. run reads the file with the configured
 * separator and, when skipHeader is set, takes the first row as column names. It then submits one
 * CSVRecord per remaining row to a SubmissionPublisher, which callers get through asPublisher.
 * Subscribers must be attached before run starts, because a SubmissionPublisher drops items when
 * it has none. The publisher is closed normally at end of file, or exceptionally when reading
 * fails.
 */
package com.welrezo.calvivio.data.common;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Flow;
import java.util.concurrent.SubmissionPublisher;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHandler implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger(FileHandler.class);
    private final SubmissionPublisher publisher;

    private final String filePath;

    /**
     * Counts published rows only, for the final log line.
     */
    private AtomicLong atomicLong = new AtomicLong();

    private String[] headers;

    private boolean skipHeader;

    private char dataSplit;

    public FileHandler(String filePath, boolean skipHeader, char dataSplit) {

        this.filePath = filePath;
        this.publisher = new SubmissionPublisher<>();
        headers = new String[0];
        this.skipHeader = skipHeader;
        this.dataSplit = dataSplit;
    }

    public Flow.Publisher asPublisher() {

        return publisher;
    }

    @Override
    public void run() {

        try (CSVReader reader = new CSVReaderBuilder(new FileReader(filePath))
                    .withCSVParser(new CSVParserBuilder().withSeparator(dataSplit).build())
                    .build()) {
            String[] columns = headers;
            String[] nextLine;

            // if there is a header in the csv file, we use it to produce the CSVRecords, else
            // we use the specified headers
            if (skipHeader) {
                // This first row is consumed here and is never published as a record.
                columns = reader.readNext();
            }
            while ((nextLine = reader.readNext()) != null) {
                CSVRecord record = new CSVRecord(columns, nextLine.clone(), skipHeader);
                atomicLong.addAndGet(1L);
                publisher.submit(record); // publish data
            }
            publisher.close(); // no more data
            logger.info("Total processed " + atomicLong.get() + " records from file " + filePath);
        } catch (CsvValidationException | IOException e) {
            // Subscribers receive onError with the cause before the exception is rethrown to the
            // thread running this task.
            publisher.closeExceptionally(e);
            throw new RuntimeException(e);
        }
    }

}
