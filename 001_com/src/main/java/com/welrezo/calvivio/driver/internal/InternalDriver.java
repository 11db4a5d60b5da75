/*
 * Keeps one gRPC channel for each configured "host:port" address, plus a worker pool that sessions
 * use for background result fetching. Sessions are SmartSession objects built over this driver;
 * each takes either a random configured channel or the leader channel. getDDLLeaderChannel finds
 * the leader again on every call by asking the servers through MetaClient. A leader address that
 * is not in the configured list gets a channel of its own, added to the shared map. close shuts
 * down every channel and the pool.
 */
package com.welrezo.calvivio.driver.internal;

import com.welrezo.calvivio.driver.AuthToken;
import com.welrezo.calvivio.driver.Driver;
import com.welrezo.calvivio.driver.Session;
import com.welrezo.calvivio.driver.SessionConfig;
import com.welrezo.calvivio.driver.exception.InvalidServerAddressException;
import com.welrezo.calvivio.driver.exception.NoLeaderFoundException;
import com.welrezo.common.Constants;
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

public class InternalDriver implements Driver
{

    /**
     * Fixed-size list view over the constructor's array; getRandomChannel draws only from these
     * entries.
     */
    private List<String> addresses;
    private AuthToken authToken;
    /**
     * Volatile, so debugInfo on another thread sees the latest leader; an empty string means no
     * leader has been found yet.
     */
    private volatile String newLeaderAddress;
    private ManagedChannel leaderChannel;
    /**
     * Maps each address string to its channel: the configured addresses plus any discovered leader
     * address. close empties it.
     */
    private HashMap<String, ManagedChannel>  channels;

    // Worker pool for asynchronous query execution
    private final ScheduledThreadPoolExecutor executor;

