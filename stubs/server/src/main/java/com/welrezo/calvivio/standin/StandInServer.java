// Stand-in for the graph database server, which can't be had here: a gRPC server that keeps graphs in
// memory and answers the statements this project's programs send, so they can be run and tested on this machine.
package com.welrezo.calvivio.standin;

import com.welrezo.calvivio.standin.Statements.StatementException;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import query.Query;
import query.QueryServiceGrpc;

/**
 * Runs a gRPC QueryService on Netty whose Service holds the accepted users, one shared Graphs
 * store and the sessions, keyed by ids that count up from 1. A login needs the right password and
 * an existing graph, and setGraph and query work only with a session id that login returned. A
 * query with stmt_id 0 runs the statement through a new Statements object and keeps its rows in a
 * Cursor under a per-session statement id. Later requests with that id page on through the rows,
 * and the cursor is removed once the last row is sent; closeQuery drops every open cursor of the
 * session. Graph lookups lock the shared Graphs object, and Statements.run holds the same lock
 * while a statement runs.
 */
public class StandInServer {
    private static final Logger logger = LoggerFactory.getLogger(StandInServer.class);

    private final String host;
    private final Server server;

    /** A logged-in session: its current graph and the cursors of its unfinished statements. */
    static class Session {
        volatile String graph;
        final Map<Long, Cursor> cursors = new ConcurrentHashMap<>();
        final AtomicLong nextStmtId = new AtomicLong(1);

        Session(String graph) {
            this.graph = graph;
        }
    }

    /** The rows of a statement not yet sent. */
    static class Cursor {
        final Statements.Result result;
        int sent;

        Cursor(Statements.Result result) {
            this.result = result;
        }
    }

    private StandInServer(String host, int port, Map<String, String> users) throws IOException {
        this.host = host;
        this.server = NettyServerBuilder.forAddress(new InetSocketAddress(host, port))
                .addService(new Service(users))
                // the clients ping every 5 s
                .permitKeepAliveTime(1, TimeUnit.SECONDS)
                .permitKeepAliveWithoutCalls(true)
                .maxInboundMessageSize(Integer.MAX_VALUE)
                .build()
                .start();
    }

    /** Starts a server on host:port (port 0 = a free port) that accepts the given users (name to password). */
    public static StandInServer start(String host, int port, Map<String, String> users) throws IOException {
        return new StandInServer(host, port, users);
    }

    public int getPort() {
        return server.getPort();
    }

    public String getAddress() {
        return host + ":" + getPort();
    }

