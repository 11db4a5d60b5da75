/*
 * Wraps the asynchronous query-service stub for login, logout, query, query close and leader
 * lookup, each call with a deadline of grpcTimeoutInSeconds. login, logout and closeQuery wait on
 * their own single-count latch. asyncQuery and getClusterLeader return at once and report through
 * a latch, an exception queue and an output holder that the caller supplies and must await. Query
 * replies feed a ResultSet, with data bytes through addData, row sets through addDataSet, and
 * errors turned into queued exceptions.
 */
package com.welrezo.calvivio.driver.internal.grpcutils;

import com.welrezo.calvivio.driver.AuthToken;
import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.exception.ClientGrpcException;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.exception.LoginException;
import com.welrezo.calvivio.driver.internal.ResultSet;

import common.Common;

import io.grpc.Channel;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

import query.Query;
import query.QueryServiceGrpc;

public class GrpcQueryClient {
    private final long grpcTimeoutInSeconds;
    protected QueryServiceGrpc.QueryServiceStub asyncStub;
    
    public GrpcQueryClient(Channel channel, Long grpcTimeoutInSeconds) {
        this.grpcTimeoutInSeconds = grpcTimeoutInSeconds;
        // Each call sets its own deadline of grpcTimeoutInSeconds from when it starts.
        asyncStub = QueryServiceGrpc.newStub(channel);
    }

