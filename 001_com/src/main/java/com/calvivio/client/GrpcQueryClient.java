/*
 * Wraps the asynchronous gRPC query service stub. Each call sends one request and returns its
 * outcome through holders the caller owns: one-element arrays, lists, a ResultSet and a
 * ConcurrentLinkedQueue of Throwables. Every method except closeQuery counts down the caller's
 * CountDownLatch from each of its callbacks. The caller must therefore build the latch, make the
 * call and wait on it before reading the holders or the queue. Failures the server reports inside
 * a normal response become exceptions in the queue rather than being thrown. Every request goes
 * through stub(), which applies the timeout in milliseconds to that single call.
 */
package com.calvivio.client;

import com.calvivio.client.config.ClientConfig;
import com.calvivio.client.dataset.DataSet;
import com.calvivio.client.exception.ClientGrpcException;
import com.calvivio.client.util.ResultSet;
import com.welrezo.calvivio.driver.exception.CalvivioException;

import io.grpc.Channel;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import query.Query;
import query.QueryServiceGrpc;

public class GrpcQueryClient {
    private static final Logger logger = LoggerFactory.getLogger(GrpcQueryClient.class);
    /**
     * updateChannel replaces this stub, and stub() reads it afresh on each call, so later calls go
     * over the new channel.
     */
    protected QueryServiceGrpc.QueryServiceStub asyncStub;
    /**
     * Read by stub() as milliseconds.
     */
    private long timeout;

    public GrpcQueryClient(Channel channel){
        this(channel, ClientConfig.threads_timeout);
    }

    public GrpcQueryClient(Channel channel, Long threads_timeout){
        this.asyncStub = QueryServiceGrpc.newStub(channel);
        // The Long argument is unboxed into this field, so it must not be null.
        this.timeout = threads_timeout;
    }

    public void updateChannel(Channel channel){
        this.asyncStub = QueryServiceGrpc.newStub(channel);
        // The timeout goes back to the ClientConfig value, so a timeout given to the two-argument
        // constructor does not survive a channel change.
        this.timeout = ClientConfig.threads_timeout;
    }

    // The deadline counts from each call, not from the construction of the stub.
    private QueryServiceGrpc.QueryServiceStub stub() {
        // withDeadlineAfter returns a new stub, so asyncStub itself never carries a deadline and
        // each call gets a fresh one.
        return asyncStub.withDeadlineAfter(timeout, TimeUnit.MILLISECONDS);
    }

    @Deprecated
    public void login(String userid, String password, int graphID, Session[] session, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions){
        Query.LoginRequest loginRequest;
        // With graphID 99999 the request carries only the credentials; any other value also sets
        // the graph id and the query-node flag.
        if (graphID == 99999) {
            loginRequest = Query.LoginRequest.newBuilder()
                    .setUserid(userid)
                    .setPassword(password)
                    .build();
        } else {
            loginRequest = Query.LoginRequest.newBuilder()
                    .setUserid(userid)
                    .setPassword(password)
                    .setGraphId(graphID)
                    .setQueryNode(true)
                    .build();
        }
        stub().login(loginRequest, new StreamObserver<Query.LoginResponse>() {
            @Override
            public void onNext(Query.LoginResponse loginResponse) {
                logger.debug("login check: " + loginResponse.getSuccess());
                boolean sucess = loginResponse.getSuccess();
                if (sucess) {
                    // session[0] is written only on success and from the gRPC callback thread, so
                    // the caller may read it only after the latch is released.
                    session[0] = new Session(loginResponse.getSessionId(), loginResponse.getGraphId(), loginResponse.getGraphName());
                } else {
                    // A failed response that still carries a session id is reported as an invalid
                    // graph; one without a session id is reported as failed authentication.
                    if (!loginResponse.hasSessionId()) {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Authentication failed!");
                        exceptions.add(exception);
                    } else {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Graph is invalid.");
                        exceptions.add(exception);
                    }
                }
                // The latch is released on failure as well as success, so the waiting caller must
                // check the exception queue before using session[0].
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Status status = Status.fromThrowable(throwable);
                logger.error("login error: " + status.getDescription());
                // The raw throwable is queued; its status description is only logged.
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                logger.debug("Finished login.");
                // With a latch of one, onNext has already reached zero and this extra countDown
                // has no effect; a latch of two would wait for both callbacks.
                finishLatch.countDown();
            }
        });
    }

