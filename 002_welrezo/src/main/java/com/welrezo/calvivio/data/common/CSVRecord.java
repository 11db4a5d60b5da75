/*
 * Holds one CSV row's headers and contents with a header-skipped flag, and detects special
 * characters in a string.
 */
package com.welrezo.calvivio.data.common;

import lombok.Data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Data
public class CSVRecord {
    private final String[] headers;
    private final String[] contents;
    private final boolean headerSkipped;

    public static boolean isSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() matches anywhere in the string, so one space in "a b" returns true.
        return m.find();
    }
}
