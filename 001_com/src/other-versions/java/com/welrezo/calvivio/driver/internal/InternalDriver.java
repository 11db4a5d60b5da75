/*
 * Keeps one gRPC channel for each configured "host:port" address and a worker pool that sessions
 * use for background fetching. Sessions are SmartSession objects over this driver; they use either
 * a random configured channel or the leader channel. getDDLLeaderChannel repeats leader discovery
 * on every call, asking servers through MetaClient, which is given the pool and the auth token. A
 * leader outside the configured list gets its own channel in the shared map. close shuts down
 * every channel and then the pool.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.AuthToken;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.exception.InvalidServerAddressException;
import com.welrezo.calvivio.driver.exception.NoLeaderFoundException;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class InternalDriver implements Driver {
    /**
     * Fixed-size list view over the constructor's array; it is the only source for
     * getRandomChannel.
     */
    private List<String> addresses;
    private AuthToken authToken;
    /**
     * Volatile so readers on other threads, such as debugInfo, see the latest write; an empty
     * string means no leader is known.
     */
    private volatile String newLeaderAddress;
    private ManagedChannel leaderChannel;
    /**
     * Channels keyed by address string: the configured ones plus any leader found later. close
     * empties it.
     */
    private HashMap<String, ManagedChannel> channels;
    /**
     * Shared with sessions for asynchronous fetching and passed to each MetaClient.
     */
    private final ScheduledThreadPoolExecutor executor;

    /**
     * For example, addresses a:1 and b:2 with no leader yet give "{addresses: [a:1,b:2],
     * newLeaderAddress: }".
     */
    public String debugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{addresses: [");
        for (String address : addresses) {
            sb.append(address).append(",");
        }
        // Removes the trailing comma; with no addresses there is no comma to remove.
        if (!addresses.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("], newLeaderAddress: ");
        sb.append(newLeaderAddress);
        sb.append("}");
        return sb.toString();
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    public InternalDriver(String serverAddress, AuthToken authToken) {
        this(new String[]{serverAddress}, authToken);
    }

    public InternalDriver(String[] addresses, AuthToken authToken) {
        // Rejects an empty array before any thread or channel exists.
        if (addresses.length == 0) {
            throw new RuntimeException("Invalid server address: addresses is empty");
        }
        this.addresses = Arrays.asList(addresses);
        this.authToken = authToken;
        // Twice the processor count as the core size, e.g. 4 processors give 8 threads, with
        // numbered thread names.
        this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2,
                                                        new BasicThreadFactory.Builder().namingPattern("calvivio-driver-worker-%d").build());
        // Cancelled scheduled tasks are removed from the queue immediately.
        this.executor.setRemoveOnCancelPolicy(true);
        refreshChannels();
        // Set after the channels are built; any bad address has already thrown by this point.
        newLeaderAddress = "";
    }

    /**
     * Builds a fresh map with one channel per configured address; the first invalid address throws
     * and stops the loop.
     */
    private void refreshChannels() {
        this.channels = new HashMap<>();
        for (String address : addresses) {
            channels.put(address, buildChannelFromAddress(address));
        }
    }

    private ManagedChannel buildChannelFromAddress(String address) {
        // Exactly one colon is accepted: "node:7000" gives host node and port 7000, while "node"
        // or an address with several colons is rejected.
        String[] hostAndPort = address.split(":");
        if (hostAndPort.length != 2) {
            throw new InvalidServerAddressException("Invalid Server Address",
                                                    String.format("Server address %s is invalid", address));
        }
        String host = hostAndPort[0];
        int port;
        try {
            // A port that does not parse, such as "x1", becomes InvalidServerAddressException.
            port = Integer.parseInt(hostAndPort[1]);
        } catch (Exception e) {
            throw new InvalidServerAddressException("Invalid Server Address",
                                                    String.format("Server port %s is invalid", hostAndPort[1]));
        }

        // Builds a plaintext channel with gRPC's default inbound message size and a 5 s keepalive
        // ping that fails after 5 s of silence. Retries follow the service config.
        return ManagedChannelBuilder.forAddress(host, port)
               .usePlaintext()
               .keepAliveTime(5, TimeUnit.SECONDS)
               .keepAliveTimeout(5, TimeUnit.SECONDS)
               .defaultServiceConfig(getRetryingServiceConfig())
               .enableRetry()
               .build();
    }

    /**
     * Loads retrying_service_config.json from the classpath on every call, once for each channel
     * built; a missing file fails with NullPointerException.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, ?> getRetryingServiceConfig() {
        return new Gson().fromJson(
                   new JsonReader(new InputStreamReader(
                                      Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream("retrying_service_config.json")),
                                      StandardCharsets.UTF_8)),
                   Map.class);
    }

    /**
     * Synchronized so that concurrent lookups cannot interleave map and leader updates. The
     * address is cleared first, so if every server fails it stays empty.
     */
    private synchronized void updateLeaderConnection() {
        newLeaderAddress = "";
        List<String> serverAddresses = new ArrayList<>(channels.keySet());
        Collections.shuffle(serverAddresses);
        // ask the servers in random order until one reports the leader
        for (String server : serverAddresses) {
            ManagedChannel channel = channels.get(server);

            // A closed channel is rebuilt and stored. If rebuilding throws, the old channel is
            // still tried, and that failure moves on to the next server.
            if (channel.isShutdown() || channel.isTerminated()) {
                try {
                    channel = buildChannelFromAddress(server);
                    channels.put(server, channel);
                } catch (Exception ignored) {
                }
            }
            // The break runs only after a successful answer; MetaClient.close releases nothing.
            try (MetaClient client = new MetaClient(executor, channel, authToken);) {
                newLeaderAddress = client.getLeaderAddress();
                break;
            } catch (Exception e) {
                // The failure is printed and the next server in the shuffled order is tried.
                e.printStackTrace();
            }
        }
        // No server answered; the previous leader channel stays as it was.
        if (newLeaderAddress.isEmpty()) {
            throw new NoLeaderFoundException("No Leader found!");
        }
        // A known leader address reuses its channel; otherwise a new one is built and registered
        // so that close also shuts it down.
        if (channels.containsKey(newLeaderAddress)) {
            leaderChannel = channels.get(newLeaderAddress);
        } else {
            leaderChannel = buildChannelFromAddress(newLeaderAddress);
            channels.put(newLeaderAddress, leaderChannel);
        }
    }

    /**
     * Every call costs a network leader lookup before the channel is returned.
     */
    public ManagedChannel getDDLLeaderChannel() {
        updateLeaderConnection();
        return leaderChannel;
    }

    /**
     * Returns the live map, not a copy, so callers see later changes.
     */
    public HashMap<String, ManagedChannel> getAllChannel() {
        return this.channels;
    }

    @Override
    public Session session() throws Exception {
        return new SmartSession(this);
    }

    @Override
    public Session session(String graphName) throws Exception {
        return new SmartSession(this, graphName);
    }

    @Override
    public Session session(SessionConfig config) throws Exception {
        return new SmartSession(this, config);
    }

    @Override
    public Session session(String graphName, SessionConfig config) throws Exception {
        return new SmartSession(this, graphName, config);
    }

    /**
     * Picks only from the configured addresses, so channels added for a leader are never chosen.
     * Returns null after close has cleared the map.
     */
    public ManagedChannel getRandomChannel() {
        if (channels.isEmpty()) {
            return null;
        }
        Random random = new Random();
        String randomKey = addresses.get(random.nextInt(addresses.size()));
        return channels.get(randomKey);
    }

    @Override
    public void close() {
        // Each channel is asked to shut down and given up to 10 ms to terminate. shutdownNow in
        // finally then runs whatever the wait's outcome.
        for (ManagedChannel channel : channels.values()) {
            if (!channel.isShutdown()) {
                channel.shutdown();
            }
            try {
                if (!channel.isTerminated()) {
                    channel.awaitTermination(10, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                // Keeps the interruption visible to the caller by restoring the flag.
                Thread.currentThread().interrupt();
            } finally {
                channel.shutdownNow();
            }
        }

        channels.clear();
        // The pool stops taking new tasks after the channels are closed.
        executor.shutdown();
    }
}
