/*
 * Loads one CSV file into memory as CSVRecord objects, then passes the whole list to a vertex or
 * edge loader chosen by the load config type. Progress goes to an optional status reporter: start
 * before reading, finish after the chosen loader returns, and an error if reading the file fails.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.CSVRecord;
import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.csv.CSVFileReader;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.loader.audit.StatusReporter;
import com.welrezo.loader.common.exception.LoadException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class RecordsLoader {
    private String taskId;
    private Session session;
    private LoadConfig loadConfig;
    private CSVConfig csvConfig;
    private StatusReporter<String, String> statusReporter;

    /**
     * Filled by loadFile and handed as a whole to the vertex or edge loader, so the entire file
     * sits in memory at once.
     */
    private List<CSVRecord> records;

    public RecordsLoader(String taskId,
                         Session session,
                         LoadConfig loadConfig,
                         CSVConfig csvConfig,
                         StatusReporter<String, String> statusReporter) {
        this.taskId = taskId;
        this.session = session;
        this.loadConfig = loadConfig;
        this.csvConfig = csvConfig;
        this.statusReporter = statusReporter;
        this.records = new LinkedList<>();
    }

    /**
     * Any config type other than VERTEX or EDGE throws after the file is already read, and neither
     * that path nor an exception from a sub-loader reaches reportFinish.
     */
    public void run() throws Exception {
        if(statusReporter!=null)
            statusReporter.reportStart(taskId);

        loadFile();
        if(loadConfig.getConfigType()== LoadConfig.ConfigType.VERTEX){
            new VertexRecordsLoader( records,taskId, session, loadConfig, csvConfig ,statusReporter).run();
        }else if(loadConfig.getConfigType()== LoadConfig.ConfigType.EDGE){
            new EdgeRecordsLoader( records,taskId, session, loadConfig, csvConfig ,statusReporter).run();
        }else{
            throw new RuntimeException("Unexpected");
        }

        if(statusReporter!=null)
            statusReporter.reportFinish(taskId);

    }



    private void loadFile()  {
        // Clearing first stops a second run() from appending to records left over from an earlier
        // one.
        records.clear();
        try {
            CSVFileReader csvFileReader = new CSVFileReader(loadConfig.getFilePath(),csvConfig);

            // Without a header, every record gets this empty column array; with one, all records
            // share the same header array.
            String[] columns = new String[0];
            if(loadConfig.isSkipCSVHeader()){
                // The first row is consumed here as column names, so it is not added as a data
                // record.
                columns = csvFileReader.next().values();
            }
            while (csvFileReader.hasNext()){
                String[] nextLine = csvFileReader.next().values();
                // The values array is cloned so each record keeps its own array.
                records.add(new CSVRecord(columns,nextLine.clone(),loadConfig.isSkipCSVHeader()));
            }
        } catch (IOException e) {
            // Only IOException is caught: it is reported as a LoadException, then rethrown
            // unchecked so run() stops before dispatching.
            if(statusReporter!=null)
                statusReporter.reportError(taskId,new LoadException(e.getMessage()));
            throw new RuntimeException(e);
        }
    }

}