    public void close() {
        server.shutdownNow();
        try {
            server.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** --port N (default 8182) --host H (default 127.0.0.1) --user name:password (repeatable). */
    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 8182;
        Map<String, String> users = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--host" -> host = value;
                case "--user" -> {
                    int colon = value.indexOf(':');
                    if (colon < 0) {
                        throw new IllegalArgumentException("--user takes name:password, got " + value);
                    }
                    users.put(value.substring(0, colon), value.substring(colon + 1));
                }
                default -> throw new IllegalArgumentException(
                        "unknown option " + args[i] + "; usage: --port N --host H --user name:password ...");
            }
            i++;
        }
        StandInServer standIn = start(host, port, users);
        logger.info("Stand-in graph server listening on {} for users {}", standIn.getAddress(), users.keySet());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        standIn.server.awaitTermination();
    }

    private class Service extends QueryServiceGrpc.QueryServiceImplBase {
        private final Map<String, String> users;
        private final Graphs graphs = new Graphs();
        private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
        private final AtomicLong nextSessionId = new AtomicLong(1);

        Service(Map<String, String> users) {
            this.users = Map.copyOf(users);
        }

        @Override
        public void getClusterLeader(Query.GetClusterLeaderRequest request,
                                     StreamObserver<Query.GetClusterLeaderResponse> observer) {
            reply(observer, Query.GetClusterLeaderResponse.newBuilder().setIp(host).setServicePort(getPort()).build());
        }

        @Override
        public void login(Query.LoginRequest request, StreamObserver<Query.LoginResponse> observer) {
            Query.LoginResponse.Builder response = Query.LoginResponse.newBuilder().setSessionId(0);
            String graphName = request.getGraphName().isEmpty() ? Graphs.DEFAULT_GRAPH : request.getGraphName();
            Graphs.Graph graph;
            synchronized (graphs) {
                graph = graphs.get(graphName);
            }
            if (!request.getPassword().equals(users.get(request.getUserid()))) {
                logger.info("Login of {} refused: unknown user or wrong password", request.getUserid());
            } else if (graph == null) {
                logger.info("Login of {} refused: graph {} not found", request.getUserid(), graphName);
            } else {
                long id = nextSessionId.getAndIncrement();
                sessions.put(id, new Session(graphName));
                response.setSuccess(true).setSessionId(id).setGraphId(graph.id).setGraphName(graphName);
            }
            reply(observer, response.build());
        }

        @Override
        public void logout(Query.LogoutRequest request, StreamObserver<Query.LogoutResponse> observer) {
            sessions.remove(request.getSessionId());
            reply(observer, Query.LogoutResponse.getDefaultInstance());
        }

        @Override
        public void closeQuery(Query.CloseRequest request, StreamObserver<Query.CloseResponse> observer) {
            Session session = sessions.get(request.getSessionId());
            if (session != null) {
                session.cursors.clear();
            }
            reply(observer, Query.CloseResponse.getDefaultInstance());
        }

        @Override
        public void setGraph(Query.SetGraphRequest request, StreamObserver<Query.SetGraphResponse> observer) {
            Session session = sessions.get(request.getSessionId());
            Graphs.Graph graph;
            synchronized (graphs) {
                graph = graphs.get(request.getGraphName());
            }
            Query.SetGraphResponse.Builder response = Query.SetGraphResponse.newBuilder();
            if (session != null && graph != null) {
                session.graph = graph.name;
                response.setSuccess(true).setGraphId(graph.id);
            }
            reply(observer, response.build());
        }

        /**
         * stmt_id 0 runs the statement and sends its first batch; a later request with the returned
         * stmt_id sends the next number_result rows. State 2 while rows remain, 3 at the end.
         */
        @Override
        public void query(Query.ClientRequest request, StreamObserver<Query.ClientResponse> observer) {
            Query.ClientResponse response;
            try {
                response = query(request);
            } catch (StatementException e) {
                response = Replies.error(e.code, e.getMessage());
            } catch (Exception e) {
                logger.error("Failed to answer {}", abbreviate(request.getQuery()), e);
                response = Replies.error(Statements.INTERNAL_ERROR, String.valueOf(e));
            }
            if (response.getStateValue() == Replies.ERROR) {
                logger.info("{} => {}", abbreviate(request.getQuery()),
                        response.getResult().getRow(0).getValue(0).getValueStr().toStringUtf8());
            }
            reply(observer, response);
        }

        private Query.ClientResponse query(Query.ClientRequest request) throws IOException {
            Session session = sessions.get(request.getSessionId());
            if (session == null) {
                throw new StatementException(Statements.SESSION_UNAVAILABLE, "session " + request.getSessionId() + " not found");
            }
            long stmtId = request.getStmtId();
            Cursor cursor;
            if (stmtId == 0) {
                logger.debug("session {}: {}", request.getSessionId(), abbreviate(request.getQuery()));
                cursor = new Cursor(new Statements(graphs, getAddress()).run(session, request.getQuery()));
                stmtId = session.nextStmtId.getAndIncrement();
                session.cursors.put(stmtId, cursor);
            } else {
                cursor = session.cursors.get(stmtId);
                if (cursor == null) {
                    throw new StatementException(Statements.RESULT_UNAVAILABLE, "statement " + stmtId + " not found");
                }
            }
            int size = cursor.result.rows.size();
            int to = request.getNumberResult() > 0 ? (int) Math.min(size, cursor.sent + request.getNumberResult()) : size;
            Query.ClientResponse response = Replies.batch(stmtId, cursor.result, cursor.sent, to);
            cursor.sent = to;
            if (to == size) {
                session.cursors.remove(stmtId);
            }
            return response;
        }

        private String abbreviate(String statement) {
            return statement.length() <= 200 ? statement : statement.substring(0, 200) + "...";
        }

        private <T> void reply(StreamObserver<T> observer, T response) {
            observer.onNext(response);
            observer.onCompleted();
        }
    }
}
