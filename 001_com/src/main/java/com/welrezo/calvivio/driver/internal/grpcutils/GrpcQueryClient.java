/*
 * Wraps the asynchronous stub of the query gRPC service for login, logout, running a query,
 * closing a query and finding the cluster leader. Every call gets a deadline of
 * grpcTimeoutInSeconds. login, logout and closeQuery block on a latch of their own until a
 * callback fires or that timeout passes. asyncQuery and getClusterLeader return at once; the
 * caller supplies the latch, the exception queue and the result holder, awaits the latch, then
 * checks the queue. Query replies feed a ResultSet: data blocks through addData, row sets through
 * addDataSet, and the finished state marks it completed, while error states become queued
 * exceptions.
 */
package com.welrezo.calvivio.driver.internal.grpcutils;

import com.welrezo.calvivio.driver.AuthToken;
import com.welrezo.calvivio.driver.exception.CalvivioException;
import com.welrezo.calvivio.driver.exception.ExceptionHandler;
import com.welrezo.calvivio.driver.exception.LoginException;
import com.welrezo.calvivio.driver.internal.ResultSet;
import com.welrezo.calvivio.driver.internal.VertexEdgeTypeMapper;
import com.welrezo.calvivio.driver.internal.types.InternalTypeSystem;
import com.welrezo.calvivio.driver.internal.utils.PolarsDecoder;
import com.welrezo.calvivio.driver.types.Type;
import com.welrezo.common.Constants;

import common.Common;

import io.grpc.Channel;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowFileReader;
import org.apache.arrow.vector.ipc.SeekableReadChannel;
import org.apache.arrow.vector.ipc.message.ArrowBlock;
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;
import org.msgpack.value.ValueType;

import query.Query;
import query.QueryServiceGrpc;

public class GrpcQueryClient {
  private final long grpcTimeoutInSeconds;
  protected QueryServiceGrpc.QueryServiceStub asyncStub;

  public GrpcQueryClient(Channel channel, Long grpcTimeoutInSeconds) {
    this.grpcTimeoutInSeconds = grpcTimeoutInSeconds;
    // Each call sets its own deadline of grpcTimeoutInSeconds from when it starts.
    this.asyncStub = QueryServiceGrpc.newStub(channel);
  }

