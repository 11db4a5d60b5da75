/*
 * Writes rejected rows and log lines into files in the import error folder, one file per input,
 * named after the input's file name. One shared instance caches an open buffered writer per input
 * path, so repeated reports append to the same file. The synchronized report methods let several
 * reader threads share it. close should follow the last report, while overwriteStatus bypasses the
 * cache and replaces a file's content.
 */
package com.welrezo.calvivio.data.importer;

import com.welrezo.calvivio.data.config.ImportExportConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorLogHandler {

    private final static Logger logger = LoggerFactory.getLogger(ErrorLogHandler.class);

    private HashMap<String,BufferedWriter> filesBufferMap = new HashMap<>();

    /**
     * Read from the configuration once, when the single instance is built.
     */
    private String errorFolderPath = ImportExportConfig.getInstance().getImportErrorFolder();

    private ErrorLogHandler(){
    }

    /**
     * Rows from the three-argument reportError stay buffered until this flush.
     */
    public void close() throws Exception {
        for(String filePath : filesBufferMap.keySet()){
            BufferedWriter writer = filesBufferMap.get(filePath);
            writer.flush();
            writer.close();
        }
    }

    private static final class InstanceHolder {
        private static final ErrorLogHandler instance = new ErrorLogHandler();
    }

    public static ErrorLogHandler getInstance(){
        return InstanceHolder.instance;
    }

    public void createErrorFolderIfMissing() {
        File errorFolder = new File(errorFolderPath);
        if(!errorFolder.exists()){
            try {
                // A failed mkdirs is only logged; opening the error file afterwards then fails and
                // is logged as well.
                if(!errorFolder.mkdirs()){
                    logger.error(String.format("Create direcotry %s failed!" , errorFolder.getCanonicalFile()));
                }
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
    }
    public synchronized void reportError(String filePath, String header, String row){
        createErrorFolderIfMissing();
        Path path = Paths.get(filePath);
        String fileName = path.getFileName().toString();
        // Only the file name is kept, so input /data/person.csv with error folder errors gives
        // errors/person.csv.
        String errorFilePath = String.format("%s/%s",errorFolderPath, fileName);
        if(!filesBufferMap.containsKey(filePath)){
            try {
                // FileWriter truncates any existing file, so the first report for a path starts
                // the error file anew.
                BufferedWriter writer = new BufferedWriter(new FileWriter(errorFilePath));
                filesBufferMap.put(filePath,writer);
                if(!header.isEmpty()) {
                    writer.write(String.format("%s\n", header));
                }
            } catch (IOException e) {
                // The row is not written when its file can't be opened.
                logger.error(e.getMessage());
                return;
            }
        }
        try {
            // Not flushed here, so rows reach disk when the buffer fills or at close.
            filesBufferMap.get(filePath).write(String.format("%s\n", row));
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Works like the header form but writes no header and flushes each line, so it is on disk at
     * once.
     */
    public synchronized void reportError(String filePath, String logContent){
        createErrorFolderIfMissing();
        Path path = Paths.get(filePath);
        String fileName = path.getFileName().toString();
        String errorFilePath = String.format("%s/%s",errorFolderPath, fileName);
        if(!filesBufferMap.containsKey(filePath)){
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(errorFilePath));
                filesBufferMap.put(filePath,writer);
            } catch (IOException e) {
                logger.error(e.getMessage());
                return;
            }
        }
        try {
            filesBufferMap.get(filePath).write(String.format("%s\n", logContent));
            filesBufferMap.get(filePath).flush();
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    public synchronized void overwriteStatus(String filePath, String logContent){
        createErrorFolderIfMissing();
        Path path = Paths.get(filePath);
        String fileName = path.getFileName().toString();
        String errorFilePath = String.format("%s/%s",errorFolderPath, fileName);
        try {
            // The fresh writer truncates the file, writes one line and is closed; cached writers
            // are left untouched.
            BufferedWriter writer = new BufferedWriter(new FileWriter(errorFilePath));
            writer.write(String.format("%s\n", logContent));
            writer.flush();
            writer.close();
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

}
