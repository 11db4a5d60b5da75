/*
 * Holds one logged-in session against the cluster's leader channel and turns query strings into
 * result sets that stream rows. Construction builds a GrpcQueryClient on the leader channel and
 * logs in through ChannelList.tryWithChannels, which sets session_id, instance_id and graph_name
 * and, for a graph other than the default, loads the schema arrays with a DESC GRAPH query. If
 * construction fails, the cluster's channels are refreshed and the same steps run once more. Each
 * submit builds a ClientRequest from the session fields, wraps it in a ResultSet backed by a fresh
 * ResultQueue and starts the first fetch, with a reload-and-retry on failure.
 */
package com.calvivio.client;

import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.entity.ClientCache;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.exception.ExceptionHandler;
import com.calvivio.client.util.GraphRecord;
import com.calvivio.client.util.ResultQueue;
import com.calvivio.client.util.ResultSet;

import common.Common;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import query.Query;

@Deprecated
public abstract class Client {
    private static final Logger logger = LoggerFactory.getLogger(Client.class);
    /**
     * Credentials and requested graph name, kept so initClient can log in again after reloadClient
     * replaces the gRPC client.
     */
    private ClientCache clientCache;
    protected Cluster cluster;
    protected GrpcQueryClient grpcQueryClient;
    protected String grpcQueryClientKey;
    /**
     * Set from the login reply; it is sent in every request and in logout.
     */
    protected long session_id;
    /**
     * Graph id from login or setGraph; every request carries it as its graph id.
     */
    protected int instance_id;
    protected String graph_name;
    /**
     * Rows requested per fetch by the submit overloads that take no batch size; changed through
     * setBatchSize.
     */
    protected long default_batch = 100000l;
    protected long number_result_limit = 999999999l;
    public long end1 = System.currentTimeMillis();
    /**
     * Advanced only by submitWithoutRetry.
     */
    private AtomicLong requestCounter = new AtomicLong();
    protected ConcurrentMap<Long, ResultQueue> pending = new ConcurrentHashMap<Long, ResultQueue>();
    /**
     * Filled by update_schemas; the vertex and edge arrays are handed to every ResultSet and
     * scanned by the property lookups.
     */
    protected Common.ArrayMsg graph_schemas;
    protected Common.ArrayMsg vertex_schemas;
    protected Common.ArrayMsg edge_schemas;
    /**
     * A session on this graph name skips the schema pull in initClient.
     */
    private static final String DEFAULT_GRAPH_NAME = "default_graph_0";
    /**
     * Null unless the timeout constructor ran; reloadClient uses it to pick which bestClient
     * overload rebuilds the gRPC client.
     */
    private Long threads_timeout;

    /**
     * Builds the leader client and logs in, and on any exception refreshes the cluster's channels
     * and repeats those steps once, so a second failure propagates to the caller. The session
     * timeout statement goes through submit and therefore runs only after login has set
     * session_id.
     */
    Client(Cluster cluster, String userid, String password, String graphName) {
        try {
            clientCache = new ClientCache(userid, password, graphName);
            this.cluster = cluster;
            this.bestClient();
            ChannelList.tryWithChannels(this.cluster.getChannelList(), this, this::initClient);
        } catch (Exception e) {
            cluster.refreshChannels();
            this.clientCache = new ClientCache(userid, password, graphName);
            this.cluster = cluster;
            this.bestClient();
            ChannelList.tryWithChannels(this.cluster.getChannelList(), this, this::initClient);
        }
        submit(String.format("set session request_timeout=%d", ClientConfig.threads_timeout));
    }
    /**
     * Same sequence as the other constructor, except that the gRPC client is built with the given
     * timeout, which is also stored for reloadClient.
     */
    Client(Cluster cluster, String userid, String password, String graphName, Long threads_timeout) {
        this.threads_timeout = threads_timeout;
        try {
            clientCache = new ClientCache(userid, password, graphName);
            this.cluster = cluster;
            this.bestClient(null, threads_timeout);
            ChannelList.tryWithChannels(this.cluster.getChannelList(), this, this::initClient);
        } catch (Exception e) {
            cluster.refreshChannels();
            this.clientCache = new ClientCache(userid, password, graphName);
            this.cluster = cluster;
            this.bestClient(null, threads_timeout);
            ChannelList.tryWithChannels(this.cluster.getChannelList(), this, this::initClient);
        }
        submit("set session request_timeout=7200000000");
    }
    public void reloadClient() {
        // 重新获取最优服务器，并初始化客户端
        if (threads_timeout == null) this.bestClient(); else this.bestClient(null, threads_timeout);
        // Runs after the new gRPC client is in place, so the new login and session id come from
        // that client.
        this.initClient();
    }
    /**
     * Returns true so it can serve as the supplier for ChannelList.tryWithChannels; no path
     * returns false, so failures leave as exceptions.
     */
    private boolean initClient() {
        Session session = login(clientCache.getUsername(), clientCache.getPassword(), clientCache.getGraphName());
        this.session_id = session.getSessionId();
        this.instance_id = session.getInstanceId();
        this.graph_name = session.getGraphName();
        if (!this.graph_name.equals(DEFAULT_GRAPH_NAME)) update_schemas(this.graph_name);
        return true;
    }
    public void update_schemas(String graph_name) {
        // 拉取schema信息
        String msg = "DESC GRAPH "+graph_name+" ALL";
        // Goes through submitWithoutRetry, so this query is not wrapped in the ChannelList retry
        // that submit adds.
        ResultSet res = this.submitWithoutRetry(msg);
        List<GraphRecord> schemas = res.all();
        assert (schemas.size() == 1);
        this.graph_schemas = schemas.get(0).getValueList().get(0).getValueArray();
        this.vertex_schemas = schemas.get(0).getValueList().get(1).getValueArray();
        this.edge_schemas = schemas.get(0).getValueList().get(2).getValueArray();
    }

