/*
 * Keeps one shared instance that gathers rejected rows in memory, grouped under a file path key,
 * with each group held in a concurrent queue in arrival order.
 */
package com.welrezo.calvivio.data.errors;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ErrorCSVRecordHandler {

    ConcurrentHashMap<String ,ConcurrentLinkedQueue<String[]>> errorCSVRecords = new ConcurrentHashMap<>();

    private ErrorCSVRecordHandler(){
    }

    public void addErrorCSVRecord(String filePath, String[] csvRecords) {
        if(!errorCSVRecords.containsKey(filePath)) {
            errorCSVRecords.put(filePath, new ConcurrentLinkedQueue<String[]>());
        }
        errorCSVRecords.get(filePath).add(csvRecords);
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final ErrorCSVRecordHandler instance = new ErrorCSVRecordHandler();
    }

    public static ErrorCSVRecordHandler getInstance(){
        return InstanceHolder.instance;
    }

    public void run() {
    }
}
