/*
 * Keeps a cluster's gRPC channels keyed by address and offers three ways to use them.
 * getRandomChannel picks a random channel and can skip a given key; tryWithChannels wraps one
 * operation and responds to a failure by refreshing the cluster's channels; getLeaderChannel asks
 * each channel in turn for the cluster leader. put, init and getRandomChannel lock on the
 * instance, while iterator, isEmpty, size and getLeaderChannel use the map without that lock.
 */
package com.calvivio.client;

import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.util.ClientSettings;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelList implements Iterable<ManagedChannel> {
    /**
     * A put with an existing key replaces that key's earlier channel.
     */
    private final Map<String, ManagedChannel> channels;
    private static final Logger logger = LoggerFactory.getLogger(ChannelList.class);

    public ChannelList() {
        this.channels = new HashMap<>();
    }

    public synchronized void put(String key, ManagedChannel channel) {
        channels.put(key, channel);
    }

    /**
     * Works on a copy of the keys, so removing excludedKey leaves the map unchanged. Without
     * exclusion, an empty map makes nextInt(0) throw IllegalArgumentException. With exclusion,
     * keys {A, B} and excludedKey A return B, while {A} alone falls back to A; an empty map
     * returns excludedKey with a null channel.
     */
    public synchronized ChannelPair getRandomChannel(boolean excludeSameKey, String excludedKey) {
        List<String> keys = new ArrayList<>(channels.keySet());
        Random random = new Random();
        if (!excludeSameKey) {
            String randomKey = keys.get(random.nextInt(keys.size()));
            return new ChannelPair(randomKey, channels.get(randomKey));
        } else {
            keys.remove(excludedKey);
            if (keys.isEmpty()) {
                logger.info("***************** No channels available. *****************");
                // If no channels available, return the same key channel pair
                return new ChannelPair(excludedKey, channels.get(excludedKey));
            } else {
                String randomKey = keys.get(random.nextInt(keys.size()));
                logger.info("***************** Stop using: {}. Start to use this: {} *****************", excludedKey, randomKey);
                return new ChannelPair(randomKey, channels.get(randomKey));
            }
        }
    }

    public void init(ConcurrentMap<String, ManagedChannel> concurrentChannels) {
        // Initialize with existing channels
        synchronized (this) {
            // putAll adds entries and overwrites matching keys without clearing existing ones.
            channels.putAll(concurrentChannels);
        }
    }

    @Override
    public Iterator<ManagedChannel> iterator() {
        // The iterator walks the live values of the map, so it must not be used while another
        // thread calls put or init.
        return channels.values().iterator();
    }

    public boolean isEmpty() {
        return channels.isEmpty();
    }

    public int size() {
        return channels.size();
    }

    public static class ChannelPair {
        private final String key;
        private final ManagedChannel channel;

        ChannelPair(String key, ManagedChannel channel) {
            this.key = key;
            this.channel = channel;
        }

        public String getKey() {
            return key;
        }

        public ManagedChannel getChannel() {
            return channel;
        }
    }

    /**
     * Runs action once and returns its value if it succeeds. A ClientGrpcException is rethrown
     * unchanged unless its message contains one of the configured retry substrings. A matching
     * exception, or any other exception, is logged; the cluster's channels are then refreshed (a
     * refresh failure is only logged), the thread sleeps for the retry interval, and
     * OrderedChannelsException is thrown with the address list.
     */
    public static <T> T tryWithChannels(ChannelList channelList, Client client, Supplier<T> action) throws OrderedChannelsException {
        int randomAttempts = ClientSettings.getInstance().getRetryMaxTimes();
        int failedAttempts = 0;

        // The message lists the channel keys as they stand before action runs.
        String ERR_MSG = "All channels have been tried and operation failed. Please check your computing node list: " + Arrays.toString(channelList.channels.keySet().toArray()) + " and try again.";
        int retryIntervalSleepMs = ClientSettings.getInstance().getRetryIntervalSleepMs();
        try {
            return action.get();
        } catch (ClientGrpcException clientGrpcException){
            if(containsAny(ClientSettings.getInstance().getNeedRetryErrorMsg(),clientGrpcException.getMessage())){
                logger.info("Need retry, ClientGrpcException: {}, retryIntervalSleepMs: {}", clientGrpcException.getMessage(), retryIntervalSleepMs);
            }else{
                throw clientGrpcException;
            }
        } catch (Exception connectionFailedException) {
            logger.info("Connection failed with error: {}, now change it and start retrying... retryIntervalSleepMs: {}", connectionFailedException.getMessage(), retryIntervalSleepMs);
        }

        try {
            client.getCluster().refreshChannels();
        } catch (Exception e) {
            logger.info("Need retry, Reload client failed with error: {}, retryIntervalSleepMs: {}", e.getMessage(), retryIntervalSleepMs);
        }
        failedAttempts++;

        try {
            TimeUnit.MILLISECONDS.sleep(retryIntervalSleepMs);
        } catch (InterruptedException e) {
            logger.error("InterruptedException: {}", e.getMessage());
        }
        if (failedAttempts == randomAttempts) {
            throw new OrderedChannelsException(ERR_MSG);
        }
        throw new OrderedChannelsException(ERR_MSG);
    }

    /**
     * Uses substring matching: an entry "Code: 4001" matches the message "UNAVAILABLE Code: 4001
     * ...". A null or empty list, or a null or empty s, gives false.
     */
    private static boolean containsAny(List<String> list, String s) {
        if (list == null || list.isEmpty() || StringUtils.isEmpty(s)) {
            return false;
        }

        for (String str : list) {
            if (s.contains(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks each channel in turn for the leader, waiting up to ClientConfig.threads_timeout seconds
     * per channel, and stops at the first call that adds an address. If that address is already a
     * key, its channel is reused; otherwise a plaintext channel with 5-second keepalive and
     * unlimited inbound size is built and stored. If no channel yields an address, the method
     * throws RuntimeException.
     */
    public ManagedChannel getLeaderChannel() {
        ManagedChannel leaderChannel = null;
        List<String> leaderAddress = new ArrayList<>();
        for (String key : channels.keySet()) {
            ManagedChannel channel = channels.get(key);
            GrpcQueryClient leaderFinderClient = new GrpcQueryClient(channel);
            CountDownLatch finishLatch = new CountDownLatch(1);
            ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
            leaderFinderClient.getClusterLeader(leaderAddress, finishLatch, exceptions);
            try {
                // A timeout only logs a warning, and the next channel is tried if no address
                // arrived.
                if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                    logger.warn(String.format(
                            "getClusterLeader cannot finish within %s seconds",
                            ClientConfig.threads_timeout / 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!leaderAddress.isEmpty()) {
                break;
            }
        }
        if (!leaderAddress.isEmpty()) {
            if (channels.containsKey(leaderAddress.get(0))) {
                leaderChannel = channels.get(leaderAddress.get(0));
            } else {
                leaderChannel = ManagedChannelBuilder.forTarget(leaderAddress.get(0))
                        .keepAliveTime(5, TimeUnit.SECONDS)
                        .keepAliveTimeout(5, TimeUnit.SECONDS)
                        .maxInboundMessageSize(Integer.MAX_VALUE)
                        .usePlaintext()
                        .build();
                // Storing the new channel under the leader address lets later calls reuse it.
                channels.put(leaderAddress.get(0), leaderChannel);
            }
        } else {
            throw new RuntimeException("No leader found");
        }
        return leaderChannel;
    }


    /**
     * Unchecked exception that tryWithChannels throws after a failed operation has been handled.
     */
    static class OrderedChannelsException extends RuntimeException {
        public OrderedChannelsException(String message) {
            super(message);
        }
    }

    /**
     * Pairs a numeric code with a message fragment. contains returns true when the message
     * includes any fragment; for example, "Network closed by peer" matches GRPC_NETWORK_ERROR. A
     * null message throws NullPointerException.
     */
    enum NeedRetryErrorCode {
        GRPC_TRANSPORT_ERROR(4001, "Code: 4001"),
        GRPC_NETWORK_ERROR(1, "Network closed");

        private final int code;
        private final String message;

        NeedRetryErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        static boolean contains(String message) {
            for (NeedRetryErrorCode value : values()) {
                if (message.contains(value.message)) {
                    return true;
                }
            }
            return false;
        }
    }
}
