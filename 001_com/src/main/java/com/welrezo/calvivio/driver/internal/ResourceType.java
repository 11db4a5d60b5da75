package com.welrezo.calvivio.driver.internal;

/**
 * Which id-to-label table of the VertexEdgeTypeMapper to use. BOTH is the shared table, used when
 * vertex and edge type ids may overlap.
 */
public enum ResourceType {
    VERTEX,
    EDGE,
    BOTH
}
