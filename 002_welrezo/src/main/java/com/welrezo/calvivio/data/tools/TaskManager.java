/*
 * Builds an ImportTask and sets its session and configs through Lombok setters before returning it
 * unstarted as a Task. Callers then run it and poll isFinished, getProgress and getResult.
 */
package com.welrezo.calvivio.data.tools;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.loader.audit.StatusReporter;

public class TaskManager {
    public static Task createImportTask(Session session, CSVConfig csvConfig, LoadConfig loadConfig,String taskId, StatusReporter<String, String> statusReporter) {
        ImportTask importTask = new ImportTask(taskId,statusReporter);
        importTask.setSession(session);
        importTask.setCsvConfig(csvConfig);
        importTask.setLoadConfig(loadConfig);
        return importTask;
    }
}
