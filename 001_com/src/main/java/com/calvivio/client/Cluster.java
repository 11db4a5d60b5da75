/*
 * Owns the gRPC channels to the configured contact points, a shared scheduled executor and an
 * optional Kafka producer, and creates clients bound to itself. The Builder collects addresses and
 * the executor. The constructor opens a plaintext channel for each distinct address, loads them
 * into a ChannelList that chooses the leader, and builds the producer when a kafka.properties file
 * in the working directory turns Kafka on. Clients read the leader channel and executor from here
 * and call refreshChannels to rebuild the channel set after failures.
 */
package com.calvivio.client;

import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.exception.ExceptionHandler;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Cluster {
    private static final Logger logger = LoggerFactory.getLogger(Cluster.class);
    private Builder builder;
    /**
     * Created only when Kafka is turned on; otherwise it stays null, and the useKakfa checks keep
     * it from being used.
     */
    private Producer<String,String> producer=null;
    private List<String> contactPoints;
    /**
     * allChannels fills its own local map for the ChannelList and leaves this one untouched.
     */
    private ConcurrentHashMap<String, ManagedChannel> channels = new ConcurrentHashMap<String, ManagedChannel>();
    private ChannelList channelList = new ChannelList();
    private ManagedChannel leaderChannel = null;
    private ConcurrentMap<ManagedChannel, UUID> workload = new ConcurrentHashMap<ManagedChannel, UUID>();
    protected int default_graphID = 99999;
    private boolean useKakfa=false;
    private String kafkaTopic="";
    /**
     * Separator passed to KafkaRecordMessageFactory.parse; it is replaced only by a non-empty
     * calvivio_edge_separator.
     */
    private String edgeSeparator="_";
    private Cluster(final Cluster.Builder builder) {
        this.builder = builder;
        this.contactPoints = builder.getContactPoints();
        // Channels are opened before the Kafka settings are read, so a missing or unreadable
        // properties file leaves the cluster working without Kafka; an IOException is printed and
        // ignored.
        this.allChannels();
        if(Files.exists(Paths.get("./kafka.properties"))){
            try {
                Properties props = loadConfig("kafka.properties");
                // Only the exact string true turns Kafka on; the same properties, including the
                // calvivio_ keys, are handed to KafkaProducer.
                if("true".equals(props.getProperty("calvivio_use_kafka"))){
                    useKakfa=true;
                    // calvivio_kafka_topic must be present once Kafka is on, because toString is
                    // called on the lookup result.
                    kafkaTopic=props.get("calvivio_kafka_topic").toString();
                    String separator=props.getProperty("calvivio_edge_separator", "");
                    if(!separator.isEmpty())
                        edgeSeparator=separator;
                    producer =new KafkaProducer<String, String>(props);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Does nothing unless Kafka is on. The key joins the current milliseconds and the graph name,
     * so graph g at 1700 ms gives 1700_g. Queries that parse to an empty string are not sent, and
     * send failures are only printed in the callback.
     */
    public void sendQueryRequestToKafka(String graphName,String query) {
        if(useKakfa) {
            String key = String.format("%d_%s", System.currentTimeMillis(), graphName);
            String value = KafkaRecordMessageFactory.parse(query,edgeSeparator);
            if(!value.isEmpty()){
                producer.send(new ProducerRecord<String, String>(kafkaTopic, key, value), (event, ex) -> {
                    if (ex != null) {
                        ex.printStackTrace();
                    }
                });
            }
        }
    }
    /**
     * Checks for the file first, so a missing file produces an IOException that names it; the
     * stream is closed by try-with-resources.
     */
    public static Properties loadConfig(String configFile) throws IOException {
        if (!Files.exists(Paths.get(configFile))) {
            throw new IOException(configFile + " not found.");
        }
        final Properties cfg = new Properties();

        try (InputStream inputStream = new FileInputStream(configFile)) {
            cfg.load(inputStream);
        }

        return cfg;
    }
    public static Builder build() { return new Builder(); }

    /**
     * Opens a plaintext channel for each distinct contact point, accepting inbound messages up to
     * Integer.MAX_VALUE bytes. A repeated address is skipped, and an address whose builder throws
     * is printed and left out. The new map replaces the ChannelList contents, and the leader is
     * read again from it.
     */
    public void allChannels() {
        ConcurrentHashMap<String, ManagedChannel> channels = new ConcurrentHashMap<String, ManagedChannel>();
        this.contactPoints.forEach(address->{
            if (!channels.containsKey(address)) {
                try {
                    ManagedChannel channel = ManagedChannelBuilder.forTarget(address).maxInboundMessageSize(Integer.MAX_VALUE).usePlaintext().build();
                    channels.put(address, channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.channelList.init(channels);
        this.leaderChannel = this.channelList.getLeaderChannel();
    }
    /**
     * Synchronized so that clients failing at the same time rebuild the channel list one after
     * another.
     */
    public synchronized void refreshChannels() {
        this.allChannels();
    }
    /**
     * Each channel gets a graceful shutdown, then a 10 ms wait, then shutdownNow in finally, so it
     * is forced down even if the wait is interrupted; an interrupt is set again on the thread.
     */
    public void shutdownChannels() {
        for(ManagedChannel channel: this.channelList) {
            channel.shutdown();
            try {
                channel.awaitTermination(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                channel.shutdownNow();
            }
        }
    }

    public String getPath() {
        return this.builder.path;
    }

    /**
     * Shared by every ResultSet the clients create; it is shut down when the builder closes.
     */
    public ScheduledExecutorService executor() {
        return this.builder.executor;
    }

    /**
     * The cast is unchecked and the object is always a ClusteredClient, so T must be Client or
     * ClusteredClient at the call site.
     */
    public <T extends Client> T connect(String userid, String password, String graph_name) {
        Client client = new Client.ClusteredClient(this, userid, password, graph_name);
        return (T) client;
    }

    /**
     * Passes a null graph name through to login.
     */
    public <T extends Client> T connect(String userid, String password) {
        Client client = new Client.ClusteredClient(this, userid, password, (String) null);
        return (T) client;
    }

    public <T extends Client> T connect(String userid, String password, String graph_name, Long threads_timeout) {
        Client client = new Client.ClusteredClient(this, userid, password, graph_name, threads_timeout);
        return (T) client;
    }

    public <T extends Client> T connect(String userid, String password, Long threads_timeout) {
        Client client = new Client.ClusteredClient(this, userid, password, (String) null, threads_timeout);
        return (T) client;
    }

    public boolean isClosing() {
        return this.builder.isClosing();
    }

    /**
     * Closes the producer, then the channels, then waits for the builder to shut down its
     * executor; an error while closing the producer is printed and does not stop the remaining
     * steps.
     */
    public void close() {
        if(useKakfa){
            try {
                if(producer!=null)
                    producer.close();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        shutdownChannels();
        closeAsync().join();
    }

    public CompletableFuture<Void> closeAsync() {
        // Repeated calls share the builder's single close future.
        return this.builder.close().thenRun(() -> logger.info("Closed Cluster for hosts [{}]", this));
    }

    public ChannelList getChannelList() {
        return this.channelList;
    }

    public List<String> getContactPoints() {
        return this.contactPoints;
    }

    /**
     * Reads the leader from the ChannelList on every call, so the next client built sees the
     * result of any refresh.
     */
    public ManagedChannel getLeaderChannel() {
        this.leaderChannel = this.channelList.getLeaderChannel();
        return this.leaderChannel;
    }

    public ConcurrentHashMap<String, ManagedChannel> getChannels() {
        return channels;
    }

    public ConcurrentMap<ManagedChannel, UUID> getWorkload() {
        return workload;
    }

    /**
     * Each builder owns a scheduled pool sized at twice the available processors, with threads
     * named calvivio-driver-worker-N, that removes cancelled tasks from its queue.
     */
    public static final class Builder {

        private List<String> metaAddressList = new ArrayList();
        private String path = "/calvivio";
        private final ScheduledThreadPoolExecutor executor;
        private final AtomicReference<CompletableFuture<Void>> closeFuture;

        private Builder() {
            this.closeFuture = new AtomicReference();
            this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2, (new BasicThreadFactory.Builder()).namingPattern("calvivio-driver-worker-%d").build());
            this.executor.setRemoveOnCancelPolicy(true);
        }

        /**
         * Returns the builder unchanged; the pool size is not used.
         */
        public Cluster.Builder maxConnectionPoolSize(Integer poolSize) {
            return this;
        }

        /**
         * Addresses keep their insertion order and any duplicates; duplicates are dropped later,
         * when the channels are opened.
         */
        public Cluster.Builder addContactPoint(String address) {
            this.metaAddressList.add(address);
            return this;
        }

        List<String> getContactPoints() {
            return this.metaAddressList;
        }

        /**
         * The user name and password are not used to build the cluster; credentials are sent
         * later, when a client logs in.
         */
        public Cluster create(String userName, String password) {
            return new Cluster(this);
        }

        public Cluster createUsingProvidedAddress(String userName, String password) {
            logger.info("Currently use meta address as compute address: {}", this.metaAddressList);
            return new Cluster(this);
        }

        /**
         * Expects host:port and opens its own plaintext channel. It sends a meta login and returns
         * the list the callback fills, throwing ClientGrpcException on a timeout or interrupt.
         */
        private List<String> loginMeta(String address, String userid, String password) {
            String[] parts  = address.split(":");
            String ipAddress = parts[0];
            Integer port = Integer.parseInt(parts[1]);
            ManagedChannel channel = ManagedChannelBuilder.forAddress(ipAddress, port).usePlaintext().build();
            GrpcQueryClient client = new GrpcQueryClient(channel);
            CountDownLatch finishLatch = new CountDownLatch(1);
            ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<Throwable>();
            logger.debug("try to send login request.");
            List<String> result = new ArrayList<String>();
            client.loginMeta(port, userid, password,result, finishLatch, exceptions);
            try {
                if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                    logger.warn("login cannot finish within 1 minutes");
                    throw new ClientGrpcException("login cannot finish within 1 minutes");
                }
                ExceptionHandler.handleExceptions(exceptions, "Client", "login");
            } catch (InterruptedException ie) {
                logger.error("login was interrupted.");
                throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
            }
            return result;
        }

        /**
         * The first call stores the future, queues its completion on the executor and then shuts
         * the executor down; shutdown still runs tasks already queued, so the completion happens.
         * Later calls return the same future.
         */
        synchronized CompletableFuture<Void> close() {
            if (this.closeFuture.get() != null) {
                return this.closeFuture.get();
            } else {
                final CompletableFuture<Void> closeIt = new CompletableFuture();
                this.closeFuture.set(closeIt);
                this.executor.submit(() -> closeIt.complete(null));
                this.executor.shutdown();
                return closeIt;
            }
        }

        boolean isClosing() {
            return this.closeFuture.get() != null;
        }
    }
}
