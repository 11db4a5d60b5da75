/*
 * Holds one process-wide pair of thread-safe FIFO queues of CypherPack items, one for vertices and
 * one for edges, created through a holder class the first time getInstance is called. Producers
 * add through the synchronized methods, while consumers work on the live queues returned by the
 * getters.
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.CypherPack;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CypherDataQueue {
    private ConcurrentLinkedQueue<CypherPack> vertexCypherQueue;
    private ConcurrentLinkedQueue<CypherPack> edgeCypherQueue;

    private CypherDataQueue() {
        this.vertexCypherQueue = new ConcurrentLinkedQueue<>();
        this.edgeCypherQueue = new ConcurrentLinkedQueue<>();
    }

    //内部类创建单例
    private static final class InstanceHolder {
        private final static CypherDataQueue instance = new CypherDataQueue();
    }

    public static CypherDataQueue getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void addVertexCypherPack(CypherPack cypherPack) {
        vertexCypherQueue.add(cypherPack);
    }

    public synchronized void addEdgeCypherPack(CypherPack cypherPack) {
        edgeCypherQueue.add(cypherPack);
    }

    /**
     * Returns the live queue, not a copy, so callers poll from the same object producers add to.
     */
    public ConcurrentLinkedQueue<CypherPack> getVertexCypherQueue() {
        return vertexCypherQueue;
    }

    public ConcurrentLinkedQueue<CypherPack> getEdgeCypherQueue() {
        return edgeCypherQueue;
    }
}