    /**
     * Builds a one-line summary; for example, addresses a:1 and b:2 with no leader yet give
     * "{addresses: [a:1,b:2], newLeaderAddress: }".
     */
    public String debugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{addresses: [");
        for(String address : addresses) {
            sb.append(address);
            sb.append(",");
        }
        // Drops the trailing comma; the check covers an empty list, which has no comma to remove.
        if(!addresses.isEmpty()) {
            sb.deleteCharAt(sb.length()-1);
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

    public InternalDriver( String serverAddress , AuthToken authToken ){
        this(new String[] { serverAddress }, authToken);
    }

    public InternalDriver( String[] addresses , AuthToken authToken )
    {
        // An empty array is rejected before any channel or thread is created.
        if(addresses.length == 0) {
            throw new RuntimeException("Invalid server address: addresses is empty");
        }
        this.addresses = Arrays.asList(addresses);
        this.authToken = authToken;
        // The core pool size is twice the processor count, so 8 processors give 16 threads, each
        // named with a running number.
        executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2,
                new BasicThreadFactory.Builder().namingPattern("calvivio-driver-worker-%d").build());
        // Cancelled scheduled tasks leave the work queue at once instead of staying there until
        // their due time.
        executor.setRemoveOnCancelPolicy(true);
        // channel build
        refreshChannels();
        // Set after the channels are built; a malformed address has already thrown from
        // refreshChannels by this point, so construction fails.
        this.newLeaderAddress = "";
    }

    /**
     * Replaces the whole map with a new channel for each configured address; the first malformed
     * address throws and ends the loop.
     */
    private void refreshChannels() {
        this.channels = new HashMap<>();
        for(String address : addresses) {
            this.channels.put(address, buildChannelFromAddress(address));
        }

    }

    private ManagedChannel buildChannelFromAddress(String address) {
        // Exactly one colon is required: "db1:9000" gives host db1 and port 9000, while "db1" or
        // an address with two colons is rejected.
        String[] hostAndPort = address.split(":");
        if(hostAndPort.length != 2) {
            throw new InvalidServerAddressException("Invalid Server Address", String.format("Server address %s is invalid", address));
        }
        String host = hostAndPort[0];
        int port;
        try{
            // A non-numeric port such as "abc" is reported as InvalidServerAddressException
            // instead of NumberFormatException.
            port = Integer.parseInt(hostAndPort[1]);
        }catch (Exception e) {
            throw new InvalidServerAddressException("Invalid Server Address", String.format("Server port %s is invalid", hostAndPort[1]));
        }
        // Builds a plaintext channel with the inbound size cap from Constants. It sends a
        // keepalive ping every 5 s, which fails after 5 s without a reply, and retries according
        // to the service config.
        return ManagedChannelBuilder.forAddress(host, port)
                .usePlaintext().maxInboundMessageSize(Constants.GRPC_MSG_SIZE_LIMIT)
                .keepAliveTime(5, TimeUnit.SECONDS)
                .keepAliveTimeout(5, TimeUnit.SECONDS)
                .defaultServiceConfig(getRetryingServiceConfig())
                .enableRetry()
                .build();
    }

    /**
     * Parses retrying_service_config.json from the classpath into a map. This runs once for each
     * channel built, and a missing resource fails with NullPointerException from requireNonNull.
     */
    protected Map<String, ?> getRetryingServiceConfig() {
        final Gson gson = new Gson();
        final String retryingServiceConfigFile = "retrying_service_config.json";
        final JsonReader reader = new JsonReader(new InputStreamReader(
                Objects.requireNonNull(
                        this.getClass().getClassLoader().getResourceAsStream(retryingServiceConfigFile)
                ), StandardCharsets.UTF_8));
        return gson.fromJson(reader, Map.class);
    }

    /**
     * Synchronized so that concurrent leader lookups cannot interleave their writes to the map and
     * the leader fields. The address is cleared first, so a failed lookup leaves it empty.
     */
    private synchronized void updateLeaderConnection(){
        // 1. clear new leader address
        this.newLeaderAddress = "";
        // 2. get new address
        List<String> serverAddresses = new ArrayList<>(this.channels.keySet());
        // The random order spreads leader lookups across the servers instead of always asking the
        // first one.
        Collections.shuffle(serverAddresses);
        for(String server : serverAddresses) {
            ManagedChannel channel = this.channels.get(server);
            // A shut-down channel is rebuilt and stored. If rebuilding throws, the old channel is
            // still tried, and the lookup below moves on to the next server.
            if(channel.isShutdown() || channel.isTerminated()) {
                try{
                    // try again to build channel with address
                    channel = buildChannelFromAddress(server);
                    this.channels.put(server, channel);
                }catch (Exception e) {
                }
            }
            // MetaClient.close does nothing. Any failure goes on to the next server, and the break
            // after the try ends the loop at the first answer.
            try(MetaClient client = new MetaClient(channel)) {
                this.newLeaderAddress = client.getLeaderAddress();
            } catch(Exception e) {
                continue;
            }
            break;
        }
        // Reached when every server failed; the leader channel keeps its previous value.
        if(this.newLeaderAddress.isEmpty()) {
            throw new NoLeaderFoundException("No Leader found!");
        }
        // 3. update new leader connection
        if(channels.containsKey(this.newLeaderAddress)) {
            // The channel is reused when the leader is a known address; otherwise a new one is
            // built and registered, so later sessions and close can see it.
            this.leaderChannel = channels.get(this.newLeaderAddress);
        }else {
            this.leaderChannel = buildChannelFromAddress(this.newLeaderAddress);
            channels.put(this.newLeaderAddress, this.leaderChannel);
        }
    }

    /**
     * Each call repeats the network leader lookup before it returns the channel.
     */
    public ManagedChannel getDDLLeaderChannel() {
        updateLeaderConnection();
        return this.leaderChannel;
    }

    /**
     * Returns the live map, so callers see later additions and the clearing done by close.
     */
    public HashMap<String, ManagedChannel> getAllChannel() { return this.channels; }
    
    /**
     * For {@link Session}, run calvivio query on default graph
     */
    @Override
    public Session session() throws Exception {
        return new SmartSession(this);
    }

    /**
     * For {@link Session}, run calvivio query on given graph
     */
    @Override
    public Session session(String graphName) throws Exception{
        return new SmartSession(this, graphName);
    }

    @Override
    public Session session( SessionConfig sessionConfig ) throws Exception {
        return new SmartSession(this, sessionConfig);
    }

    /**
     * For {@link Session}, run calvivio query on given graph
     */
    @Override
    public Session session(String graphName, SessionConfig sessionConfig) throws Exception{
        return new SmartSession(this, graphName, sessionConfig);
    }

    /**
     * Draws only from the configured addresses, so leader channels added later are never picked.
     * Returns null once close has emptied the map.
     */
    public ManagedChannel getRandomChannel() {
        if(channels.isEmpty()) {
            return null;
        }
        Random random = new Random();
        String randomKey = addresses.get(random.nextInt(addresses.size()));
        return channels.get(randomKey);
    }

    @Override
    public void close()
    {
        // Each channel gets an orderly shutdown and at most 10 ms to terminate. shutdownNow then
        // runs in finally, whether the wait finished, timed out or was interrupted.
        for(ManagedChannel channel: channels.values()) {
            if(!channel.isShutdown()) {
                channel.shutdown();
            }
            try {
                if(!channel.isTerminated()) {
                    channel.awaitTermination(10, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e1){
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            } finally {
                channel.shutdownNow();
            }
        }
        channels.clear();
        // The pool stops accepting tasks; tasks already queued may still run.
        executor.shutdown();
    }
}
