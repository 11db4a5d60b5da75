/*
 * Reads a YAML config file at startup, checks that the server address key is present, and only
 * then boots Spring. The address value is split on commas and stored in the ServerConfig
 * singleton, which QueryService reads on every request, so this setup has to finish before
 * SpringApplication.run. A missing file, a missing key or an IOException ends the process with
 * exit code -1.
 */
package com.welrezo.calvivio.api;

import com.welrezo.calvivio.api.utils.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.yaml.snakeyaml.Yaml;

@SpringBootApplication
@EnableAsync
public class RestfulApiServiceApplication {
    private static final Logger logger = LoggerFactory.getLogger(RestfulApiServiceApplication.class);
    public static void main(String[] args) {
        if (!Files.exists(Path.of(Constants.CONFIG_FILE_PATH))) {
            logger.error("Can't find config file: " + Constants.CONFIG_FILE_PATH);
            System.exit(-1);
        }
        try {
            InputStream inputStream = new FileInputStream(Constants.CONFIG_FILE_PATH);
            Yaml yaml = new Yaml();
            Map<String, Object> map = yaml.load(inputStream);

            // Lists the keys that must be present; adding a name here makes startup fail when that
            // key is absent.
            String[] configOptions = {Constants.SERVER_ADDRESS};
            for (String option : configOptions) {
                if (! map.containsKey(option)) {
                    logger.error(String.format("Config option %s is missing from config file", option));
                    System.exit(-1);
                }
            }

            String address = map.get(Constants.SERVER_ADDRESS).toString();

            ServerConfig config = ServerConfig.getInstance();
            // "host1:7687,host2:7687" becomes two entries; no trimming is done, so spaces after
            // commas stay in the entries.
            String[] addresses = address.split(",");
            config.setAddresses(addresses);

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // Runs only after ServerConfig holds the addresses, because every System.exit path above
        // returns before this line.
        SpringApplication.run(RestfulApiServiceApplication.class, args);
    }
}
