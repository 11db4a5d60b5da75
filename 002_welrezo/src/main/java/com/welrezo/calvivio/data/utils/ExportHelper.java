/*
 * Runs an export by building an ExportJobWorker for the config and calling run on it.
 */
package com.welrezo.calvivio.data.utils;

public class ExportHelper {
    public static void export(PlatformExportConfig config) throws Exception {
        ExportJobWorker worker = new ExportJobWorker(config);
        worker.run();
    }
}
