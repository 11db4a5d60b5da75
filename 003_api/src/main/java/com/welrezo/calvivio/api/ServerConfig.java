package com.welrezo.calvivio.api;

import lombok.Getter;
import lombok.Setter;

/**
 * Graph server addresses read from the settings file at start-up, used by every request.
 */
@Getter
@Setter
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * volatile lets request threads see the addresses set at start-up.
     */
    private volatile String[] addresses;

    public static ServerConfig getInstance() {
        return INSTANCE;
    }
}
