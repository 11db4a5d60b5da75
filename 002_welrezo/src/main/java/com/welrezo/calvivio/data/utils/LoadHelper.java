/*
 * Loads CSV data into one graph over a driver and session opened from ServerConfig credentials,
 * with the session bound to the graph named in LoadConfig. The actual loading is done by
 * RecordsLoader.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.config.CSVConfig;
import com.welrezo.calvivio.data.config.LoadConfig;
import com.welrezo.calvivio.data.config.ServerConfig;
import com.welrezo.calvivio.driver.AuthTokens;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.GraphDatabase;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.loader.audit.StatusReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadHelper {
    private static final Logger logger = LoggerFactory.getLogger(LoadHelper.class);

    public static void load(
            ServerConfig serverConfig,
            LoadConfig loadConfig,
            CSVConfig csvConfig
    ) throws Exception {
        // Short form for callers without task tracking: it passes an empty task id and a null
        // status reporter to the full overload.
        LoadHelper.load("", serverConfig, loadConfig, csvConfig, null);
    }

    public static void load(
            String taskId,
            ServerConfig serverConfig,
            LoadConfig loadConfig,
            CSVConfig csvConfig,
            StatusReporter<String, String> statusReporter
    ) throws Exception {
        // Try-with-resources closes the session before the driver, and closes both even when
        // loading throws.
        try (Driver driver = GraphDatabase.driver(
                serverConfig.getServerAddress(),
                AuthTokens.basic(serverConfig.getUserName(), serverConfig.getPassword()));
             Session session = driver.session(loadConfig.getGraphName())) {
            load(taskId, session, loadConfig, csvConfig, statusReporter);
        }
    }

    private static void load(
            String taskId,
            Session session,
            LoadConfig loadConfig,
            CSVConfig csvConfig,
            StatusReporter<String, String> statusReporter
    ) throws Exception {
        // The loader runs synchronously, so the session and driver stay open for its whole run.
        new RecordsLoader(taskId, session, loadConfig, csvConfig, statusReporter).run();
    }
}
