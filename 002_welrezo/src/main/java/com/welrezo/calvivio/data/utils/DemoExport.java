/*
 * Sample entry point that builds a PlatformExportConfig with server, credentials, graph g1 and a
 * data folder, then calls ExportHelper.export once; any exception is printed, not rethrown.
 */
package com.welrezo.calvivio.data.utils;

public class DemoExport {
    public static void main(String[] args) {
        PlatformExportConfig platformExportConfig =
            new PlatformExportConfig.Builder().setServerAddress("localhost:8182")
                .setUserName("calvivio")
                .setPassword("calvivio")
                .setGraphName("g1")
                .setDataFolder("./LDBCSNBexport")
                .build();
        try {
            ExportHelper.export(platformExportConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
