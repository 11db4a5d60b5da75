package com.welrezo.calvivio.data.config;

import lombok.Data;

/**
 * Where and as whom to connect. Fields stay null until set.
 */
@Data
public class ServerConfig {
    private String serverAddress;

    private String userName;

    /**
     * isConfigValid rejects each of these fields when null or empty.
     */
    private String password;
}
