/*
 * Declares the client and server bindings for the fifteen unary RPCs of the meta.MetaService gRPC
 * service, whose requests and responses are protobuf messages from the Meta and Node classes. Each
 * RPC has a lazily built, cached MethodDescriptor that fixes its full name, call type and
 * marshallers. On the client side, the async, blocking and future stubs hand that descriptor and
 * the request to a channel. On the server side, bindService attaches the same descriptors to a
 * MetaServiceImplBase through MethodHandlers, which routes each incoming call by an integer id to
 * the matching overridable method. The descriptor caches and the service descriptor are shared
 * static state, built under double-checked locking on the class object so that threads may call
 * the getters in any order.
 */
package meta;

import static io.grpc.MethodDescriptor.generateFullMethodName;

import node.Node;

/**
 * The class acts only as a namespace: the private constructor below stops instances from being
 * made, so callers go through the static descriptor getters, the three newStub factories and the
 * nested types.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class MetaServiceGrpc {

  private MetaServiceGrpc() {}

  /**
   * Fully qualified service name, made of the proto package and the service name. Every full
   * method name is this value, a slash and the RPC name, for example meta.MetaService/GetTso, and
   * the service descriptor is registered under this value.
   */
  public static final java.lang.String SERVICE_NAME = "meta.MetaService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Meta.GetTsMsg,
      Meta.ReplyMsg> getGetTransactionTsMethod;

  /**
   * The RpcMethod annotation repeats the name, the request and response types and the UNARY kind
   * that the builder below sets. This lets tooling read the method's shape without calling the
   * getter, and the two must be kept in step whenever the RPC changes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTransactionTs",
      requestType = Meta.GetTsMsg.class,
      responseType = Meta.ReplyMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.GetTsMsg,
      Meta.ReplyMsg> getGetTransactionTsMethod() {
    // Copies the volatile field into a local so the fast path reads it only once. Once
    // initialization is done, every call returns through the first check without taking the lock.
    io.grpc.MethodDescriptor<Meta.GetTsMsg, Meta.ReplyMsg> getGetTransactionTsMethod;
    // First check, made without the lock. A non-null value means some earlier call has already
    // published a fully built descriptor, and volatile makes that object and all its fields
    // visible to this thread.
    if ((getGetTransactionTsMethod = MetaServiceGrpc.getGetTransactionTsMethod) == null) {
      // Locks on the class object, the same monitor that every other lazy getter here and
      // getServiceDescriptor use. Java monitors are reentrant, so getServiceDescriptor can call
      // these getters while it already holds the lock without deadlocking.
      synchronized (MetaServiceGrpc.class) {
        // Second check, made under the lock. It stops two threads that both saw null from each
        // building a descriptor, where the later write would replace an instance the first caller
        // may already hold.
        if ((getGetTransactionTsMethod = MetaServiceGrpc.getGetTransactionTsMethod) == null) {
          // Builds the descriptor and assigns it to the field and the local in one expression; the
          // field is written only after build() returns, so no thread sees a half-configured
          // descriptor. UNARY means exactly one request message and one response message per call.
          // Each marshaller uses its type's default instance as the parser prototype to turn
          // Meta.GetTsMsg and Meta.ReplyMsg into and out of bytes.
          MetaServiceGrpc.getGetTransactionTsMethod = getGetTransactionTsMethod =
              io.grpc.MethodDescriptor.<Meta.GetTsMsg, Meta.ReplyMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetTransactionTs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetTsMsg.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ReplyMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetTransactionTs"))
              .build();
        }
      }
    }
    // Returns the local rather than the field, which spares a second volatile read.
    return getGetTransactionTsMethod;
  }

  /**
   * Cache for the GetMinReadTs descriptor, null until first use. It is volatile so the
   * double-checked getter below can publish it. Its response type, Meta.ReplyMsg, is shared with
   * GetTransactionTs and AddNewJob.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.MinReadTsMsg,
      Meta.ReplyMsg> getGetMinReadTsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetMinReadTs",
      requestType = Meta.MinReadTsMsg.class,
      responseType = Meta.ReplyMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.MinReadTsMsg,
      Meta.ReplyMsg> getGetMinReadTsMethod() {
    // Same double-checked pattern as getGetTransactionTsMethod; only the RPC name and the request
    // type, Meta.MinReadTsMsg, differ.
    io.grpc.MethodDescriptor<Meta.MinReadTsMsg, Meta.ReplyMsg> getGetMinReadTsMethod;
    if ((getGetMinReadTsMethod = MetaServiceGrpc.getGetMinReadTsMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetMinReadTsMethod = MetaServiceGrpc.getGetMinReadTsMethod) == null) {
          // setSampledToLocalTracing(true) allows gRPC's tracing support to sample calls of this
          // method into its local trace store. Every descriptor in this class sets it the same
          // way.
          MetaServiceGrpc.getGetMinReadTsMethod = getGetMinReadTsMethod =
              io.grpc.MethodDescriptor.<Meta.MinReadTsMsg, Meta.ReplyMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetMinReadTs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.MinReadTsMsg.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ReplyMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetMinReadTs"))
              .build();
        }
      }
    }
    return getGetMinReadTsMethod;
  }

  /**
   * Cache for RegisterNode, whose request type comes from the imported node.Node class rather than
   * from Meta. SyncHeartbeat accepts the same Node.NodeInfoMsg request.
   */
  private static volatile io.grpc.MethodDescriptor<Node.NodeInfoMsg,
      Meta.ClusterInfoMsg> getRegisterNodeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RegisterNode",
      requestType = Node.NodeInfoMsg.class,
      responseType = Meta.ClusterInfoMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Node.NodeInfoMsg,
      Meta.ClusterInfoMsg> getRegisterNodeMethod() {
    // Same lazy initialization as the getters above, with Node.NodeInfoMsg as the request and
    // Meta.ClusterInfoMsg as the response.
    io.grpc.MethodDescriptor<Node.NodeInfoMsg, Meta.ClusterInfoMsg> getRegisterNodeMethod;
    if ((getRegisterNodeMethod = MetaServiceGrpc.getRegisterNodeMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getRegisterNodeMethod = MetaServiceGrpc.getRegisterNodeMethod) == null) {
          // The request marshaller parses Node.NodeInfoMsg, so both client and server need the
          // node message definitions as well as the meta ones for this call to decode.
          MetaServiceGrpc.getRegisterNodeMethod = getRegisterNodeMethod =
              io.grpc.MethodDescriptor.<Node.NodeInfoMsg, Meta.ClusterInfoMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RegisterNode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Node.NodeInfoMsg.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ClusterInfoMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("RegisterNode"))
              .build();
        }
      }
    }
    return getRegisterNodeMethod;
  }

  /**
   * Cache for SyncHeartbeat, the only RPC here whose response is the well-known type
   * com.google.protobuf.Empty. A successful call therefore carries no payload back.
   */
  private static volatile io.grpc.MethodDescriptor<Node.NodeInfoMsg,
      com.google.protobuf.Empty> getSyncHeartbeatMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SyncHeartbeat",
      requestType = Node.NodeInfoMsg.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Node.NodeInfoMsg,
      com.google.protobuf.Empty> getSyncHeartbeatMethod() {
    // Same double-checked lazy build; the field is read once outside the lock and once more inside
    // it.
    io.grpc.MethodDescriptor<Node.NodeInfoMsg, com.google.protobuf.Empty> getSyncHeartbeatMethod;
    if ((getSyncHeartbeatMethod = MetaServiceGrpc.getSyncHeartbeatMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getSyncHeartbeatMethod = MetaServiceGrpc.getSyncHeartbeatMethod) == null) {
          // An Empty response still needs a marshaller. Its default instance acts as the parser
          // prototype just as any other message's does.
          MetaServiceGrpc.getSyncHeartbeatMethod = getSyncHeartbeatMethod =
              io.grpc.MethodDescriptor.<Node.NodeInfoMsg, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SyncHeartbeat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Node.NodeInfoMsg.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("SyncHeartbeat"))
              .build();
        }
      }
    }
    return getSyncHeartbeatMethod;
  }

  /**
   * Cache for GetTso. Its request and response types, Meta.TsoRequest and Meta.TsoResponse, are
   * used by no other RPC in this service.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.TsoRequest,
      Meta.TsoResponse> getGetTsoMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTso",
      requestType = Meta.TsoRequest.class,
      responseType = Meta.TsoResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.TsoRequest,
      Meta.TsoResponse> getGetTsoMethod() {
    io.grpc.MethodDescriptor<Meta.TsoRequest, Meta.TsoResponse> getGetTsoMethod;
    if ((getGetTsoMethod = MetaServiceGrpc.getGetTsoMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetTsoMethod = MetaServiceGrpc.getGetTsoMethod) == null) {
          // The name handed to generateFullMethodName combines with SERVICE_NAME to give
          // meta.MetaService/GetTso, the same string the annotation above spells out. That string
          // is the path the call travels under on the wire.
          MetaServiceGrpc.getGetTsoMethod = getGetTsoMethod =
              io.grpc.MethodDescriptor.<Meta.TsoRequest, Meta.TsoResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetTso"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.TsoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.TsoResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetTso"))
              .build();
        }
      }
    }
    return getGetTsoMethod;
  }

  /**
   * Cache for GetClusterInfo. Its response, Meta.ClusterInfoMsg, is the same type RegisterNode
   * returns, so both replies are parsed by the same kind of marshaller.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.ClusterInfoRequest,
      Meta.ClusterInfoMsg> getGetClusterInfoMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetClusterInfo",
      requestType = Meta.ClusterInfoRequest.class,
      responseType = Meta.ClusterInfoMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.ClusterInfoRequest,
      Meta.ClusterInfoMsg> getGetClusterInfoMethod() {
    io.grpc.MethodDescriptor<Meta.ClusterInfoRequest, Meta.ClusterInfoMsg> getGetClusterInfoMethod;
    if ((getGetClusterInfoMethod = MetaServiceGrpc.getGetClusterInfoMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetClusterInfoMethod = MetaServiceGrpc.getGetClusterInfoMethod) == null) {
          // The schema supplier built here resolves the proto method named GetClusterInfo only
          // when reflection first asks for it, not at construction time.
          MetaServiceGrpc.getGetClusterInfoMethod = getGetClusterInfoMethod =
              io.grpc.MethodDescriptor.<Meta.ClusterInfoRequest, Meta.ClusterInfoMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetClusterInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ClusterInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ClusterInfoMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetClusterInfo"))
              .build();
        }
      }
    }
    return getGetClusterInfoMethod;
  }

  /**
   * Cache for the GetGraphInfo descriptor, which maps Meta.GraphInfoRequest to Meta.GraphInfoMsg.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.GraphInfoRequest,
      Meta.GraphInfoMsg> getGetGraphInfoMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetGraphInfo",
      requestType = Meta.GraphInfoRequest.class,
      responseType = Meta.GraphInfoMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.GraphInfoRequest,
      Meta.GraphInfoMsg> getGetGraphInfoMethod() {
    io.grpc.MethodDescriptor<Meta.GraphInfoRequest, Meta.GraphInfoMsg> getGetGraphInfoMethod;
    if ((getGetGraphInfoMethod = MetaServiceGrpc.getGetGraphInfoMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetGraphInfoMethod = MetaServiceGrpc.getGetGraphInfoMethod) == null) {
          // Built once under the class lock in the same way as the other descriptors, then reused
          // by every stub call and by the server binding.
          MetaServiceGrpc.getGetGraphInfoMethod = getGetGraphInfoMethod =
              io.grpc.MethodDescriptor.<Meta.GraphInfoRequest, Meta.GraphInfoMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetGraphInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GraphInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GraphInfoMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetGraphInfo"))
              .build();
        }
      }
    }
    return getGetGraphInfoMethod;
  }

  /**
   * Cache for GetAllNodes, which maps Meta.GetAllNodesRequest to Meta.GetAllNodesResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.GetAllNodesRequest,
      Meta.GetAllNodesResponse> getGetAllNodesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetAllNodes",
      requestType = Meta.GetAllNodesRequest.class,
      responseType = Meta.GetAllNodesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.GetAllNodesRequest,
      Meta.GetAllNodesResponse> getGetAllNodesMethod() {
    io.grpc.MethodDescriptor<Meta.GetAllNodesRequest, Meta.GetAllNodesResponse> getGetAllNodesMethod;
    if ((getGetAllNodesMethod = MetaServiceGrpc.getGetAllNodesMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetAllNodesMethod = MetaServiceGrpc.getGetAllNodesMethod) == null) {
          // The descriptor object built here is the one instance that clients and the server share
          // for this RPC after the first call.
          MetaServiceGrpc.getGetAllNodesMethod = getGetAllNodesMethod =
              io.grpc.MethodDescriptor.<Meta.GetAllNodesRequest, Meta.GetAllNodesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetAllNodes"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetAllNodesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetAllNodesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetAllNodes"))
              .build();
        }
      }
    }
    return getGetAllNodesMethod;
  }

  /**
   * Cache for GetNode, which maps Meta.GetNodeRequest to Meta.GetNodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.GetNodeRequest,
      Meta.GetNodeResponse> getGetNodeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetNode",
      requestType = Meta.GetNodeRequest.class,
      responseType = Meta.GetNodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.GetNodeRequest,
      Meta.GetNodeResponse> getGetNodeMethod() {
    io.grpc.MethodDescriptor<Meta.GetNodeRequest, Meta.GetNodeResponse> getGetNodeMethod;
    if ((getGetNodeMethod = MetaServiceGrpc.getGetNodeMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetNodeMethod = MetaServiceGrpc.getGetNodeMethod) == null) {
          // Like the others, this is built only on first demand, whether that demand comes from a
          // stub, from bindService or from getServiceDescriptor.
          MetaServiceGrpc.getGetNodeMethod = getGetNodeMethod =
              io.grpc.MethodDescriptor.<Meta.GetNodeRequest, Meta.GetNodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetNode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetNodeRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetNodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetNode"))
              .build();
        }
      }
    }
    return getGetNodeMethod;
  }

  /**
   * Cache for UpdateNode, which maps Meta.UpdateNodeRequest to Meta.UpdateNodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.UpdateNodeRequest,
      Meta.UpdateNodeResponse> getUpdateNodeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateNode",
      requestType = Meta.UpdateNodeRequest.class,
      responseType = Meta.UpdateNodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.UpdateNodeRequest,
      Meta.UpdateNodeResponse> getUpdateNodeMethod() {
    io.grpc.MethodDescriptor<Meta.UpdateNodeRequest, Meta.UpdateNodeResponse> getUpdateNodeMethod;
    if ((getUpdateNodeMethod = MetaServiceGrpc.getUpdateNodeMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getUpdateNodeMethod = MetaServiceGrpc.getUpdateNodeMethod) == null) {
          // Uses the same builder steps as every other RPC; only the generic types, the name
          // string and the default instances change.
          MetaServiceGrpc.getUpdateNodeMethod = getUpdateNodeMethod =
              io.grpc.MethodDescriptor.<Meta.UpdateNodeRequest, Meta.UpdateNodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateNode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.UpdateNodeRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.UpdateNodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("UpdateNode"))
              .build();
        }
      }
    }
    return getUpdateNodeMethod;
  }

  /**
   * Cache for DeleteNode, which maps Meta.DeleteNodeRequest to Meta.DeleteNodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.DeleteNodeRequest,
      Meta.DeleteNodeResponse> getDeleteNodeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteNode",
      requestType = Meta.DeleteNodeRequest.class,
      responseType = Meta.DeleteNodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.DeleteNodeRequest,
      Meta.DeleteNodeResponse> getDeleteNodeMethod() {
    io.grpc.MethodDescriptor<Meta.DeleteNodeRequest, Meta.DeleteNodeResponse> getDeleteNodeMethod;
    if ((getDeleteNodeMethod = MetaServiceGrpc.getDeleteNodeMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getDeleteNodeMethod = MetaServiceGrpc.getDeleteNodeMethod) == null) {
          // The string DeleteNode is used twice here, once for the wire name and once for the
          // schema lookup, and both spellings must match the proto method name.
          MetaServiceGrpc.getDeleteNodeMethod = getDeleteNodeMethod =
              io.grpc.MethodDescriptor.<Meta.DeleteNodeRequest, Meta.DeleteNodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteNode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.DeleteNodeRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.DeleteNodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("DeleteNode"))
              .build();
        }
      }
    }
    return getDeleteNodeMethod;
  }

  /**
   * Cache for AddNewJob. It takes Meta.JobSpecMsg and replies with the shared Meta.ReplyMsg.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.JobSpecMsg,
      Meta.ReplyMsg> getAddNewJobMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AddNewJob",
      requestType = Meta.JobSpecMsg.class,
      responseType = Meta.ReplyMsg.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.JobSpecMsg,
      Meta.ReplyMsg> getAddNewJobMethod() {
    io.grpc.MethodDescriptor<Meta.JobSpecMsg, Meta.ReplyMsg> getAddNewJobMethod;
    if ((getAddNewJobMethod = MetaServiceGrpc.getAddNewJobMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getAddNewJobMethod = MetaServiceGrpc.getAddNewJobMethod) == null) {
          // The response marshaller is of the same type as the one used for GetTransactionTs and
          // GetMinReadTs, but each descriptor builds its own marshaller instance.
          MetaServiceGrpc.getAddNewJobMethod = getAddNewJobMethod =
              io.grpc.MethodDescriptor.<Meta.JobSpecMsg, Meta.ReplyMsg>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AddNewJob"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.JobSpecMsg.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ReplyMsg.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("AddNewJob"))
              .build();
        }
      }
    }
    return getAddNewJobMethod;
  }

  /**
   * Cache for GetAllGraphs, which maps Meta.GetAllGraphsRequest to Meta.GetAllGraphsResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.GetAllGraphsRequest,
      Meta.GetAllGraphsResponse> getGetAllGraphsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetAllGraphs",
      requestType = Meta.GetAllGraphsRequest.class,
      responseType = Meta.GetAllGraphsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.GetAllGraphsRequest,
      Meta.GetAllGraphsResponse> getGetAllGraphsMethod() {
    io.grpc.MethodDescriptor<Meta.GetAllGraphsRequest, Meta.GetAllGraphsResponse> getGetAllGraphsMethod;
    if ((getGetAllGraphsMethod = MetaServiceGrpc.getGetAllGraphsMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetAllGraphsMethod = MetaServiceGrpc.getGetAllGraphsMethod) == null) {
          // Built under the shared class lock, so it contends with the other getters only during
          // first initialization.
          MetaServiceGrpc.getGetAllGraphsMethod = getGetAllGraphsMethod =
              io.grpc.MethodDescriptor.<Meta.GetAllGraphsRequest, Meta.GetAllGraphsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetAllGraphs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetAllGraphsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.GetAllGraphsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetAllGraphs"))
              .build();
        }
      }
    }
    return getGetAllGraphsMethod;
  }

  /**
   * Cache for GetConfigFromMeta, which maps Meta.ConfigFromMetaRequest to
   * Meta.ConfigFromMetaResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.ConfigFromMetaRequest,
      Meta.ConfigFromMetaResponse> getGetConfigFromMetaMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetConfigFromMeta",
      requestType = Meta.ConfigFromMetaRequest.class,
      responseType = Meta.ConfigFromMetaResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.ConfigFromMetaRequest,
      Meta.ConfigFromMetaResponse> getGetConfigFromMetaMethod() {
    io.grpc.MethodDescriptor<Meta.ConfigFromMetaRequest, Meta.ConfigFromMetaResponse> getGetConfigFromMetaMethod;
    if ((getGetConfigFromMetaMethod = MetaServiceGrpc.getGetConfigFromMetaMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getGetConfigFromMetaMethod = MetaServiceGrpc.getGetConfigFromMetaMethod) == null) {
          // Same construction as the other descriptors, with the full name
          // meta.MetaService/GetConfigFromMeta.
          MetaServiceGrpc.getGetConfigFromMetaMethod = getGetConfigFromMetaMethod =
              io.grpc.MethodDescriptor.<Meta.ConfigFromMetaRequest, Meta.ConfigFromMetaResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetConfigFromMeta"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ConfigFromMetaRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.ConfigFromMetaResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("GetConfigFromMeta"))
              .build();
        }
      }
    }
    return getGetConfigFromMetaMethod;
  }

  /**
   * Cache for RunSystemCtrl, the last of the fifteen descriptors. getServiceDescriptor adds it
   * last, and its handler id, METHODID_RUN_SYSTEM_CTRL, is 14.
   */
  private static volatile io.grpc.MethodDescriptor<Meta.RunSystemCtrlRequest,
      Meta.RunSystemCtrlResponse> getRunSystemCtrlMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RunSystemCtrl",
      requestType = Meta.RunSystemCtrlRequest.class,
      responseType = Meta.RunSystemCtrlResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Meta.RunSystemCtrlRequest,
      Meta.RunSystemCtrlResponse> getRunSystemCtrlMethod() {
    io.grpc.MethodDescriptor<Meta.RunSystemCtrlRequest, Meta.RunSystemCtrlResponse> getRunSystemCtrlMethod;
    if ((getRunSystemCtrlMethod = MetaServiceGrpc.getRunSystemCtrlMethod) == null) {
      synchronized (MetaServiceGrpc.class) {
        if ((getRunSystemCtrlMethod = MetaServiceGrpc.getRunSystemCtrlMethod) == null) {
          // Once built, this descriptor is what the async, blocking and future stubs pass to the
          // channel when RunSystemCtrl is called.
          MetaServiceGrpc.getRunSystemCtrlMethod = getRunSystemCtrlMethod =
              io.grpc.MethodDescriptor.<Meta.RunSystemCtrlRequest, Meta.RunSystemCtrlResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RunSystemCtrl"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.RunSystemCtrlRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Meta.RunSystemCtrlResponse.getDefaultInstance()))
              .setSchemaDescriptor(new MetaServiceMethodDescriptorSupplier("RunSystemCtrl"))
              .build();
        }
      }
    }
    // Returns the cached descriptor, or the one just built when this call did the initializing.
    return getRunSystemCtrlMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static MetaServiceStub newStub(io.grpc.Channel channel) {
    // Stub constructors are private, so the library builds stubs through this anonymous factory.
    // AbstractStub.newStub calls it with the given channel and default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<MetaServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MetaServiceStub>() {
        @java.lang.Override
        public MetaServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Each call creates a fresh stub. Changing the deadline or other options later goes
          // through build and yields a new stub rather than altering this one.
          return new MetaServiceStub(channel, callOptions);
        }
      };
    // The stub returned here reports every result through StreamObserver callbacks and does not
    // block the caller.
    return MetaServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static MetaServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the blocking stub, following the same pattern as newStub so the private
    // constructor stays the only way in.
    io.grpc.stub.AbstractStub.StubFactory<MetaServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MetaServiceBlockingStub>() {
        @java.lang.Override
        public MetaServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MetaServiceBlockingStub(channel, callOptions);
        }
      };
    // Calls on this stub hold the calling thread until the server replies or the call fails.
    return MetaServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static MetaServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub. Only unary calls fit this style, and every RPC of this service
    // is unary.
    io.grpc.stub.AbstractStub.StubFactory<MetaServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MetaServiceFutureStub>() {
        @java.lang.Override
        public MetaServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MetaServiceFutureStub(channel, callOptions);
        }
      };
    // Each method on the returned stub yields a ListenableFuture straight away instead of taking
    // an observer.
    return MetaServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base class. A service implementation subclasses it and overrides the RPCs it
   * handles, and any method left as it is answers with gRPC status UNIMPLEMENTED. bindService
   * registers all fifteen methods either way, so an unoverridden RPC still reaches this class
   * instead of being rejected as an unknown method.
   */
  public static abstract class MetaServiceImplBase implements io.grpc.BindableService {

    /**
     * Default for GetTransactionTs: it ends the call with UNIMPLEMENTED through responseObserver
     * and ignores the request.
     */
    public void getTransactionTs(Meta.GetTsMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTransactionTsMethod(), responseObserver);
    }

    /**
     * An override must finish each unary call exactly once: either onNext with one reply followed
     * by onCompleted, or onError. A call that gets neither is left open until the client gives up.
     */
    public void getMinReadTs(Meta.MinReadTsMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMinReadTsMethod(), responseObserver);
    }

    /**
     * Default for RegisterNode; an override answers with a Meta.ClusterInfoMsg.
     */
    public void registerNode(Node.NodeInfoMsg request,
        io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRegisterNodeMethod(), responseObserver);
    }

    /**
     * An override of SyncHeartbeat still has to send an Empty instance through onNext before
     * onCompleted, because a unary call expects one response message.
     */
    public void syncHeartbeat(Node.NodeInfoMsg request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSyncHeartbeatMethod(), responseObserver);
    }

    /**
     * Default for GetTso, which reports UNIMPLEMENTED until it is overridden.
     */
    public void getTso(Meta.TsoRequest request,
        io.grpc.stub.StreamObserver<Meta.TsoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTsoMethod(), responseObserver);
    }

    public void getClusterInfo(Meta.ClusterInfoRequest request,
        io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetClusterInfoMethod(), responseObserver);
    }

    public void getGraphInfo(Meta.GraphInfoRequest request,
        io.grpc.stub.StreamObserver<Meta.GraphInfoMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetGraphInfoMethod(), responseObserver);
    }

    /**
     * The remaining defaults, from here through runSystemCtrl, behave the same way: each one
     * refers to its own descriptor so that the status error is tied to the right method.
     */
    public void getAllNodes(Meta.GetAllNodesRequest request,
        io.grpc.stub.StreamObserver<Meta.GetAllNodesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAllNodesMethod(), responseObserver);
    }

    public void getNode(Meta.GetNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.GetNodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetNodeMethod(), responseObserver);
    }

    public void updateNode(Meta.UpdateNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.UpdateNodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateNodeMethod(), responseObserver);
    }

    public void deleteNode(Meta.DeleteNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.DeleteNodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteNodeMethod(), responseObserver);
    }

    public void addNewJob(Meta.JobSpecMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAddNewJobMethod(), responseObserver);
    }

    public void getAllGraphs(Meta.GetAllGraphsRequest request,
        io.grpc.stub.StreamObserver<Meta.GetAllGraphsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAllGraphsMethod(), responseObserver);
    }

    public void getConfigFromMeta(Meta.ConfigFromMetaRequest request,
        io.grpc.stub.StreamObserver<Meta.ConfigFromMetaResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetConfigFromMetaMethod(), responseObserver);
    }

    /**
     * Default for RunSystemCtrl, the last overridable RPC.
     */
    public void runSystemCtrl(Meta.RunSystemCtrlRequest request,
        io.grpc.stub.StreamObserver<Meta.RunSystemCtrlResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRunSystemCtrlMethod(), responseObserver);
    }

    /**
     * Builds the definition the server registers. Each addMethod pairs a descriptor with a
     * MethodHandlers holding this instance and a METHODID constant, and asyncUnaryCall adapts that
     * handler to gRPC's unary call handling. The library checks that the methods added match those
     * in getServiceDescriptor(). Each id must be the one the handler switch maps to the same RPC,
     * or the call reaches the wrong method and its request cast fails. Marking the method final
     * keeps subclasses from changing this wiring.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetTransactionTsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.GetTsMsg,
                Meta.ReplyMsg>(
                  this, METHODID_GET_TRANSACTION_TS)))
          .addMethod(
            getGetMinReadTsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.MinReadTsMsg,
                Meta.ReplyMsg>(
                  this, METHODID_GET_MIN_READ_TS)))
          .addMethod(
            getRegisterNodeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Node.NodeInfoMsg,
                Meta.ClusterInfoMsg>(
                  this, METHODID_REGISTER_NODE)))
          .addMethod(
            getSyncHeartbeatMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Node.NodeInfoMsg,
                com.google.protobuf.Empty>(
                  this, METHODID_SYNC_HEARTBEAT)))
          .addMethod(
            getGetTsoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.TsoRequest,
                Meta.TsoResponse>(
                  this, METHODID_GET_TSO)))
          .addMethod(
            getGetClusterInfoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.ClusterInfoRequest,
                Meta.ClusterInfoMsg>(
                  this, METHODID_GET_CLUSTER_INFO)))
          .addMethod(
            getGetGraphInfoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.GraphInfoRequest,
                Meta.GraphInfoMsg>(
                  this, METHODID_GET_GRAPH_INFO)))
          .addMethod(
            getGetAllNodesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.GetAllNodesRequest,
                Meta.GetAllNodesResponse>(
                  this, METHODID_GET_ALL_NODES)))
          .addMethod(
            getGetNodeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.GetNodeRequest,
                Meta.GetNodeResponse>(
                  this, METHODID_GET_NODE)))
          .addMethod(
            getUpdateNodeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.UpdateNodeRequest,
                Meta.UpdateNodeResponse>(
                  this, METHODID_UPDATE_NODE)))
          .addMethod(
            getDeleteNodeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.DeleteNodeRequest,
                Meta.DeleteNodeResponse>(
                  this, METHODID_DELETE_NODE)))
          .addMethod(
            getAddNewJobMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.JobSpecMsg,
                Meta.ReplyMsg>(
                  this, METHODID_ADD_NEW_JOB)))
          .addMethod(
            getGetAllGraphsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.GetAllGraphsRequest,
                Meta.GetAllGraphsResponse>(
                  this, METHODID_GET_ALL_GRAPHS)))
          .addMethod(
            getGetConfigFromMetaMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.ConfigFromMetaRequest,
                Meta.ConfigFromMetaResponse>(
                  this, METHODID_GET_CONFIG_FROM_META)))
          .addMethod(
            getRunSystemCtrlMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Meta.RunSystemCtrlRequest,
                Meta.RunSystemCtrlResponse>(
                  this, METHODID_RUN_SYSTEM_CTRL)))
          .build();
    }
  }

  /**
   * Client stub whose calls return at once and deliver the single response, or an error, to the
   * StreamObserver the caller supplies.
   */
  public static final class MetaServiceStub extends io.grpc.stub.AbstractAsyncStub<MetaServiceStub> {
    /**
     * Reachable only through the factory in newStub and through build, which keeps every instance
     * tied to a channel and a set of call options.
     */
    private MetaServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The stub library calls this when a with-method such as withDeadlineAfter derives a copy. It
     * must return this concrete type so that chained option calls keep the MetaService methods
     * available.
     */
    @java.lang.Override
    protected MetaServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MetaServiceStub(channel, callOptions);
    }

    /**
     * Each invocation opens a new ClientCall on the stub's channel with this stub's call options
     * and sends the request. The observer then gets onNext once followed by onCompleted, or
     * onError with the failure status.
     */
    public void getTransactionTs(Meta.GetTsMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetTransactionTsMethod(), getCallOptions()), request, responseObserver);
    }

    public void getMinReadTs(Meta.MinReadTsMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMinReadTsMethod(), getCallOptions()), request, responseObserver);
    }

    public void registerNode(Node.NodeInfoMsg request,
        io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRegisterNodeMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * On success the observer receives an Empty message, so callers act on completion rather than
     * on its contents.
     */
    public void syncHeartbeat(Node.NodeInfoMsg request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSyncHeartbeatMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Works like getTransactionTs, using the GetTso descriptor and Meta.TsoResponse.
     */
    public void getTso(Meta.TsoRequest request,
        io.grpc.stub.StreamObserver<Meta.TsoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetTsoMethod(), getCallOptions()), request, responseObserver);
    }

    public void getClusterInfo(Meta.ClusterInfoRequest request,
        io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetClusterInfoMethod(), getCallOptions()), request, responseObserver);
    }

    public void getGraphInfo(Meta.GraphInfoRequest request,
        io.grpc.stub.StreamObserver<Meta.GraphInfoMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetGraphInfoMethod(), getCallOptions()), request, responseObserver);
    }

    public void getAllNodes(Meta.GetAllNodesRequest request,
        io.grpc.stub.StreamObserver<Meta.GetAllNodesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetAllNodesMethod(), getCallOptions()), request, responseObserver);
    }

    public void getNode(Meta.GetNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.GetNodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetNodeMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateNode(Meta.UpdateNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.UpdateNodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateNodeMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteNode(Meta.DeleteNodeRequest request,
        io.grpc.stub.StreamObserver<Meta.DeleteNodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteNodeMethod(), getCallOptions()), request, responseObserver);
    }

    public void addNewJob(Meta.JobSpecMsg request,
        io.grpc.stub.StreamObserver<Meta.ReplyMsg> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAddNewJobMethod(), getCallOptions()), request, responseObserver);
    }

    public void getAllGraphs(Meta.GetAllGraphsRequest request,
        io.grpc.stub.StreamObserver<Meta.GetAllGraphsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetAllGraphsMethod(), getCallOptions()), request, responseObserver);
    }

    public void getConfigFromMeta(Meta.ConfigFromMetaRequest request,
        io.grpc.stub.StreamObserver<Meta.ConfigFromMetaResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetConfigFromMetaMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Last async method. Like the others, it starts its own ClientCall, so concurrent calls on one
     * stub do not share state.
     */
    public void runSystemCtrl(Meta.RunSystemCtrlRequest request,
        io.grpc.stub.StreamObserver<Meta.RunSystemCtrlResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRunSystemCtrlMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Client stub that turns each RPC into an ordinary method call returning the response.
   */
  public static final class MetaServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<MetaServiceBlockingStub> {
    private MetaServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns a blocking stub with the given channel and options, which is how with-methods keep
     * the return type.
     */
    @java.lang.Override
    protected MetaServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MetaServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the reply arrives. A failed call surfaces as a StatusRuntimeException, not as a
     * return value, so callers handle errors with try/catch.
     */
    public Meta.ReplyMsg getTransactionTs(Meta.GetTsMsg request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetTransactionTsMethod(), getCallOptions(), request);
    }

    public Meta.ReplyMsg getMinReadTs(Meta.MinReadTsMsg request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMinReadTsMethod(), getCallOptions(), request);
    }

    public Meta.ClusterInfoMsg registerNode(Node.NodeInfoMsg request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRegisterNodeMethod(), getCallOptions(), request);
    }

    /**
     * Returns the Empty reply only once the server has acknowledged the call; reaching the next
     * statement is itself the sign that the call succeeded.
     */
    public com.google.protobuf.Empty syncHeartbeat(Node.NodeInfoMsg request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSyncHeartbeatMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking pattern, mapping Meta.TsoRequest to Meta.TsoResponse.
     */
    public Meta.TsoResponse getTso(Meta.TsoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetTsoMethod(), getCallOptions(), request);
    }

    public Meta.ClusterInfoMsg getClusterInfo(Meta.ClusterInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetClusterInfoMethod(), getCallOptions(), request);
    }

    public Meta.GraphInfoMsg getGraphInfo(Meta.GraphInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetGraphInfoMethod(), getCallOptions(), request);
    }

    public Meta.GetAllNodesResponse getAllNodes(Meta.GetAllNodesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetAllNodesMethod(), getCallOptions(), request);
    }

    public Meta.GetNodeResponse getNode(Meta.GetNodeRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetNodeMethod(), getCallOptions(), request);
    }

    public Meta.UpdateNodeResponse updateNode(Meta.UpdateNodeRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateNodeMethod(), getCallOptions(), request);
    }

    public Meta.DeleteNodeResponse deleteNode(Meta.DeleteNodeRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteNodeMethod(), getCallOptions(), request);
    }

    public Meta.ReplyMsg addNewJob(Meta.JobSpecMsg request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAddNewJobMethod(), getCallOptions(), request);
    }

    public Meta.GetAllGraphsResponse getAllGraphs(Meta.GetAllGraphsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetAllGraphsMethod(), getCallOptions(), request);
    }

    public Meta.ConfigFromMetaResponse getConfigFromMeta(Meta.ConfigFromMetaRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetConfigFromMetaMethod(), getCallOptions(), request);
    }

    /**
     * Last blocking method; the deadline, if any, comes from this stub's call options.
     */
    public Meta.RunSystemCtrlResponse runSystemCtrl(Meta.RunSystemCtrlRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRunSystemCtrlMethod(), getCallOptions(), request);
    }
  }

  /**
   * Client stub that returns Guava ListenableFutures, which lets callers chain callbacks or wait
   * for the result on their own schedule.
   */
  public static final class MetaServiceFutureStub extends io.grpc.stub.AbstractFutureStub<MetaServiceFutureStub> {
    private MetaServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns a new future stub carrying the changed options; the stub that calls it keeps its old
     * options.
     */
    @java.lang.Override
    protected MetaServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MetaServiceFutureStub(channel, callOptions);
    }

    /**
     * Starts the call and returns immediately. The future completes with the reply or fails with
     * the call's status exception, and cancelling the future cancels the call.
     */
    public com.google.common.util.concurrent.ListenableFuture<Meta.ReplyMsg> getTransactionTs(
        Meta.GetTsMsg request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetTransactionTsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.ReplyMsg> getMinReadTs(
        Meta.MinReadTsMsg request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMinReadTsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.ClusterInfoMsg> registerNode(
        Node.NodeInfoMsg request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRegisterNodeMethod(), getCallOptions()), request);
    }

    /**
     * The future for SyncHeartbeat completes with an Empty value when the call succeeds.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> syncHeartbeat(
        Node.NodeInfoMsg request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSyncHeartbeatMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.TsoResponse> getTso(
        Meta.TsoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetTsoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.ClusterInfoMsg> getClusterInfo(
        Meta.ClusterInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetClusterInfoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.GraphInfoMsg> getGraphInfo(
        Meta.GraphInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetGraphInfoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.GetAllNodesResponse> getAllNodes(
        Meta.GetAllNodesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetAllNodesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.GetNodeResponse> getNode(
        Meta.GetNodeRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetNodeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.UpdateNodeResponse> updateNode(
        Meta.UpdateNodeRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateNodeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.DeleteNodeResponse> deleteNode(
        Meta.DeleteNodeRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteNodeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.ReplyMsg> addNewJob(
        Meta.JobSpecMsg request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAddNewJobMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.GetAllGraphsResponse> getAllGraphs(
        Meta.GetAllGraphsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetAllGraphsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Meta.ConfigFromMetaResponse> getConfigFromMeta(
        Meta.ConfigFromMetaRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetConfigFromMetaMethod(), getCallOptions()), request);
    }

    /**
     * Last future-style method, built on the RunSystemCtrl descriptor like the others.
     */
    public com.google.common.util.concurrent.ListenableFuture<Meta.RunSystemCtrlResponse> runSystemCtrl(
        Meta.RunSystemCtrlRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRunSystemCtrlMethod(), getCallOptions()), request);
    }
  }

  /**
   * These integer ids are attached to each handler by bindService and switched on by
   * MethodHandlers.invoke. The values only need to be distinct and to match between those two
   * places. They follow the order of the RPCs, from 0 for GetTransactionTs to 14 for
   * RunSystemCtrl.
   */
  private static final int METHODID_GET_TRANSACTION_TS = 0;
  private static final int METHODID_GET_MIN_READ_TS = 1;
  private static final int METHODID_REGISTER_NODE = 2;
  private static final int METHODID_SYNC_HEARTBEAT = 3;
  private static final int METHODID_GET_TSO = 4;
  private static final int METHODID_GET_CLUSTER_INFO = 5;
  private static final int METHODID_GET_GRAPH_INFO = 6;
  private static final int METHODID_GET_ALL_NODES = 7;
  private static final int METHODID_GET_NODE = 8;
  private static final int METHODID_UPDATE_NODE = 9;
  private static final int METHODID_DELETE_NODE = 10;
  private static final int METHODID_ADD_NEW_JOB = 11;
  private static final int METHODID_GET_ALL_GRAPHS = 12;
  private static final int METHODID_GET_CONFIG_FROM_META = 13;
  private static final int METHODID_RUN_SYSTEM_CTRL = 14;

  /**
   * One adapter class serves every RPC. Each instance holds the implementation and an id, and the
   * library calls whichever interface fits the call type it was registered for. Only the unary
   * path has cases, because all fifteen RPCs are unary. The streaming interfaces are implemented
   * so that the same class can be handed to any ServerCalls adapter.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation object whose overridden methods receive the calls. It is the same
     * instance that created this handler in bindService.
     */
    private final MetaServiceImplBase serviceImpl;
    /**
     * Selects the case in invoke; fixed for the lifetime of the handler.
     */
    private final int methodId;

    MethodHandlers(MetaServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called once for each incoming unary call with the request already parsed. The switch casts
     * the request and the observer to the RPC's concrete types and forwards them. The observer
     * casts are unchecked, hence the suppression, and they hold only because bindService pairs
     * each id with the matching descriptor.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_GET_TRANSACTION_TS:
          serviceImpl.getTransactionTs((Meta.GetTsMsg) request,
              (io.grpc.stub.StreamObserver<Meta.ReplyMsg>) responseObserver);
          break;
        case METHODID_GET_MIN_READ_TS:
          serviceImpl.getMinReadTs((Meta.MinReadTsMsg) request,
              (io.grpc.stub.StreamObserver<Meta.ReplyMsg>) responseObserver);
          break;
        case METHODID_REGISTER_NODE:
          serviceImpl.registerNode((Node.NodeInfoMsg) request,
              (io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg>) responseObserver);
          break;
        case METHODID_SYNC_HEARTBEAT:
          serviceImpl.syncHeartbeat((Node.NodeInfoMsg) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        // Example: a GetTso call arrives with id 4, so the handler casts the parsed message to
        // Meta.TsoRequest and passes it on to getTso.
        case METHODID_GET_TSO:
          serviceImpl.getTso((Meta.TsoRequest) request,
              (io.grpc.stub.StreamObserver<Meta.TsoResponse>) responseObserver);
          break;
        case METHODID_GET_CLUSTER_INFO:
          serviceImpl.getClusterInfo((Meta.ClusterInfoRequest) request,
              (io.grpc.stub.StreamObserver<Meta.ClusterInfoMsg>) responseObserver);
          break;
        case METHODID_GET_GRAPH_INFO:
          serviceImpl.getGraphInfo((Meta.GraphInfoRequest) request,
              (io.grpc.stub.StreamObserver<Meta.GraphInfoMsg>) responseObserver);
          break;
        case METHODID_GET_ALL_NODES:
          serviceImpl.getAllNodes((Meta.GetAllNodesRequest) request,
              (io.grpc.stub.StreamObserver<Meta.GetAllNodesResponse>) responseObserver);
          break;
        case METHODID_GET_NODE:
          serviceImpl.getNode((Meta.GetNodeRequest) request,
              (io.grpc.stub.StreamObserver<Meta.GetNodeResponse>) responseObserver);
          break;
        case METHODID_UPDATE_NODE:
          serviceImpl.updateNode((Meta.UpdateNodeRequest) request,
              (io.grpc.stub.StreamObserver<Meta.UpdateNodeResponse>) responseObserver);
          break;
        case METHODID_DELETE_NODE:
          serviceImpl.deleteNode((Meta.DeleteNodeRequest) request,
              (io.grpc.stub.StreamObserver<Meta.DeleteNodeResponse>) responseObserver);
          break;
        case METHODID_ADD_NEW_JOB:
          serviceImpl.addNewJob((Meta.JobSpecMsg) request,
              (io.grpc.stub.StreamObserver<Meta.ReplyMsg>) responseObserver);
          break;
        case METHODID_GET_ALL_GRAPHS:
          serviceImpl.getAllGraphs((Meta.GetAllGraphsRequest) request,
              (io.grpc.stub.StreamObserver<Meta.GetAllGraphsResponse>) responseObserver);
          break;
        case METHODID_GET_CONFIG_FROM_META:
          serviceImpl.getConfigFromMeta((Meta.ConfigFromMetaRequest) request,
              (io.grpc.stub.StreamObserver<Meta.ConfigFromMetaResponse>) responseObserver);
          break;
        case METHODID_RUN_SYSTEM_CTRL:
          serviceImpl.runSystemCtrl((Meta.RunSystemCtrlRequest) request,
              (io.grpc.stub.StreamObserver<Meta.RunSystemCtrlResponse>) responseObserver);
          break;
        // Reached only by an id that has no case here; bindService passes no such id.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls. No RPC here streams, so no id has
     * a case and every call ends in AssertionError. Adding a streaming RPC would require a case
     * here that returns the request observer.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Shared base for the schema suppliers, which attach proto reflection data to the service and
   * method descriptors. Lookups go through the protobuf file descriptor each time they are asked
   * for.
   */
  private static abstract class MetaServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    MetaServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Returns the file descriptor of the proto that defines the Meta messages and the
      // MetaService service.
      return Meta.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short name. Protobuf returns null if the file declares no
      // service by that name, so this string must match the proto.
      return getFileDescriptor().findServiceByName("MetaService");
    }
  }

  /**
   * Supplier attached to the whole-service descriptor in getServiceDescriptor. It adds nothing
   * beyond the base lookups.
   */
  private static final class MetaServiceFileDescriptorSupplier
      extends MetaServiceBaseDescriptorSupplier {
    MetaServiceFileDescriptorSupplier() {}
  }

  /**
   * Supplier attached to each method descriptor. It carries the proto method name so that
   * reflection can resolve that one method.
   */
  private static final class MetaServiceMethodDescriptorSupplier
      extends MetaServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short proto method name such as GetTso, not the full name that includes meta.MetaService.
     */
    private final java.lang.String methodName;

    MetaServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the method by name within the MetaService descriptor. Protobuf returns null for a
      // name the service does not declare, so the strings the getters pass must match the proto
      // exactly.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole-service descriptor, guarded by the same lock and volatile pattern as the
   * method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Used by bindService and available to callers such as reflection or tests, this returns one
   * descriptor that lists all fifteen methods under SERVICE_NAME.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Takes a single volatile read for the fast path once the descriptor exists.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (MetaServiceGrpc.class) {
        // Reads the field again under the lock, because another thread may have finished building
        // the descriptor between the first check and acquiring the lock.
        result = serviceDescriptor;
        if (result == null) {
          // Calls each method getter while holding the class lock. This works because the lock is
          // reentrant, and it builds any descriptor that does not exist yet. The order of the
          // addMethod calls matches the METHODID ordering.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new MetaServiceFileDescriptorSupplier())
              .addMethod(getGetTransactionTsMethod())
              .addMethod(getGetMinReadTsMethod())
              .addMethod(getRegisterNodeMethod())
              .addMethod(getSyncHeartbeatMethod())
              .addMethod(getGetTsoMethod())
              .addMethod(getGetClusterInfoMethod())
              .addMethod(getGetGraphInfoMethod())
              .addMethod(getGetAllNodesMethod())
              .addMethod(getGetNodeMethod())
              .addMethod(getUpdateNodeMethod())
              .addMethod(getDeleteNodeMethod())
              .addMethod(getAddNewJobMethod())
              .addMethod(getGetAllGraphsMethod())
              .addMethod(getGetConfigFromMetaMethod())
              .addMethod(getRunSystemCtrlMethod())
              .build();
        }
      }
    }
    // Returns either the cached descriptor or the one just built; every later call returns the
    // same object.
    return result;
  }
}
