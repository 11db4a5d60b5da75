/*
 * One result row: keys name the columns, values hold them, and index maps a key to a position for
 * get.
 */
package com.welrezo.calvivio.driver;

import java.util.List;

public interface GraphRecord {
    List<String> keys();

    List<Value> values();

    int index(String key);

    Value get(int index);
}
