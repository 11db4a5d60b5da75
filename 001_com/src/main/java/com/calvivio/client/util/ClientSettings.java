/*
 * Holds process-wide client settings as one lazily created instance: error text fragments plus
 * sleep and retry limits. Lombok generates a getter and setter for each.
 */
package com.calvivio.client.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ClientSettings {

    private List<String> needRetryErrorMsg;
    private Integer vuIntervalSleepMs = 500;
    private Integer retryIntervalSleepMs = 1;
    private Integer retryMaxTimes = 5;

    private static ClientSettings instance;

    private ClientSettings() {
        // The list starts with five text fragments; the setter generated by @Data can replace it.
        needRetryErrorMsg = new ArrayList<>();
        needRetryErrorMsg.add("Network closed");
        needRetryErrorMsg.add("io exception");
        needRetryErrorMsg.add("Code: 4001");
        needRetryErrorMsg.add("Code: 4002");
        needRetryErrorMsg.add("Unable to resolve host");
    }

    /**
     * Method-level synchronization means concurrent first calls create only one instance. Later
     * calls return the same object, so a setter change is seen by every caller.
     */
    public static synchronized ClientSettings getInstance () {
        if (null == instance) {
            synchronized (ClientSettings.class) {
                instance = new ClientSettings();
            }
        }
        return instance;
    }
}
