/*
 * Declares the client and server bindings for the gRPC service named query.QueryService, which has
 * ten calls: eight unary and two server-streaming (Backup and Restore). Each call has a
 * MethodDescriptor that is built on first use and then cached; it pairs the call's full name with
 * protobuf marshallers for its Query request and response messages. The client stubs and the
 * server binding both read descriptors through the same getters, so both sides agree on names and
 * wire formats. Clients get an async, blocking or future stub from the static factories, and each
 * stub method opens a call on its channel. Servers subclass QueryServiceImplBase, whose
 * bindService routes each incoming call through MethodHandlers by integer id back to the
 * overriding method.
 */
package query;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Holds only static members and nested types; all shared state is the set of volatile descriptor
 * caches, guarded for writes by the QueryServiceGrpc class lock.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class QueryServiceGrpc {

  /**
   * The private constructor keeps the holder from being instantiated; callers use only its static
   * getters and factories.
   */
  private QueryServiceGrpc() {}

  /**
   * Prefix for every full method name and the name given to the ServiceDescriptor.
   * generateFullMethodName joins it with a slash, so Login travels as "query.QueryService/Login",
   * and a server only matches a client when both use this exact string.
   */
  public static final String SERVICE_NAME = "query.QueryService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Query.LoginRequest,
      Query.LoginResponse> getLoginMethod;

  /**
   * Returns the Login descriptor, building it at most once even under concurrent first calls. The
   * result is the same instance on every later call, so it can be compared by identity or used as
   * a map key.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Login",
      requestType = Query.LoginRequest.class,
      responseType = Query.LoginResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.LoginRequest,
      Query.LoginResponse> getLoginMethod() {
    // This local has the same name as the static field, which is why the field is always written
    // as QueryServiceGrpc.getLoginMethod below; dropping that prefix would read or write the local
    // instead.
    io.grpc.MethodDescriptor<Query.LoginRequest, Query.LoginResponse> getLoginMethod;
    // Fast path: a single volatile read, with no locking once the descriptor exists.
    if ((getLoginMethod = QueryServiceGrpc.getLoginMethod) == null) {
      // Lock on the class, the same monitor used by every other getter and by
      // getServiceDescriptor; Java monitors are reentrant, so getServiceDescriptor can call these
      // getters while holding it.
      synchronized (QueryServiceGrpc.class) {
        // Second check under the lock, because another thread may have built the descriptor
        // between the first read and acquiring the monitor; without it two distinct descriptors
        // could be created.
        if ((getLoginMethod = QueryServiceGrpc.getLoginMethod) == null) {
          // The chained assignment stores the finished descriptor into both the local and the
          // volatile field. The volatile write comes after build(), so other threads never see a
          // partly built object. The marshallers parse bytes using the default instances of the
          // request and response messages.
          QueryServiceGrpc.getLoginMethod = getLoginMethod =
              io.grpc.MethodDescriptor.<Query.LoginRequest, Query.LoginResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Login"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.LoginRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.LoginResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Login"))
              .build();
        }
      }
    }
    // Returns the local copy so the volatile field is not read a second time.
    return getLoginMethod;
  }

  /**
   * Cache for the Logout descriptor; null until getLogoutMethod first runs, then never reset.
   */
  private static volatile io.grpc.MethodDescriptor<Query.LogoutRequest,
      Query.LogoutResponse> getLogoutMethod;

  /**
   * Same lazy double-checked pattern as getLoginMethod, keyed on the Logout name and the Logout
   * message types.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Logout",
      requestType = Query.LogoutRequest.class,
      responseType = Query.LogoutResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.LogoutRequest,
      Query.LogoutResponse> getLogoutMethod() {
    // Shadows the static field, so field access must stay class-qualified.
    io.grpc.MethodDescriptor<Query.LogoutRequest, Query.LogoutResponse> getLogoutMethod;
    if ((getLogoutMethod = QueryServiceGrpc.getLogoutMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getLogoutMethod = QueryServiceGrpc.getLogoutMethod) == null) {
          // Builds and publishes the unary Logout descriptor; the name passed to
          // QueryServiceMethodDescriptorSupplier must match the method name in the proto for
          // schema lookups to find it.
          QueryServiceGrpc.getLogoutMethod = getLogoutMethod =
              io.grpc.MethodDescriptor.<Query.LogoutRequest, Query.LogoutResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Logout"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.LogoutRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.LogoutResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Logout"))
              .build();
        }
      }
    }
    return getLogoutMethod;
  }

  /**
   * Cache for the descriptor of the call named Query, which takes a ClientRequest and returns a
   * ClientResponse rather than messages named after the call.
   */
  private static volatile io.grpc.MethodDescriptor<Query.ClientRequest,
      Query.ClientResponse> getQueryMethod;

  /**
   * Descriptor getter for the call named Query; its request and response types differ from the
   * call name, so the marshaller types here are what decide the wire format.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Query",
      requestType = Query.ClientRequest.class,
      responseType = Query.ClientResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.ClientRequest,
      Query.ClientResponse> getQueryMethod() {
    io.grpc.MethodDescriptor<Query.ClientRequest, Query.ClientResponse> getQueryMethod;
    if ((getQueryMethod = QueryServiceGrpc.getQueryMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getQueryMethod = QueryServiceGrpc.getQueryMethod) == null) {
          // The full name becomes "query.QueryService/Query"; changing either string breaks
          // compatibility with peers using the old name.
          QueryServiceGrpc.getQueryMethod = getQueryMethod =
              io.grpc.MethodDescriptor.<Query.ClientRequest, Query.ClientResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Query"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.ClientRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.ClientResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Query"))
              .build();
        }
      }
    }
    return getQueryMethod;
  }

  /**
   * Cache for the CloseQuery descriptor, which carries CloseRequest and CloseResponse messages.
   */
  private static volatile io.grpc.MethodDescriptor<Query.CloseRequest,
      Query.CloseResponse> getCloseQueryMethod;

  /**
   * Descriptor getter for CloseQuery, built once under the class lock like the others.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CloseQuery",
      requestType = Query.CloseRequest.class,
      responseType = Query.CloseResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.CloseRequest,
      Query.CloseResponse> getCloseQueryMethod() {
    io.grpc.MethodDescriptor<Query.CloseRequest, Query.CloseResponse> getCloseQueryMethod;
    if ((getCloseQueryMethod = QueryServiceGrpc.getCloseQueryMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getCloseQueryMethod = QueryServiceGrpc.getCloseQueryMethod) == null) {
          // Publishes the CloseQuery descriptor; setSampledToLocalTracing(true) marks the call for
          // local trace sampling, as with every descriptor here.
          QueryServiceGrpc.getCloseQueryMethod = getCloseQueryMethod =
              io.grpc.MethodDescriptor.<Query.CloseRequest, Query.CloseResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CloseQuery"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.CloseRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.CloseResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("CloseQuery"))
              .build();
        }
      }
    }
    return getCloseQueryMethod;
  }

  /**
   * Cache for the SetGraph descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Query.SetGraphRequest,
      Query.SetGraphResponse> getSetGraphMethod;

  /**
   * Descriptor getter for SetGraph; a unary call with one request and one response.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SetGraph",
      requestType = Query.SetGraphRequest.class,
      responseType = Query.SetGraphResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.SetGraphRequest,
      Query.SetGraphResponse> getSetGraphMethod() {
    io.grpc.MethodDescriptor<Query.SetGraphRequest, Query.SetGraphResponse> getSetGraphMethod;
    if ((getSetGraphMethod = QueryServiceGrpc.getSetGraphMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getSetGraphMethod = QueryServiceGrpc.getSetGraphMethod) == null) {
          // Builds and stores the SetGraph descriptor in the same step, as the other getters do.
          QueryServiceGrpc.getSetGraphMethod = getSetGraphMethod =
              io.grpc.MethodDescriptor.<Query.SetGraphRequest, Query.SetGraphResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SetGraph"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.SetGraphRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.SetGraphResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("SetGraph"))
              .build();
        }
      }
    }
    return getSetGraphMethod;
  }

  /**
   * Cache for the GetClusterLeader descriptor; the doubled "getGet" prefix comes from applying the
   * getter pattern to a method that already starts with Get.
   */
  private static volatile io.grpc.MethodDescriptor<Query.GetClusterLeaderRequest,
      Query.GetClusterLeaderResponse> getGetClusterLeaderMethod;

  /**
   * Descriptor getter for GetClusterLeader; server binding and stubs reach it only through this
   * method.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetClusterLeader",
      requestType = Query.GetClusterLeaderRequest.class,
      responseType = Query.GetClusterLeaderResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.GetClusterLeaderRequest,
      Query.GetClusterLeaderResponse> getGetClusterLeaderMethod() {
    io.grpc.MethodDescriptor<Query.GetClusterLeaderRequest, Query.GetClusterLeaderResponse> getGetClusterLeaderMethod;
    if ((getGetClusterLeaderMethod = QueryServiceGrpc.getGetClusterLeaderMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getGetClusterLeaderMethod = QueryServiceGrpc.getGetClusterLeaderMethod) == null) {
          // Builds the unary GetClusterLeader descriptor with its request and response
          // marshallers.
          QueryServiceGrpc.getGetClusterLeaderMethod = getGetClusterLeaderMethod =
              io.grpc.MethodDescriptor.<Query.GetClusterLeaderRequest, Query.GetClusterLeaderResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetClusterLeader"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.GetClusterLeaderRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.GetClusterLeaderResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("GetClusterLeader"))
              .build();
        }
      }
    }
    return getGetClusterLeaderMethod;
  }

  /**
   * Cache for the Bulkload descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Query.BulkloadRequest,
      Query.BulkloadResponse> getBulkloadMethod;

  /**
   * Descriptor getter for Bulkload; despite its name, this call is unary, sending one request and
   * receiving one response.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Bulkload",
      requestType = Query.BulkloadRequest.class,
      responseType = Query.BulkloadResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.BulkloadRequest,
      Query.BulkloadResponse> getBulkloadMethod() {
    io.grpc.MethodDescriptor<Query.BulkloadRequest, Query.BulkloadResponse> getBulkloadMethod;
    if ((getBulkloadMethod = QueryServiceGrpc.getBulkloadMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getBulkloadMethod = QueryServiceGrpc.getBulkloadMethod) == null) {
          // Builds and publishes the Bulkload descriptor.
          QueryServiceGrpc.getBulkloadMethod = getBulkloadMethod =
              io.grpc.MethodDescriptor.<Query.BulkloadRequest, Query.BulkloadResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Bulkload"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.BulkloadRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.BulkloadResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Bulkload"))
              .build();
        }
      }
    }
    return getBulkloadMethod;
  }

  /**
   * Cache for the CheckImportFiles descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Query.CheckImportFilesRequest,
      Query.CheckImportFilesResponse> getCheckImportFilesMethod;

  /**
   * Descriptor getter for CheckImportFiles, following the same check, lock, recheck and publish
   * order.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CheckImportFiles",
      requestType = Query.CheckImportFilesRequest.class,
      responseType = Query.CheckImportFilesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Query.CheckImportFilesRequest,
      Query.CheckImportFilesResponse> getCheckImportFilesMethod() {
    io.grpc.MethodDescriptor<Query.CheckImportFilesRequest, Query.CheckImportFilesResponse> getCheckImportFilesMethod;
    if ((getCheckImportFilesMethod = QueryServiceGrpc.getCheckImportFilesMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getCheckImportFilesMethod = QueryServiceGrpc.getCheckImportFilesMethod) == null) {
          // Builds the CheckImportFiles descriptor; the schema supplier resolves it by name inside
          // the QueryService protobuf descriptor.
          QueryServiceGrpc.getCheckImportFilesMethod = getCheckImportFilesMethod =
              io.grpc.MethodDescriptor.<Query.CheckImportFilesRequest, Query.CheckImportFilesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CheckImportFiles"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.CheckImportFilesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.CheckImportFilesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("CheckImportFiles"))
              .build();
        }
      }
    }
    return getCheckImportFilesMethod;
  }

  /**
   * Cache for the Backup descriptor, the first of the two streaming calls.
   */
  private static volatile io.grpc.MethodDescriptor<Query.BackupRequest,
      Query.BackupResponse> getBackupMethod;

  /**
   * Backup is SERVER_STREAMING: one request, then any number of BackupResponse messages. That type
   * must agree with the asyncServerStreamingCall binding in bindService and with the streaming
   * helpers in the async and blocking stubs.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Backup",
      requestType = Query.BackupRequest.class,
      responseType = Query.BackupResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Query.BackupRequest,
      Query.BackupResponse> getBackupMethod() {
    io.grpc.MethodDescriptor<Query.BackupRequest, Query.BackupResponse> getBackupMethod;
    if ((getBackupMethod = QueryServiceGrpc.getBackupMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getBackupMethod = QueryServiceGrpc.getBackupMethod) == null) {
          // The builder's setType repeats the annotation's SERVER_STREAMING; if only one of them
          // were changed, tooling that reads the annotation would disagree with the runtime
          // descriptor.
          QueryServiceGrpc.getBackupMethod = getBackupMethod =
              io.grpc.MethodDescriptor.<Query.BackupRequest, Query.BackupResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Backup"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.BackupRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.BackupResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Backup"))
              .build();
        }
      }
    }
    return getBackupMethod;
  }

  /**
   * Cache for the Restore descriptor, the second streaming call.
   */
  private static volatile io.grpc.MethodDescriptor<Query.RestoreRequest,
      Query.RestoreResponse> getRestoreMethod;

  /**
   * Restore is also SERVER_STREAMING, so the server may send several RestoreResponse messages
   * before completing.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Restore",
      requestType = Query.RestoreRequest.class,
      responseType = Query.RestoreResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Query.RestoreRequest,
      Query.RestoreResponse> getRestoreMethod() {
    io.grpc.MethodDescriptor<Query.RestoreRequest, Query.RestoreResponse> getRestoreMethod;
    if ((getRestoreMethod = QueryServiceGrpc.getRestoreMethod) == null) {
      synchronized (QueryServiceGrpc.class) {
        if ((getRestoreMethod = QueryServiceGrpc.getRestoreMethod) == null) {
          // Builds and publishes the Restore descriptor with streaming type and its marshallers.
          QueryServiceGrpc.getRestoreMethod = getRestoreMethod =
              io.grpc.MethodDescriptor.<Query.RestoreRequest, Query.RestoreResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Restore"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.RestoreRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Query.RestoreResponse.getDefaultInstance()))
              .setSchemaDescriptor(new QueryServiceMethodDescriptorSupplier("Restore"))
              .build();
        }
      }
    }
    return getRestoreMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static QueryServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create the stub through the private constructor; the same
    // constructor is reused later by build() when options change.
    io.grpc.stub.AbstractStub.StubFactory<QueryServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<QueryServiceStub>() {
        @Override
        public QueryServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new QueryServiceStub(channel, callOptions);
        }
      };
    // Creates the first stub on the channel with default call options; deadlines or other options
    // are added afterwards through the stub's with-methods, each returning a new stub.
    return QueryServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static QueryServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for blocking stubs, needed because QueryServiceBlockingStub's constructor is
    // private.
    io.grpc.stub.AbstractStub.StubFactory<QueryServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<QueryServiceBlockingStub>() {
        @Override
        public QueryServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new QueryServiceBlockingStub(channel, callOptions);
        }
      };
    // Returns a blocking stub whose calls hold the calling thread until the server replies or
    // fails.
    return QueryServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static QueryServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for future stubs; this stub type has no Backup or Restore methods, because those
    // calls stream.
    io.grpc.stub.AbstractStub.StubFactory<QueryServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<QueryServiceFutureStub>() {
        @Override
        public QueryServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new QueryServiceFutureStub(channel, callOptions);
        }
      };
    // Returns a future stub bound to the channel with default call options.
    return QueryServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base: subclasses override the calls they serve, and any call left alone answers
   * with an UNIMPLEMENTED status instead of hanging.
   */
  public static abstract class QueryServiceImplBase implements io.grpc.BindableService {

    /**
     * Default Login handler: reports UNIMPLEMENTED to the observer and sends no response message.
     */
    public void login(Query.LoginRequest request,
        io.grpc.stub.StreamObserver<Query.LoginResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLoginMethod(), responseObserver);
    }

    public void logout(Query.LogoutRequest request,
        io.grpc.stub.StreamObserver<Query.LogoutResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLogoutMethod(), responseObserver);
    }

    /**
     * Default handler for the call named Query; an override must finish with onCompleted or
     * onError on the observer, or the client waits until its deadline.
     */
    public void query(Query.ClientRequest request,
        io.grpc.stub.StreamObserver<Query.ClientResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getQueryMethod(), responseObserver);
    }

    public void closeQuery(Query.CloseRequest request,
        io.grpc.stub.StreamObserver<Query.CloseResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseQueryMethod(), responseObserver);
    }

    public void setGraph(Query.SetGraphRequest request,
        io.grpc.stub.StreamObserver<Query.SetGraphResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetGraphMethod(), responseObserver);
    }

    public void getClusterLeader(Query.GetClusterLeaderRequest request,
        io.grpc.stub.StreamObserver<Query.GetClusterLeaderResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetClusterLeaderMethod(), responseObserver);
    }

    public void bulkload(Query.BulkloadRequest request,
        io.grpc.stub.StreamObserver<Query.BulkloadResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getBulkloadMethod(), responseObserver);
    }

    public void checkImportFiles(Query.CheckImportFilesRequest request,
        io.grpc.stub.StreamObserver<Query.CheckImportFilesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCheckImportFilesMethod(), responseObserver);
    }

    /**
     * Default Backup handler: although Backup streams, the unimplemented path just ends the call
     * with an UNIMPLEMENTED error before any message is sent.
     */
    public void backup(Query.BackupRequest request,
        io.grpc.stub.StreamObserver<Query.BackupResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getBackupMethod(), responseObserver);
    }

    public void restore(Query.RestoreRequest request,
        io.grpc.stub.StreamObserver<Query.RestoreResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRestoreMethod(), responseObserver);
    }

    /**
     * Final so subclasses cannot change the routing; it is what a server registers when given this
     * service instance.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      // Registers each descriptor with a handler that holds this instance and a METHODID constant.
      // The eight unary calls are wrapped with asyncUnaryCall and Backup and Restore with
      // asyncServerStreamingCall; a mismatched wrapper or id would route calls to the wrong
      // override or fail at dispatch.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getLoginMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.LoginRequest,
                Query.LoginResponse>(
                  this, METHODID_LOGIN)))
          .addMethod(
            getLogoutMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.LogoutRequest,
                Query.LogoutResponse>(
                  this, METHODID_LOGOUT)))
          .addMethod(
            getQueryMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.ClientRequest,
                Query.ClientResponse>(
                  this, METHODID_QUERY)))
          .addMethod(
            getCloseQueryMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.CloseRequest,
                Query.CloseResponse>(
                  this, METHODID_CLOSE_QUERY)))
          .addMethod(
            getSetGraphMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.SetGraphRequest,
                Query.SetGraphResponse>(
                  this, METHODID_SET_GRAPH)))
          .addMethod(
            getGetClusterLeaderMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.GetClusterLeaderRequest,
                Query.GetClusterLeaderResponse>(
                  this, METHODID_GET_CLUSTER_LEADER)))
          .addMethod(
            getBulkloadMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.BulkloadRequest,
                Query.BulkloadResponse>(
                  this, METHODID_BULKLOAD)))
          .addMethod(
            getCheckImportFilesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Query.CheckImportFilesRequest,
                Query.CheckImportFilesResponse>(
                  this, METHODID_CHECK_IMPORT_FILES)))
          .addMethod(
            getBackupMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                Query.BackupRequest,
                Query.BackupResponse>(
                  this, METHODID_BACKUP)))
          .addMethod(
            getRestoreMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                Query.RestoreRequest,
                Query.RestoreResponse>(
                  this, METHODID_RESTORE)))
          .build();
    }
  }

  /**
   * Async client stub: every method returns at once and delivers results to the given
   * StreamObserver on a gRPC thread.
   */
  public static final class QueryServiceStub extends io.grpc.stub.AbstractAsyncStub<QueryServiceStub> {
    private QueryServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Channel and options are held by AbstractAsyncStub; the stub itself keeps no other state.
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when options change, for example when a deadline is set, so each
     * variant is a new stub sharing the same channel.
     */
    @Override
    protected QueryServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new QueryServiceStub(channel, callOptions);
    }

    /**
     * Starts a new Login call with this stub's options; the observer gets one onNext and then
     * onCompleted, or a single onError.
     */
    public void login(Query.LoginRequest request,
        io.grpc.stub.StreamObserver<Query.LoginResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLoginMethod(), getCallOptions()), request, responseObserver);
    }

    public void logout(Query.LogoutRequest request,
        io.grpc.stub.StreamObserver<Query.LogoutResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLogoutMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Opens a call named Query on the channel; each invocation creates a fresh ClientCall, so
     * concurrent invocations do not share state.
     */
    public void query(Query.ClientRequest request,
        io.grpc.stub.StreamObserver<Query.ClientResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getQueryMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeQuery(Query.CloseRequest request,
        io.grpc.stub.StreamObserver<Query.CloseResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseQueryMethod(), getCallOptions()), request, responseObserver);
    }

    public void setGraph(Query.SetGraphRequest request,
        io.grpc.stub.StreamObserver<Query.SetGraphResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetGraphMethod(), getCallOptions()), request, responseObserver);
    }

    public void getClusterLeader(Query.GetClusterLeaderRequest request,
        io.grpc.stub.StreamObserver<Query.GetClusterLeaderResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetClusterLeaderMethod(), getCallOptions()), request, responseObserver);
    }

    public void bulkload(Query.BulkloadRequest request,
        io.grpc.stub.StreamObserver<Query.BulkloadResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getBulkloadMethod(), getCallOptions()), request, responseObserver);
    }

    public void checkImportFiles(Query.CheckImportFilesRequest request,
        io.grpc.stub.StreamObserver<Query.CheckImportFilesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCheckImportFilesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Starts the streaming Backup call; the observer may receive many onNext calls before
     * onCompleted or onError.
     */
    public void backup(Query.BackupRequest request,
        io.grpc.stub.StreamObserver<Query.BackupResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getBackupMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Streaming Restore call, delivered to the observer the same way as Backup.
     */
    public void restore(Query.RestoreRequest request,
        io.grpc.stub.StreamObserver<Query.RestoreResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getRestoreMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub: unary methods return the response directly and failures surface as
   * StatusRuntimeException.
   */
  public static final class QueryServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<QueryServiceBlockingStub> {
    private QueryServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Rebuilds the blocking stub when call options change, keeping the channel.
     */
    @Override
    protected QueryServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new QueryServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the Login response arrives or the call fails, including on deadline expiry if
     * one was set.
     */
    public Query.LoginResponse login(Query.LoginRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoginMethod(), getCallOptions(), request);
    }

    public Query.LogoutResponse logout(Query.LogoutRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLogoutMethod(), getCallOptions(), request);
    }

    /**
     * Blocking form of the call named Query, returning a ClientResponse.
     */
    public Query.ClientResponse query(Query.ClientRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getQueryMethod(), getCallOptions(), request);
    }

    public Query.CloseResponse closeQuery(Query.CloseRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseQueryMethod(), getCallOptions(), request);
    }

    public Query.SetGraphResponse setGraph(Query.SetGraphRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetGraphMethod(), getCallOptions(), request);
    }

    public Query.GetClusterLeaderResponse getClusterLeader(Query.GetClusterLeaderRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetClusterLeaderMethod(), getCallOptions(), request);
    }

    public Query.BulkloadResponse bulkload(Query.BulkloadRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getBulkloadMethod(), getCallOptions(), request);
    }

    public Query.CheckImportFilesResponse checkImportFiles(Query.CheckImportFilesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCheckImportFilesMethod(), getCallOptions(), request);
    }

    /**
     * Returns an iterator over Backup responses. Each hasNext or next may block for the next
     * message, and a server error is thrown while iterating, not when this method returns.
     */
    public java.util.Iterator<Query.BackupResponse> backup(
        Query.BackupRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getBackupMethod(), getCallOptions(), request);
    }

    /**
     * Same iterator behaviour for Restore; leaving the iterator half-consumed leaves the call open
     * until it ends or is cancelled.
     */
    public java.util.Iterator<Query.RestoreResponse> restore(
        Query.RestoreRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getRestoreMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future client stub: each method returns a ListenableFuture that completes with the response or
   * fails with the call's status.
   */
  public static final class QueryServiceFutureStub extends io.grpc.stub.AbstractFutureStub<QueryServiceFutureStub> {
    private QueryServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the future stub with new call options, keeping the same channel.
     */
    @Override
    protected QueryServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new QueryServiceFutureStub(channel, callOptions);
    }

    /**
     * Starts Login and returns its future immediately; cancelling the future cancels the call.
     */
    public com.google.common.util.concurrent.ListenableFuture<Query.LoginResponse> login(
        Query.LoginRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLoginMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.LogoutResponse> logout(
        Query.LogoutRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLogoutMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.ClientResponse> query(
        Query.ClientRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getQueryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.CloseResponse> closeQuery(
        Query.CloseRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseQueryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.SetGraphResponse> setGraph(
        Query.SetGraphRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetGraphMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.GetClusterLeaderResponse> getClusterLeader(
        Query.GetClusterLeaderRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetClusterLeaderMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Query.BulkloadResponse> bulkload(
        Query.BulkloadRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getBulkloadMethod(), getCallOptions()), request);
    }

    /**
     * Last future method; Backup and Restore have none here because a single future cannot carry a
     * stream of replies.
     */
    public com.google.common.util.concurrent.ListenableFuture<Query.CheckImportFilesResponse> checkImportFiles(
        Query.CheckImportFilesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCheckImportFilesMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch ids, from 0 to 9. Each must be unique and the same in bindService and in the
   * MethodHandlers switch; reusing a number would send requests to the wrong override.
   */
  private static final int METHODID_LOGIN = 0;
  private static final int METHODID_LOGOUT = 1;
  private static final int METHODID_QUERY = 2;
  private static final int METHODID_CLOSE_QUERY = 3;
  private static final int METHODID_SET_GRAPH = 4;
  private static final int METHODID_GET_CLUSTER_LEADER = 5;
  private static final int METHODID_BULKLOAD = 6;
  private static final int METHODID_CHECK_IMPORT_FILES = 7;
  /**
   * Backup and Restore ids go to streaming-wrapped handlers, but they still pass through the same
   * request-plus-observer invoke as the unary ones.
   */
  private static final int METHODID_BACKUP = 8;
  private static final int METHODID_RESTORE = 9;

  /**
   * One handler type serves every call: the framework calls invoke through whichever ServerCalls
   * interface the wrapper in bindService expects, and methodId picks the target override.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service instance whose overrides receive the calls; it is set once by bindService.
     */
    private final QueryServiceImplBase serviceImpl;
    /**
     * One of the METHODID constants, fixed per handler.
     */
    private final int methodId;

    /**
     * Created once per registered method when bindService runs.
     */
    MethodHandlers(QueryServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for unary and server-streaming calls; the unchecked casts hold only because
     * bindService pairs each id with the descriptor for those exact request and response types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Selects the override by id. For example, id 8 casts the request to BackupRequest and calls
      // serviceImpl.backup, which may send several responses.
      switch (methodId) {
        case METHODID_LOGIN:
          serviceImpl.login((Query.LoginRequest) request,
              (io.grpc.stub.StreamObserver<Query.LoginResponse>) responseObserver);
          break;
        case METHODID_LOGOUT:
          serviceImpl.logout((Query.LogoutRequest) request,
              (io.grpc.stub.StreamObserver<Query.LogoutResponse>) responseObserver);
          break;
        case METHODID_QUERY:
          serviceImpl.query((Query.ClientRequest) request,
              (io.grpc.stub.StreamObserver<Query.ClientResponse>) responseObserver);
          break;
        case METHODID_CLOSE_QUERY:
          serviceImpl.closeQuery((Query.CloseRequest) request,
              (io.grpc.stub.StreamObserver<Query.CloseResponse>) responseObserver);
          break;
        case METHODID_SET_GRAPH:
          serviceImpl.setGraph((Query.SetGraphRequest) request,
              (io.grpc.stub.StreamObserver<Query.SetGraphResponse>) responseObserver);
          break;
        case METHODID_GET_CLUSTER_LEADER:
          serviceImpl.getClusterLeader((Query.GetClusterLeaderRequest) request,
              (io.grpc.stub.StreamObserver<Query.GetClusterLeaderResponse>) responseObserver);
          break;
        case METHODID_BULKLOAD:
          serviceImpl.bulkload((Query.BulkloadRequest) request,
              (io.grpc.stub.StreamObserver<Query.BulkloadResponse>) responseObserver);
          break;
        case METHODID_CHECK_IMPORT_FILES:
          serviceImpl.checkImportFiles((Query.CheckImportFilesRequest) request,
              (io.grpc.stub.StreamObserver<Query.CheckImportFilesResponse>) responseObserver);
          break;
        case METHODID_BACKUP:
          serviceImpl.backup((Query.BackupRequest) request,
              (io.grpc.stub.StreamObserver<Query.BackupResponse>) responseObserver);
          break;
        case METHODID_RESTORE:
          serviceImpl.restore((Query.RestoreRequest) request,
              (io.grpc.stub.StreamObserver<Query.RestoreResponse>) responseObserver);
          break;
        // Reached only if a handler were built with an id outside 0 to 9; bindService never does
        // that.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls. The service has neither kind, so
     * every id ends in the AssertionError below.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies the protobuf schema behind the service; gRPC tooling such as server reflection reads
   * these suppliers from the descriptors.
   */
  private static abstract class QueryServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    QueryServiceBaseDescriptorSupplier() {}

    /**
     * Returns the file descriptor held by the Query outer class, which holds every message and
     * service defined in the proto file.
     */
    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Query.getDescriptor();
    }

    /**
     * Looks up the service by its short name within that file, which must match the service name
     * declared in the proto.
     */
    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("QueryService");
    }
  }

  /**
   * Supplier attached to the whole ServiceDescriptor; it adds nothing to the base and only gives
   * that use its own type.
   */
  private static final class QueryServiceFileDescriptorSupplier
      extends QueryServiceBaseDescriptorSupplier {
    QueryServiceFileDescriptorSupplier() {}
  }

  /**
   * Supplier attached to each MethodDescriptor, narrowing the schema lookup to one method.
   */
  private static final class QueryServiceMethodDescriptorSupplier
      extends QueryServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short method name such as "Login", not the full slash-joined name.
     */
    private final String methodName;

    QueryServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the protobuf method descriptor by that short name inside QueryService; the lookup
     * runs on each call, with no caching here.
     */
    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the ServiceDescriptor, filled on first call of getServiceDescriptor and then never
   * replaced.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns one ServiceDescriptor naming the service and all ten methods; bindService uses it, so
   * the server definition and this list must hold the same methods.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the common path costs one volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Takes the class lock shared with the method getters; because the lock is reentrant, the
      // getter calls inside the builder do not deadlock.
      synchronized (QueryServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Builds the descriptor from each method getter, so building it also builds any method
          // descriptor not yet cached, then publishes it through the volatile field.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new QueryServiceFileDescriptorSupplier())
              .addMethod(getLoginMethod())
              .addMethod(getLogoutMethod())
              .addMethod(getQueryMethod())
              .addMethod(getCloseQueryMethod())
              .addMethod(getSetGraphMethod())
              .addMethod(getGetClusterLeaderMethod())
              .addMethod(getBulkloadMethod())
              .addMethod(getCheckImportFilesMethod())
              .addMethod(getBackupMethod())
              .addMethod(getRestoreMethod())
              .build();
        }
      }
    }
    // Returns the cached or newly built descriptor, never null after the first successful call.
    return result;
  }
}
