/*
 * Sample entry point that loads person vertices into graph test2, the graph the rankable edge demo
 * links, using task id 10001 and DemoStatusReporter.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;

public class DemoLoadVertexForRankableEdge {
    public static void main(String[] args) throws Exception {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerAddress("localhost:8182");
        serverConfig.setUserName("calvivio");
        serverConfig.setPassword("calvivio");
        CSVConfig csvConfig = new CSVConfig();
        csvConfig.setDataSplit('|');

        // Unlike the plain vertex demo, columns are added one property at a time and no action
        // type is set, so the builder's default applies.
        LoadConfig loadConfig = LoadConfig.builder().setGraphName("test2").setLoadVertexType().setVertexType("person")
            .setFilePath("./testdata/sf0.1-raw/social_network/dynamic/person_0_0.csv").setStopWhenFailed(false)
            .setSkipCSVHeader(true).addPropertyToCSVColumnMap("id", 0).addPropertyToCSVColumnMap("firstName", 1)
            .addPropertyToCSVColumnMap("lastName", 2).setErrorFilePath("person_error_file_path.csv").setBatchSize(100)
            .build();

        String taskId = "10001";
        LoadHelper.load(taskId, serverConfig, loadConfig, csvConfig, new DemoStatusReporter());
    }
}
