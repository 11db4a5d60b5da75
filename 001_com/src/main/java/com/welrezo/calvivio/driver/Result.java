/*
 * A query result read as records: step through with hasNext and next, or take single, stream or
 * list; being both Iterator and Iterable lets it serve in for-each loops.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.exception.ExceptionHandler;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface Result extends Iterator<GraphRecord>, Iterable<GraphRecord> {
    List<String> keys();

    @Override
    boolean hasNext();

    @Override
    GraphRecord next();

    GraphRecord single() throws ExceptionHandler.NoSuchRecordException;

    Stream<GraphRecord> stream();

    List<GraphRecord> list();
}
