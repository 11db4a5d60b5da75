package com.welrezo.calvivio.data.config;

import lombok.Data;
import lombok.ToString;

/**
 * How CSV files are read and written. The defaults fit the files the export writes: '|'-separated,
 * a header row, names like person_0_0.csv.
 */
@Data
@ToString
public class CSVConfig {
    /**
     * A single char, so a separator of more than one character cannot be set.
     */
    private char dataSplit = '|';

    private Character csvQuote = '"';

    /**
     * No escape character unless one is set; quotes are escaped by doubling them.
     */
    private Character escapeChar = null;

    private String recordSeparator = "\r\n";

    /**
     * When false, the first row is loaded as data like any other.
     */
    private boolean skipCsvHeader = true;

    /**
     * Lower case, since file paths are lower-cased before the suffix check.
     */
    private String csvSuffixName = "csv";

    /**
     * Splits a file name into its type names and numbers; used as a regular expression.
     */
    private String csvNameSplit = "_";
}
