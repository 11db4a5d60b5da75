/*
 * Sample entry point that builds a PlatformImportConfig for graph LDBC_SNB, reading the same data
 * folder the export demo uses, then calls ImportHelper.load once; exceptions are only printed.
 */
package com.welrezo.calvivio.data.utils;

public class DemoImport {
    public static void main(String[] args) {
        PlatformImportConfig platformImportConfig =
            new PlatformImportConfig.Builder().setServerAddress("graphserver.example:8182")
                .setUserName("calvivio")
                .setPassword("calvivio")
                .setGraphName("LDBC_SNB")
                .setDataFolder("./LDBCSNBexport")
                .build();
        try {
            ImportHelper.load(platformImportConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