    @Deprecated
    private Session login(String userid, String password, int graphID) {
        // A one-element array lets the gRPC callback hand back the session from another thread.
        Session[] session = new Session[1];
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<Throwable>();
        logger.debug("try to send login request.");
        grpcQueryClient.login(userid, password, graphID, session, finishLatch, exceptions);
        try {
            // Waits at most ClientConfig.threads_timeout seconds for the callback to count down
            // the latch.
            if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("login cannot finish within 1 minutes");
                throw new ClientGrpcException("login cannot finish within 1 minutes");
            }
            ExceptionHandler.handleExceptions(exceptions, "Client", "login");
        } catch (InterruptedException ie) {
            logger.error("login was interrupted.");
            throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
        }
        return session[0];
    }

    private Session login(String userid, String password, String graph_name) {
        Session[] session = new Session[1];
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<Throwable>();
        logger.debug("try to send login request.");
        grpcQueryClient.login(userid, password, graph_name, session, finishLatch, exceptions);
        try {
            if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("login cannot finish within 1 minutes");
                throw new ClientGrpcException("login cannot finish within 1 minutes");
            }
            ExceptionHandler.handleExceptions(exceptions, "Client", "login");
            // If handleExceptions returns while errors are still queued, the channels are rebuilt
            // before the session is returned.
            if (exceptions.size() > 0) {
                logger.warn("login failed, begin to refresh cluster all channels");
                cluster.refreshChannels();
            }
        } catch (InterruptedException ie) {
            logger.error("login was interrupted.");
            throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
        }
        return session[0];
    }

    /**
     * Uses whatever leader the cluster reports at this moment and records the key returned by
     * getGrpcQueryClientKey.
     */
    private void bestClient() {
        this.grpcQueryClientKey = "leader";
        this.grpcQueryClient = new GrpcQueryClient(this.cluster.getLeaderChannel());
    }

    /**
     * Same leader choice as bestClient(), but the gRPC client is built with the given timeout;
     * grpcQueryClientKey is not set on this path.
     */
    private void bestClient(String excludedKey, Long threads_timeout) {
        this.grpcQueryClient = new GrpcQueryClient(this.cluster.getLeaderChannel(), threads_timeout);
    }

    public void setBatchSize(long batchSize) {
        this.default_batch = batchSize;
    }

    public abstract CompletableFuture<Void> closeAsync();

    public void setGraph(String graph_name) {
        // returns bool success, int graph_id
        boolean[] success = new boolean[1];
        // Filled by the callback with the server's graph id for the new graph.
        int[] graph_ids = new int[1];
        CountDownLatch finishLatch = new CountDownLatch(1);
        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<Throwable>();
        logger.debug("try to send setGraph request.");
        grpcQueryClient.setGraph(this.session_id, graph_name, success, graph_ids, finishLatch, exceptions);
        try {
            if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("setGraph cannot finish within 1 minutes");
                throw new ClientGrpcException("setGraph cannot finish within 1 minutes");
            }
            ExceptionHandler.handleExceptions(exceptions, "Client", "setGraph");
        } catch (InterruptedException ie) {
            logger.error("setGraph was interrupted.");
            throw new ClientGrpcException("Grpc task was interrupted and cannot finish within 1 minutes.");
        }
        // The session fields and schemas change only when the server reports success; a refusal
        // leaves the previous graph in place and raises no error.
        if (success[0]) {
            this.graph_name = graph_name;
            this.instance_id = graph_ids[0];
            this.update_schemas(this.graph_name);
        }
    }

    /**
     * Collects the property names of each vertex schema whose type name matches, whether the
     * schema sits in a nested array value or directly in the list. A type that matches twice adds
     * its names twice, and an unknown type gives an empty list. vertex_schemas must already have
     * been loaded by update_schemas.
     */
    public List<String> get_vertex_property_schema_by_type(String vertex_type) {
        List<String> res = new ArrayList<String>();
        for (Common.ValueMsg valueMsg : this.vertex_schemas.getValueList()) {
            if (valueMsg.hasValueArray()) {
                Common.ArrayMsg arrayMsg = valueMsg.getValueArray();
                for (Common.ValueMsg msg : arrayMsg.getValueList()) {
                    if (msg.getValueVertexSchema().getVertexTypeName().equals(vertex_type)) {
                        for (Common.PropertyMsg propertyMsg : msg.getValueVertexSchema().getPropertiesList()) {
                            res.add(propertyMsg.getPropertyName());
                        }
                    }
                }
            } else {
                if (valueMsg.getValueVertexSchema().getVertexTypeName().equals(vertex_type)) {
                    for (Common.PropertyMsg propertyMsg : valueMsg.getValueVertexSchema().getPropertiesList()) {
                        res.add(propertyMsg.getPropertyName());
                    }
                }
            }
        }
        return res;
    }

    /**
     * Edge counterpart of the vertex lookup, reading edge_schemas with the same handling of nested
     * and direct entries.
     */
    public List<String> get_edge_property_schema_by_type(String edge_type) {
        List<String> res = new ArrayList<String>();
        for (Common.ValueMsg valueMsg : this.edge_schemas.getValueList()) {
            if (valueMsg.hasValueArray()) {
                Common.ArrayMsg arrayMsg = valueMsg.getValueArray();
                for (Common.ValueMsg msg : arrayMsg.getValueList()) {
                    if (msg.getValueEdgeSchema().getEdgeTypeName().equals(edge_type)) {
                        for (Common.PropertyMsg propertyMsg : msg.getValueEdgeSchema().getPropertiesList()) {
                            res.add(propertyMsg.getPropertyName());
                        }
                    }
                }
            } else {
                if (valueMsg.getValueEdgeSchema().getEdgeTypeName().equals(edge_type)) {
                    for (Common.PropertyMsg propertyMsg : valueMsg.getValueEdgeSchema().getPropertiesList()) {
                        res.add(propertyMsg.getPropertyName());
                    }
                }
            }
        }
        return res;
    }

    public long getGraph_id() { return instance_id; }

    /**
     * Bypasses ChannelList.tryWithChannels but keeps the single reload-and-retry in submitAsync;
     * the counter value goes into the session-id argument, while the request itself takes the
     * session_id field.
     */
    public ResultSet submitWithoutRetry(String query) {
        Long id = requestCounter.addAndGet(1);
        return submitAsync(query, instance_id, id, default_batch);
    }

    /**
     * Wraps the submission in ChannelList.tryWithChannels over the cluster's channel list, on top
     * of the reload-and-retry inside submitAsync.
     */
    public ResultSet submit(String query) {
        return ChannelList.tryWithChannels(this.cluster.getChannelList(), this, () ->
                submitAsync(query, instance_id, session_id, default_batch));
    }

    public ResultSet submit(byte[] queryData, Charset charset) {
        // Decodes the whole array with the caller's charset, then follows the same path as
        // submit(String).
        String query = new String(queryData, 0, queryData.length, charset);
        return ChannelList.tryWithChannels(this.cluster.getChannelList(), this, () ->
                submitAsync(query, instance_id, session_id, default_batch));
    }

    /**
     * The batch size applies to this request only; default_batch stays as it was.
     */
    public ResultSet submit(String query, long batchSize) {
        return ChannelList.tryWithChannels(this.cluster.getChannelList(), this, () ->
                submitAsync(query, instance_id, session_id, batchSize));
    }

    /**
     * Any throwable from the first attempt causes reloadClient, which means a new leader client
     * and a new login, and then one more attempt whose failure propagates.
     */
    private ResultSet submitAsync(String query, int instance_id, Long sessionId, long batchsize) {
        try {
            return this.submitAsyncWithoutRetry(query, instance_id, sessionId, batchsize, number_result_limit);
        } catch (Throwable ignored) {
            reloadClient();
            return this.submitAsyncWithoutRetry(query, instance_id, sessionId, batchsize, number_result_limit);
        }
    }

    private ResultSet submitAsyncWithoutRetry(String query, int instance_id, Long sessionId, long batchsize, long result_limit) {
        // The request takes the current session_id field, an empty variable map and batchsize as
        // the number of results per fetch.
        Query.ClientRequest.Builder requestBuilder = Query.ClientRequest.newBuilder()
                .setGraphId(instance_id)
                .setQuery(query)
                .putAllVars(new HashMap<>())
                .setSessionId(session_id)
                .setNumberResult(batchsize);
        Query.ClientRequest request = requestBuilder.build();
        // Each request gets its own queue and completion future, so result sets do not share
        // buffers.
        ResultQueue resultQueue = new ResultQueue(new LinkedBlockingQueue<>(), new CompletableFuture<>());
        ResultSet resultSet = new ResultSet(grpcQueryClient, request, resultQueue,
                cluster.executor(), resultQueue.getReadComplete(), request, vertex_schemas, edge_schemas);
        return submitAsyncDetail(request, resultSet, result_limit);
    }

    /**
     * A second reload-and-retry layer, this one around starting the fetch.
     */
    private ResultSet submitAsyncDetail(Query.ClientRequest req, ResultSet resultSet, long result_limit) {
        try {
            return this.submitAsyncDetailWithoutRetry(req, resultSet, result_limit);
        } catch (Throwable ignored) {
            reloadClient();
            return this.submitAsyncDetailWithoutRetry(req, resultSet, result_limit);
        }
    }

    /**
     * Returns as soon as the first fetch is started; reading the rows is left to the ResultSet.
     */
    private ResultSet submitAsyncDetailWithoutRetry(Query.ClientRequest req, ResultSet resultSet, long result_limit) {
        logger.debug("Time Statistic: " + req.getSessionId() + " start submit " + System.currentTimeMillis());
        resultSet.startFirstFetch();
        return resultSet;
    }

    public void close() {
        // Waits for the subclass close future before logging out, so logout still uses this
        // client's gRPC client and session id.
        closeAsync().join();
        logoutAsync();
    }

    /**
     * Waits up to ClientConfig.threads_timeout seconds; a timeout or interrupt is only logged and
     * not thrown.
     */
    public void logoutAsync() {
        CountDownLatch finishLatch = new CountDownLatch(1);
        grpcQueryClient.logout(this.session_id, finishLatch);
        try {
            if (!finishLatch.await(ClientConfig.threads_timeout, TimeUnit.SECONDS)) {
                logger.warn("query cannot finish within 1 minutes");
            }
        } catch (InterruptedException ie) {
            logger.error("query was interrupted.");
        }
    }

    public Cluster getCluster() {
        return this.cluster;
    }

    /**
     * Concrete client whose close future is created once and returned again by every later
     * closeAsync call.
     */
    public static class ClusteredClient extends Client {
        private final AtomicReference<CompletableFuture<Void>> closing = new AtomicReference<CompletableFuture<Void>>(null);

        @Deprecated
        ClusteredClient(Cluster cluster, String userid, String password, int instance_id) {
            // The instance id is not passed on; this logs in with a null graph name.
            super(cluster, userid, password, (String) null);
        }

        ClusteredClient(Cluster cluster, String userid, String password, String graph_name) {
            super(cluster, userid, password, graph_name);
        }

        ClusteredClient(Cluster cluster, String userid, String password, String graph_name, Long threads_timeout) {
            super(cluster, userid, password, graph_name, threads_timeout);
        }

        @Override
        public synchronized CompletableFuture<Void> closeAsync() {
            if (closing.get() != null) {
                return closing.get();
            }
            CompletableFuture<Void> allPoolsClosedFuture = CompletableFuture.supplyAsync(() -> null);
            this.closing.set(allPoolsClosedFuture);
            return closing.get();
        }
    }
    public GrpcQueryClient getGrpcQueryClient() { return this.grpcQueryClient; }

    public String getGrpcQueryClientKey() {
        return this.grpcQueryClientKey;
    }
}
