/*
 * Sample entry point that loads person-knows-person edges from the rankable CSV variant into graph
 * test2 via LoadHelper.load under task id 10002, logging through DemoStatusReporter.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;

public class DemoLoadRankableEdge {
    public static void main(String[] args) throws Exception {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServerAddress("localhost:8182");
        serverConfig.setUserName("calvivio");
        serverConfig.setPassword("calvivio");
        CSVConfig csvConfig = new CSVConfig();
        csvConfig.setDataSplit('|');

        // The column layout matches the plain edge demo and the header row is skipped.
        // Stop-on-failure is off, so failing batches of 100 rows go to the error file and loading
        // continues.
        LoadConfig loadConfig = LoadConfig.builder().setLoadEdgeType().setGraphName("test2").setSrcVertexType("person")
            .setSrcVertexColumnIdx(0).setDstVertexType("person").setDstVertexColumnIdx(1).setEdgeType("knows")
            .setTsColumnIdx(-1)
            .setFilePath("./testdata/sf0.1-raw/social_network/dynamic/person_knows_person_0_0_rankable.csv")
            .setStopWhenFailed(false).setSkipCSVHeader(true).addPropertyToCSVColumnMap("creationDate", 2)
            .setErrorFilePath("person_knows_person_edge_error.csv").setBatchSize(100).build();

        LoadHelper.load("10002", serverConfig, loadConfig, csvConfig, new DemoStatusReporter());
    }
}
