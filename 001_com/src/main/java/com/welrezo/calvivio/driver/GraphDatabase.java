/*
 * Creates a Driver from server addresses, splitting and trimming a comma-separated string into the
 * array form that InternalDriver takes.
 */
package com.welrezo.calvivio.driver;

import com.welrezo.calvivio.driver.internal.InternalDriver;

public class GraphDatabase {
    public static Driver driver(final String serverAddress, final AuthToken authToken) {
        // Example: "a:1, b:2" yields "a:1" and "b:2"; split drops trailing empty pieces, so "a:1,"
        // yields one entry.
        final var parts = serverAddress.split(",");
        final var servers = new String[parts.length];
        for (int i = 0; i < parts.length; i++)
            servers[i] = parts[i].trim();
        return driver(servers, authToken);
    }

    public static Driver driver(final String[] serverAddresses, final AuthToken authToken) {
        return new InternalDriver(serverAddresses, authToken);
    }
}
