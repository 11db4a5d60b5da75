/*
 * Runs one platform import to completion on the calling thread by building a LoadJobWorker from
 * the config and running it.
 */
package com.welrezo.calvivio.data.utils;

public class ImportHelper {
    public static void load(PlatformImportConfig config) throws Exception{
        new LoadJobWorker(config).run();
    }
}
