package com.welrezo.calvivio.data.csv;

import com.welrezo.calvivio.data.config.CSVConfig;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.DuplicateHeaderMode;

/**
 * Streams the records of one file lazily, so each record is parsed only when next() is called.
 * The file is closed once hasNext() finds no more records.
 */
public class CSVFileReader implements Iterator<CSVRecord> {

    CSVParser csvParser;

    Iterator<CSVRecord> csvRecordIterator;

    public CSVFileReader(String inputFile, CSVConfig csvConfig) throws IOException {
        // Blank lines come back as records instead of being skipped. Repeated or empty header
        // names are accepted. Delimiter, quote, escape and separator come from the config.
        final CSVFormat csvFileFormat = CSVFormat.Builder.create().setDelimiter(csvConfig.getDataSplit()).setQuote(csvConfig.getCsvQuote()).setEscape(csvConfig.getEscapeChar())
                .setRecordSeparator(csvConfig.getRecordSeparator()).setDuplicateHeaderMode(DuplicateHeaderMode.ALLOW_ALL).setIgnoreEmptyLines(false)
                .setAllowMissingColumnNames(true).setTrailingData(true)
                .setLenientEof(true)
                .build();// ALLOW ALL columns with the same name
        csvParser = csvFileFormat.parse(new FileReader(inputFile));
        csvRecordIterator = csvParser.stream().iterator();
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = csvRecordIterator.hasNext();
        if (!hasNext) {
            try {
                csvParser.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return hasNext;
    }

    @Override
    public CSVRecord next() {
        return csvRecordIterator.next();
    }
}