    public void login(String userid, String password, String graphName, Session[] session, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions){
        Query.LoginRequest loginRequest;

        // Both null and "" count as empty here, so no graph name is put in the request.
        if (StringUtils.isEmpty(graphName)) {
            loginRequest = Query.LoginRequest.newBuilder()
                    .setUserid(userid)
                    .setPassword(password)
                    .build();
        } else {
            loginRequest = Query.LoginRequest.newBuilder()
                    .setUserid(userid)
                    .setPassword(password)
                    .setGraphName(graphName)
                    .build();
        }

        stub().login(loginRequest, new StreamObserver<Query.LoginResponse>() {
            @Override
            public void onNext(Query.LoginResponse loginResponse) {
                logger.debug("login check: " + loginResponse.getSuccess());
                boolean sucess = loginResponse.getSuccess();
                if (sucess) {
                    session[0] = new Session(loginResponse.getSessionId(), loginResponse.getGraphId(), loginResponse.getGraphName());
                } else {
                    if (!loginResponse.hasSessionId()) {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Authentication failed!");
                        exceptions.add(exception);
                    } else {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Graph is invalid.");
                        exceptions.add(exception);
                    }
                }
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Status status = Status.fromThrowable(throwable);
                logger.info("login error: {}", status.getDescription());
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                logger.debug("Finished login.");
                finishLatch.countDown();
            }
        });
    }

    /**
     * Every callback, including onError, releases the latch, and both the response and any error
     * are dropped. Waiting on the latch only tells the caller that the call has ended.
     */
    public void logout(long sessionId, CountDownLatch finishLatch){
        Query.LogoutRequest logoutRequest = Query.LogoutRequest.newBuilder().setSessionId(sessionId).build();

        stub().logout(logoutRequest, new StreamObserver<Query.LogoutResponse>() {
            @Override
            public void onNext(Query.LogoutResponse logoutResponse) {
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                finishLatch.countDown();
            }
        });
    }


    /**
     * Logs in as a query node with no graph. On success it collects the compute node addresses the
     * server lists, not a session.
     */
    public void loginMeta(Integer port, String userid, String password, List<String> computeNodeList, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions){
        Query.LoginRequest loginRequest = Query.LoginRequest.newBuilder()
                .setUserid(userid)
                .setPassword(password)
                .setQueryNode(true)
                .build();
        stub().login(loginRequest, new StreamObserver<Query.LoginResponse>() {
            @Override
            public void onNext(Query.LoginResponse loginResponse) {
                boolean sucess = loginResponse.getSuccess();
                if (sucess) {
                    // Each address gets the given port. For example, "host-a:7000" with port 9000
                    // becomes "host-a:9000". Addresses that replacePortInIP rejects come back as
                    // null and are filtered out.
                    List<String> result =
                      loginResponse.getNodesList().stream()
                        .map(Query.ComputeNode::getAddress)
                        .map(x -> replacePortInIP(x, port)).filter(Objects::nonNull).collect(Collectors.toList());
                    // Results are appended to the caller's list without clearing it first, so
                    // repeated calls accumulate entries.
                    computeNodeList.addAll(result);
                    logger.info("computeNodeList: {}", computeNodeList);
                } else {
                    if (!loginResponse.hasSessionId()) {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Authentication failed!");
                        exceptions.add(exception);
                    } else {
                        ClientGrpcException exception = new ClientGrpcException("login process failed. Graph is invalid.");
                        exceptions.add(exception);
                    }
                }
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Status status = Status.fromThrowable(throwable);
                logger.error("login error: {}", status.getDescription());
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                logger.debug("Finished login.");
                finishLatch.countDown();
            }
        });
    }

    /**
     * Accepts only text with exactly one colon and a port part that parses as an int. The parsed
     * value is discarded and only the host part is kept. "host" and "host:abc" both yield null.
     */
    private static String replacePortInIP(String ip, int port) {
        String[] parts = ip.split(":");
        if (parts.length != 2) {
            return null;
        }
        String ipAddress = parts[0];
        String portStr = parts[1];
        try {
            Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            return null;
        }
        return ipAddress + ":" + port;
    }