    /**
     * Blocks up to the timeout and returns the successful reply, or null if the call completed
     * without one. A rejected login, call error or timeout is queued for ExceptionHandler; an
     * interrupt restores the interrupt flag and is thrown as a ClientGrpcException.
     */
    public Query.LoginResponse login(AuthToken token, String graphName) throws Exception {
        Query.LoginRequest loginRequest;
        // An empty graph name leaves the field unset.
        if (graphName.isEmpty()) {
            loginRequest = Query.LoginRequest.newBuilder()
                .setUserid(token.getUserName())
                .setPassword(token.getPassword())
                .build();
        }
        else {
            loginRequest = Query.LoginRequest.newBuilder()
                .setUserid(token.getUserName())
                .setPassword(token.getPassword())
                .setGraphName(graphName)
                .build();
        }
        CountDownLatch finishLatch = new CountDownLatch(1);

        ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
        // One-element array so the callback can hand the reply back to this method.
        Query.LoginResponse[] loginResponseResult = {null};
        asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).login(loginRequest, new StreamObserver<Query.LoginResponse>() {
            @Override
            public void onNext(Query.LoginResponse loginResponse) {
                boolean success = loginResponse.getSuccess();
                // A reply with success false becomes a LoginException whose message includes the
                // token's string form.
                if (success) loginResponseResult[0] = loginResponse;
                else exceptions.add(new LoginException(String.format("GraphName: %s, Token: %s", graphName, token)));
                finishLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                // Printed to standard error as well as queued.
                throwable.printStackTrace();
                exceptions.add(throwable);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                finishLatch.countDown();
            }
        });
        try {
            // The first callback ends the wait; a later onCompleted only lowers a latch already at
            // zero.
            if (!finishLatch.await(grpcTimeoutInSeconds, TimeUnit.SECONDS)) {
                exceptions.add(new RuntimeException(String.format("Failed to fetch result after %d SECONDS", grpcTimeoutInSeconds)));
            }
            ExceptionHandler.handleExceptions(exceptions, "GrpcQueryClient", "login");
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new ClientGrpcException(String.format("Grpc task was interrupted and cannot finish within %d SECONDS. Error: %s", grpcTimeoutInSeconds, ie.getMessage()));
        }
        return loginResponseResult[0];
    }

    /**
     * Best effort: every callback ends the wait, errors are dropped, and a timeout or interrupt is
     * only printed.
     */
    public void logout(long sessionId) {
        Query.LogoutRequest logoutRequest = Query.LogoutRequest.newBuilder()
            .setSessionId(sessionId)
            .build();
        CountDownLatch finishLatch = new CountDownLatch(1);
        asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).logout(logoutRequest, new StreamObserver<Query.LogoutResponse>() {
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
        try {
            if (!finishLatch.await(grpcTimeoutInSeconds, TimeUnit.SECONDS)) {
                System.out.printf("Failed to fetch result after %d SECONDS%n", grpcTimeoutInSeconds);
            }
        } catch (InterruptedException ie) {
            System.out.printf("Failed to fetch result after %d SECONDS%n", grpcTimeoutInSeconds);
        }
    }

    /**
     * Sends one query and returns at once; the caller must await finishLatch before reading
     * result, stmtId[0] and exceptions, which the callbacks fill. Each callback counts the latch
     * down once.
     */
    public void asyncQuery(Query.ClientRequest req, ResultSet result, long[] stmtId, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions) {
        asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).query(req, new StreamObserver<Query.ClientResponse>() {
            @Override
            public void onNext(Query.ClientResponse response) {
                stmtId[0] = response.getStmtId();

                if (response.getResult().getRowList().isEmpty() && response.getData().isEmpty()) {
                    if (response.getState().getNumber() == Query.QueryState.QUERY_STATE_RUNNING_VALUE) { // if it is still running
                        exceptions.add(new Throwable("get empty result from server even when status is running"));
                    }
                }
                // Reply data goes to addData and its row set is then ignored; without data, rows
                // are added unless the state is error.
                if (!response.getData().isEmpty()) {
                    try {
                        byte[] data = response.getData().toByteArray();
                        result.addData(data);
                    }
                    catch (Exception e) {
                        exceptions.add(e);
                    }
                }
                else if (response.getState().getNumber() != Query.QueryState.QUERY_STATE_ERROR_VALUE) {
                    // An error reply's rows hold the error text, which is raised below, not queued.
                    Common.DataSetMsg res = response.getResult();
                    result.addDataSet(res);
                }
                long statusCode = response.getState().getNumber();
                if (statusCode == Query.QueryState.QUERY_STATE_FINISHED_VALUE) result.markCompleted();
                else if (statusCode == Query.QueryState.QUERY_STATE_ERROR_VALUE && exceptions.isEmpty()) {
                    // Reached only when nothing is queued yet, so an earlier problem is the one
                    // kept.
                    if (!response.getData().isEmpty()) {
                        try {
                            // The data is a MessagePack array whose error text lies four arrays
                            // down, in a map under the key "String"; any other shape throws and is
                            // queued instead.
                            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(response.getData().toByteArray());
                            Value v = unpacker.unpackValue();
                            List<Value> list = v.asArrayValue().list();
                            Value errorMsgValue = list.get(1).asArrayValue().get(0).asArrayValue().get(0).asArrayValue().get(0);
                            Map<Value, Value> map = errorMsgValue.asMapValue().map();
                            String errorMsg = map.get(ValueFactory.newString("String")).asStringValue().toString();

                            CalvivioException exception = new CalvivioException(errorMsg);

                            exceptions.add(exception);
                        }
                        catch (Exception e) {
                            exceptions.add(e);
                        }
                    }
                    else {
                        // Without data, the error text is the first value of the first row, read
                        // as UTF-8.
                        Throwable exception = new Throwable(response.getResult().getRow(0).getValue(0).getValueStr().toStringUtf8());
                        exceptions.add(exception);
                    }
                }
                // Counts down after updating the ResultSet and queue, so the waiting caller sees
                // the changes.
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

    /**
     * Blocks until any callback fires or the timeout passes; failures and timeouts are only
     * printed.
     */
    public void closeQuery(long sessionId) {
        Query.CloseRequest closeRequest = Query.CloseRequest.newBuilder()
            .setSessionId(sessionId)
            .build();
        CountDownLatch finishLatch = new CountDownLatch(1);
        asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).closeQuery(closeRequest, new StreamObserver<Query.CloseResponse>() {
            @Override
            public void onNext(Query.CloseResponse r) {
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
        try {
            if (!finishLatch.await(grpcTimeoutInSeconds, TimeUnit.SECONDS)) {
                System.out.printf("Failed to close query after %d SECONDS%n", grpcTimeoutInSeconds);
            }
        } catch (InterruptedException ie) {
            System.out.printf("Failed to close query after %d SECONDS%n", grpcTimeoutInSeconds);
        }
    }

    /**
     * Returns at once; the caller awaits the latch, then reads leaderAddress, which gains
     * "ip:port" from the reply, or the queued error.
     */
    public void getClusterLeader(List<String> leaderAddress, CountDownLatch finishLatch, ConcurrentLinkedQueue<Throwable> exceptions) {
        asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).getClusterLeader(Query.GetClusterLeaderRequest.newBuilder().build(), new StreamObserver<Query.GetClusterLeaderResponse>(){
            @Override
            public void onNext(Query.GetClusterLeaderResponse response) {
                leaderAddress.add(response.getIp() + ":" + response.getServicePort());
                // onCompleted also counts down, so with a latch of one the reply alone releases
                // the caller.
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