  /**
   * Blocks up to the configured timeout. Returns null if no response arrived before completion;
   * server rejection, call errors and a timeout go to ExceptionHandler, an interrupt is rethrown.
   */
  public Query.LoginResponse login(
      AuthToken token,
      String graphName) throws Exception {
    Query.LoginRequest loginRequest;
    // An empty name leaves the graph unset in the request; a null name fails here.
    if (graphName.isEmpty()) {
      loginRequest =
          Query.LoginRequest.newBuilder()
              .setUserid(token.getUserName())
              .setPassword(token.getPassword())
              .build();
    } else {
      loginRequest =
          Query.LoginRequest.newBuilder()
              .setUserid(token.getUserName())
              .setPassword(token.getPassword())
              .setGraphName(graphName)
              .build();
    }

    // A count of one means the first of onNext, onError or onCompleted ends the wait; the later
    // completion only lowers a latch already at zero.
    CountDownLatch finishLatch = new CountDownLatch(1);
    final ConcurrentLinkedQueue<Throwable> exceptions = new ConcurrentLinkedQueue<>();
    // One-element array because the callback cannot assign a local variable of this method.
    final Query.LoginResponse[] loginResponseResult = {null};

    asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).login(
        loginRequest,
        new StreamObserver<Query.LoginResponse>() {
          @Override
          public void onNext(Query.LoginResponse loginResponse) {
            boolean success = loginResponse.getSuccess();
            if (success) {
              loginResponseResult[0] = loginResponse;
            } else {
              // The message names graph and user but not the password.
              exceptions.add(
                  new LoginException(
                      String.format("GraphName: %s, User: %s", graphName, token.getUserName())));
            }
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

    // Waits as long as the call deadline, so a call that never calls back is reported as a timeout
    // instead of hanging.
    if (!finishLatch.await(this.grpcTimeoutInSeconds, TimeUnit.SECONDS)) {
      exceptions.add(new RuntimeException(String.format("login cannot finish within %d seconds", this.grpcTimeoutInSeconds)));
    }
    ExceptionHandler.handleExceptions(exceptions, "GrpcQueryClient", "login");
    // Reached only if handleExceptions returned: the stored reply, or null when only onCompleted
    // fired.
    return loginResponseResult[0];
  }

  /**
   * Best effort: any callback ends the wait, errors are dropped, and an interrupt only ends the
   * wait early.
   */
  public void logout(long sessionId) {
    Query.LogoutRequest logoutRequest =
        Query.LogoutRequest.newBuilder().setSessionId(sessionId).build();
    CountDownLatch finishLatch = new CountDownLatch(1);
    asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).logout(
        logoutRequest,
        new StreamObserver<Query.LogoutResponse>() {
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
      finishLatch.await(this.grpcTimeoutInSeconds, TimeUnit.SECONDS);
    } catch (InterruptedException e1) {
    }
  }

  /**
   * Sends one query and returns at once. The caller owns the latch, the ResultSet, the one-element
   * stmtId holder and the exception queue, and must await the latch before reading them, since the
   * callbacks fill them. stmtId[0] holds the id from the latest reply.
   */
  public void asyncQuery(
      Query.ClientRequest req,
      ResultSet result,
      long[] stmtId,
      CountDownLatch finishLatch,
      ConcurrentLinkedQueue<Throwable> exceptions) {
    asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).query(
        req,
        new StreamObserver<Query.ClientResponse>() {
          @Override
          public void onNext(Query.ClientResponse response) {
            stmtId[0] = response.getStmtId();
            // A running reply with neither rows nor data queues an error, yet the reply is still
            // handled below.
            if (response.getResult().getRowList().isEmpty()
                && response.getData().isEmpty()
                && response.getState().getNumber() == Query.QueryState.QUERY_STATE_RUNNING_VALUE) {
              exceptions.add(
                  new Throwable("get empty result from server even when status is running"));
            }
            // Data bytes take priority: a reply with data never adds its row set, and meta and
            // client info travel with the bytes.
            if (!response.getData().isEmpty()) {
              try {
                byte[] data = response.getData().toByteArray();
                result.addData(data, response.getMeta(), response.getClientInfo());
              } catch (Exception e) {
                exceptions.add(e);
              }
            } else if (response.getState().getNumber() != Query.QueryState.QUERY_STATE_ERROR_VALUE) {
              // An error reply's rows hold the error text, which is raised below, not queued.
              Common.DataSetMsg res = response.getResult();
              result.addDataSet(res);
            }

            // 3表示已经结束
            long statusCode = response.getState().getNumber();
            // An error is decoded only while the queue is empty, so the first problem already
            // queued, from this reply or earlier ones, is the one kept.
            if (statusCode == Query.QueryState.QUERY_STATE_FINISHED_VALUE) {
              result.markCompleted();
            } else if (statusCode == Query.QueryState.QUERY_STATE_ERROR_VALUE && exceptions.isEmpty()) {
              if (!response.getData().isEmpty()) {
                // Without meta, the data is a MessagePack array holding the error text under the
                // key "String" of a map four arrays deep; any other shape raises an exception that
                // the catch below queues.
                if (response.getMeta().isEmpty()) {
                  try {
                    MessageUnpacker unpacker =
                        MessagePack.newDefaultUnpacker(response.getData().toByteArray());
                    // Unpack the message into a Value object
                    Value v = unpacker.unpackValue();
                    if (v.getValueType() != ValueType.ARRAY) {
                      throw new RuntimeException(
                          "Unexpected return type "
                              + v.getValueType()
                              + ", and v => "
                              + v
                              + ", the request is "
                              + req);
                    }
                    List<Value> list = v.asArrayValue().list();
                    Value errorMsgValue =
                        // RespData ResultCoding Data RecordBatch Column1Value
                        list.get(1).asArrayValue().get(0).asArrayValue().get(0).asArrayValue().get(0);
                    Map<Value, Value> map = errorMsgValue.asMapValue().map();
                    // A missing "String" key makes map.get return null, and the resulting
                    // exception is queued by the catch.
                    String errorMsg =
                        map.get(ValueFactory.newString("String")).asStringValue().toString();
                    CalvivioException exception = new CalvivioException(errorMsg);
                    exceptions.add(exception);
                  } catch (Exception e) {
                    exceptions.add(e);
                  }
                } else {
                  // With meta, the meta bytes are a MessagePack array with one entry per column:
                  // either a type name, or a map with exactly one key that is the type name. Names
                  // are upper-cased before lookup, so an entry "a" and a map {"b": ...} give "A"
                  // and "B".
                  try {
                    List<Type> columnTypes = new ArrayList<>();
                    List<Value> metaList =
                        MessagePack.newDefaultUnpacker(response.getMeta().toByteArray())
                            .unpackValue()
                            .asArrayValue()
                            .list();
                    metaList.forEach(
                        item -> {
                          if (item.getValueType() == ValueType.MAP) {
                            List<String> keys = new ArrayList<>();
                            item.asMapValue()
                                .keySet()
                                .forEach(
                                    key -> {
                                      keys.add(key.asStringValue().toString().toUpperCase());
                                    });
                            // A map with zero or several keys gives no single type name, so it is
                            // rejected.
                            if (keys.size() != 1) {
                              throw new RuntimeException("Driver Internal Error");
                            }
                            String type = keys.get(0);
                            columnTypes.add(Constants.TypeLiteralToType.get(type));
                          } else {
                            String type = item.asStringValue().toString().toUpperCase();
                            columnTypes.add(Constants.TypeLiteralToType.get(type));
                          }
                        });

                    // The data bytes are read in memory as an Arrow file, and each record batch is
                    // loaded in turn into the reader's shared schema root.
                    BufferAllocator rootAllocator = new RootAllocator(Long.MAX_VALUE);
                    ArrowFileReader reader =
                        new ArrowFileReader(
                            new SeekableReadChannel(
                                new ByteArrayReadableSeekableByteChannel(response
                                    .getData()
                                    .toByteArray())),
                            rootAllocator);
                    reader.initialize();

                    for (ArrowBlock arrowBlock : reader.getRecordBlocks()) {
                      reader.loadRecordBatch(arrowBlock);
                      VectorSchemaRoot vectorSchemaRootRecover = reader.getVectorSchemaRoot();
                      List<FieldVector> fieldVectors = vectorSchemaRootRecover.getFieldVectors();
                      List<List<com.welrezo.calvivio.driver.Value>> columns = new ArrayList<>();

                      // The column count must equal the number of meta entries.
                      if (fieldVectors.size() != columnTypes.size()) {
                        throw new RuntimeException("TypeInfo mismatch!");
                      }
                      // Every column is decoded as strings whatever its listed type, with an empty
                      // VertexEdgeTypeMapper, so columnTypes only serves the count check.
                      for (int columnIdx = 0; columnIdx < columnTypes.size(); columnIdx++) {
                        FieldVector fieldVector = fieldVectors.get(columnIdx);
                        // 现在统一先将类型识别成字符串
                        columns.add(
                            PolarsDecoder.extractValuesFromFieldVector(
                                fieldVector,
                                InternalTypeSystem.TYPE_SYSTEM.STRING(),
                                new VertexEdgeTypeMapper()));
                      }
                      // The first value of the first column becomes the error text, giving one
                      // exception per record batch.
                      exceptions.add(new RuntimeException(columns.get(0).get(0).asString()));
                    }
                  } catch (Exception e) {
                    // The failure is queued and also rethrown out of onNext.
                    exceptions.add(e);
                    throw new RuntimeException(e);
                  }
                }
              } else {
                // Without data, the error text is the UTF-8 string in the first value of the first
                // row.
                Throwable exception =
                    new Throwable(
                        response.getResult().getRow(0).getValue(0).getValueStr().toStringUtf8());
                exceptions.add(exception);
              }
            }
            // Counted down after the ResultSet and queue are updated, so the waiting caller sees
            // those changes.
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
   * Blocks until the call completes or fails, or the timeout passes; onNext does not count down,
   * so a reply alone does not end the wait, and failures are only printed.
   */
  public void closeQuery(long sessionId) {
    final Query.CloseRequest closeRequest =
        Query.CloseRequest.newBuilder().setSessionId(sessionId).build();
    CountDownLatch finishLatch = new CountDownLatch(1);
    asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).closeQuery(
        closeRequest,
        new StreamObserver<Query.CloseResponse>() {
          @Override
          public void onNext(Query.CloseResponse response) {}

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
   * 这个无需阻塞
   */
  public void getClusterLeader(
      List<String> leaderAddress,
      CountDownLatch finishLatch,
      ConcurrentLinkedQueue<Throwable> exceptions) {
    // The caller awaits the latch; on success leaderAddress gains the leader's ip and service port
    // joined by a colon.
    asyncStub.withDeadlineAfter(grpcTimeoutInSeconds, TimeUnit.SECONDS).getClusterLeader(
        Query.GetClusterLeaderRequest.newBuilder().build(),
        new StreamObserver<Query.GetClusterLeaderResponse>() {
          @Override
          public void onNext(Query.GetClusterLeaderResponse response) {
            leaderAddress.add(response.getIp() + ":" + response.getServicePort());
            // Both this and onCompleted count down, so with a latch of one the reply alone
            // releases the caller.
            finishLatch.countDown();
          }

          @Override
          public void onError(Throwable throwable) {
            exceptions.add(throwable);
            finishLatch.countDown();
          }

          @Override
          public void onCompleted() {
            // if server return nothing, just finish.
            finishLatch.countDown();
          }
        });
  }
}