    /**
     * Sends one ClientRequest. stmtId[0] takes the statement id from each response so a follow-up
     * request can continue the same statement. Decoded rows go into result under the request's
     * session id.
     */
    public void query(Query.ClientRequest req, ResultSet result, long[] stmtId, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions ){
        stub().query(req, new StreamObserver<Query.ClientResponse>() {
            @Override
            public void onNext(Query.ClientResponse response) {
                stmtId[0] = response.getStmtId();
                logger.debug("query receive status: " + response.getState());
                // A running state with neither rows nor data is queued as an exception, but
                // processing goes on and the empty result is still stored below.
                if (response.getResult().getRowList().isEmpty() && response.getData().isEmpty() && response.getState().getNumber() == Query.QueryState.QUERY_STATE_RUNNING_VALUE){
                    Throwable exception = new Throwable("get empty result from server even when status is running");
                    exceptions.add(exception);
                }
                if (!response.getData().isEmpty()) {
                    //收到二进制数据
                    DataSet convert = new DataSet(result.getVertexEdgeTypeMapper());
                    try {
                        // The flag is cleared before decoding, so only the first batch is decoded
                        // with true, even if that first decode throws.
                        if (result.isFirstBatch()) {
                            result.setFirstBatch(false);
                            result.putRecord(req.getSessionId(), convert.read_from_buf(response.getData().toByteArray(),true));
                        } else {
                            result.putRecord(req.getSessionId(), convert.read_from_buf(response.getData().toByteArray(),false));
                        }
                    } catch (Exception e) {
                        // A decode failure is queued, and no record is stored for this batch.
                        exceptions.add(e);
                    }
                } else {
                    //TODO:如果返回result和data都为空，是否要求继续发送话句。
                    result.putRecord(req.getSessionId(),response.getResult());
                }

                // This checks the whole queue, including anything queued earlier by other calls
                // sharing it or by this response. Once anything is queued, FINISHED no longer
                // marks the result completed and error messages are not extracted.
                if (exceptions.isEmpty()) {
                    if (response.getState().getNumber() == Query.QueryState.QUERY_STATE_FINISHED_VALUE) {
                        result.markCompleted();
                    }
                    if (response.getState().getNumber() == Query.QueryState.QUERY_STATE_ERROR_VALUE) {
                        // The binary error payload has already gone through DataSet above, and
                        // this branch is reached only if that decode queued nothing.
                        if(!response.getData().isEmpty()) {
                            try {
                                MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(response.getData().toByteArray());
                                Value v = unpacker.unpackValue();
                                List<Value> list = v.asArrayValue().list();
                                // The message is read from element 1 of the top-level array, then
                                // from the first element of three nested arrays, which yields a
                                // map whose "String" key holds the text. Any other shape throws,
                                // and that exception is queued instead.
                                Value errorMsgValue = list.get(1).asArrayValue().get(0).asArrayValue().get(0).asArrayValue().get(0);
                                Map<Value, Value> map = errorMsgValue.asMapValue().map();
                                String errorMsg = map.get(ValueFactory.newString("String")).asStringValue().toString();
                                CalvivioException exception = new CalvivioException(errorMsg);
                                exceptions.add(exception);
                            } catch (Exception e) {
                                exceptions.add(e);
                            }
                        } else {
                            // Without binary data, the error text is the first value of the first
                            // row of the plain result.
                            logger.debug("query receive error messages : " + response.getResult().getRow(0).getValue(0).getValueStr());
                            Throwable exception = new Throwable(response.getResult().getRow(0).getValue(0).getValueStr().toStringUtf8() + ",response from server is:"+ response);
                            exceptions.add(exception);
                        }
                    }
                }
                // The latch is released once per response, whatever the state.
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                logger.debug("query complete.");
                finishLatch.countDown();
            }
        });
    }


    /**
     * Fire-and-forget: there is no latch and no exception queue. Errors are only logged, so the
     * caller cannot learn the outcome.
     */
    public void closeQuery(Query.CloseRequest req){
        stub().closeQuery(req, new StreamObserver<Query.CloseResponse>() {
            @Override
            public void onNext(Query.CloseResponse response) {
                logger.debug("closeQuery received");
            }

            @Override
            public void onError(Throwable throwable) {
                Status status = Status.fromThrowable(throwable);
                logger.error("closeQuery error: "+ status.getDescription());
            }

            @Override
            public void onCompleted() {
                logger.debug("closeQuery complete.");
            }
        });
    }
    public void setGraph(long sessionId,String graph_name,boolean[] success,int[] graph_ids, CountDownLatch finishLatch,ConcurrentLinkedQueue<Throwable> exceptions){
        Query.SetGraphRequest setGraphRequest = Query.SetGraphRequest.newBuilder()
                .setSessionId(sessionId)
                .setGraphName(graph_name)
                .build();
        stub().setGraph(setGraphRequest, new StreamObserver<Query.SetGraphResponse>() {
            @Override
            public void onNext(Query.SetGraphResponse setGraphResponse) {
                logger.debug("SetGraph : " + setGraphResponse.getSuccess());
                // success[0] is always set from the response, but graph_ids[0] is written only on
                // success and otherwise keeps its old value.
                success[0] = setGraphResponse.getSuccess();
                if(success[0]){
                    graph_ids[0]=setGraphResponse.getGraphId();
                }else{
                    ClientGrpcException exception = new ClientGrpcException("Set graph process failed. Graph or session is invalid.");
                    exceptions.add(exception);
                }
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Status status = Status.fromThrowable(throwable);
                logger.error("SetGraph error: "+ status.getDescription());
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                logger.debug("Finished SetGraph.");
                finishLatch.countDown();
            }
        });
    }

    public void getClusterLeader(List<String> leaderAddress, CountDownLatch finishLatch,ConcurrentLinkedQueue<Throwable> exceptions){
        Query.GetClusterLeaderRequest req = Query.GetClusterLeaderRequest.newBuilder().build();
        stub().getClusterLeader(req, new StreamObserver<Query.GetClusterLeaderResponse>() {
            @Override
            public void onNext(Query.GetClusterLeaderResponse response) {
                // Joins the server's ip and service port. For example, ip "host-a" with port 9000
                // gives "host-a:9000".
                leaderAddress.add(response.getIp() + ":" + response.getServicePort());
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                finishLatch.countDown();
            }
        });
    }


}
