/*
 * Writes rows of string values to one output file as delimited text, taking the delimiter and
 * quote character from the CSVConfig. The constructor opens the file and wraps it in a CSVPrinter.
 * printRecord adds one row per call, flush pushes the FileWriter's buffered text to disk, and
 * close ends both writer and printer, so close must come after the last row.
 */
package com.welrezo.calvivio.data.csv;

import com.welrezo.calvivio.data.config.CSVConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.DuplicateHeaderMode;

public class CSVFileWriter {
    final String outputFile;
    final FileWriter fileWriter;

    final CSVPrinter csvFilePrinter;

    public CSVFileWriter(String outputFile, CSVConfig csvConfig) throws IOException {
        this.outputFile = outputFile;
        // The second setRecordSeparator call overrides the first, so each record ends with \n
        // whatever separator the config gives.
        final CSVFormat csvFileFormat = CSVFormat.Builder.create().setDelimiter(csvConfig.getDataSplit()).setQuote(csvConfig.getCsvQuote()).setRecordSeparator(csvConfig.getRecordSeparator())
                .setDuplicateHeaderMode(DuplicateHeaderMode.ALLOW_ALL).setRecordSeparator('\n').setIgnoreEmptyLines(false).setAllowMissingColumnNames(true)
                .setTrailingData(true).setLenientEof(true)
                .build();
        fileWriter = new FileWriter(outputFile);
        csvFilePrinter = new CSVPrinter(fileWriter, csvFileFormat);
    }

    public void printRecord(String[] values) throws IOException {
        csvFilePrinter.printRecord(Arrays.asList(values));
    }

    public void flush() throws IOException {
        fileWriter.flush();
    }

    public void close() throws IOException {
        fileWriter.close();
        csvFilePrinter.close();
    }
}
