/*
 * Sample entry point that loads person vertices from a pipe-separated CSV into graph test1 through
 * LoadHelper.load under task id 10001, reporting through DemoStatusReporter.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class DemoLoadVertex {
    public static void main(String[] args) throws Exception {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerAddress("graphserver.example:8182");
        serverConfig.setUserName("calvivio");
        serverConfig.setPassword("calvivio");
        CSVConfig csvConfig = new CSVConfig();
        csvConfig.setDataSplit('|');

        // The whole property-to-column map is handed to the builder at once: id, firstName and
        // lastName come from CSV columns 0, 1 and 2.
        Map<String, Integer> map = new HashMap<>();
        map.put("id", 0);
        map.put("firstName", 1);
        map.put("lastName", 2);

        // Rows are sent as inserts in batches of 100, the header row is skipped, stop-on-failure
        // is off and failures are directed to the error file.
        LoadConfig loadConfig = LoadConfig.builder().setGraphName("test1").setLoadVertexType().setVertexType("person")
            .setFilePath("./testdata/sf0.1-raw/social_network/dynamic/person_0_0.csv").setStopWhenFailed(false)
            .setSkipCSVHeader(true).setSelectedColumnsMap(map).setErrorFilePath("person_error_file_path.csv")
            .setBatchSize(100).setActionAsInsert().build();

        String taskId = "10001";
        LoadHelper.load(taskId, serverConfig, loadConfig, csvConfig, new DemoStatusReporter());
    }
}
