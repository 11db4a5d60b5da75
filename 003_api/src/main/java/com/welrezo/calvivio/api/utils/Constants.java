package com.welrezo.calvivio.api.utils;

public class Constants {
    /**
     * The service's settings file, relative to the working directory; the system property
     * restful.config points at another one.
     */
    public static final String CONFIG_FILE_PATH = System.getProperty("restful.config", "conf/restful_api.yaml");

    /**
     * Settings key of the graph server addresses, "host:port" entries separated by commas.
     */
    public static final String SERVER_ADDRESS = "serverAddress";
}
