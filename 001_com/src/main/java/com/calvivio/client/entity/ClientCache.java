/*
 * Holds a username, password and graph name, set once by the constructor and afterwards only
 * readable through getters.
 */
package com.calvivio.client.entity;

public class ClientCache {
    private String username;
    private String password;
    private String graphName;

    public ClientCache(String username, String password, String graphName) {
        this.username = username;
        this.password = password;
        this.graphName = graphName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGraphName() {
        return graphName;
    }
}
