package com.calvivio.client;

/**
 * A mutable holder for a session id, an instance id and a graph name. The fields are public and
 * are also reachable through plain getters and setters, none of which check their values.
 */
public class Session {
    public long sessionId;
    public int instanceId;
    public String graphName;

    public Session(long sessionId, int instanceId, String graphName) {
        this.sessionId = sessionId;
        this.instanceId = instanceId;
        this.graphName = graphName;
    }

    public long getSessionId() {
        return sessionId;
    }
    public void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }
    public int getInstanceId()
    {
        return instanceId;
    }
    public void setInstanceId(int instanceId)
    {
        this.instanceId = instanceId;
    }
    public String getGraphName()
    {
        return graphName;
    }
    public void setGraphName(String graphName)
    {
        this.graphName = graphName;
    }
}
