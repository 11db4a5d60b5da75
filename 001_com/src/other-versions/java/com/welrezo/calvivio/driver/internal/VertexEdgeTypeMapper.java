/*
 * Maps numeric type ids to labels and labels to property-name lists, in three pairs of maps for
 * vertex types, edge types and a shared pair. put writes into the pair chosen by its ResourceType.
 * The three lookups read the shared pair whenever isVertexEdgeIdCanBeSame is true, the default,
 * and the chosen pair otherwise.
 */
package com.welrezo.calvivio.driver.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VertexEdgeTypeMapper {
    /**
     * While true, only entries put under BOTH are visible to lookups.
     */
    boolean isVertexEdgeIdCanBeSame = true;
    private Map<Long, String> allInOneIdNameMap = new HashMap<>();
    /**
     * Keyed by label, so equal labels in one pair share an entry and the later put replaces it.
     */
    private Map<String, List<String>> allInOnePropertiesMap = new HashMap<>();
    private Map<Long, String> vertexIdNameMap = new HashMap<>();
    private Map<String, List<String>> vertexPropertiesMap = new HashMap<>();
    private Map<Long, String> edgeIdNameMap = new HashMap<>();
    private Map<String, List<String>> edgePropertiesMap = new HashMap<>();

    public void setVertexEdgeIdCanBeSame(boolean isVertexEdgeIdCanBeSame) {
        this.isVertexEdgeIdCanBeSame = isVertexEdgeIdCanBeSame;
    }

    /**
     * Stores the list reference as given; repeated ids or labels overwrite, and any other
     * ResourceType value throws.
     */
    public void put(ResourceType resourceType, long typeId, String label, List<String> propertyNames) {
        switch (resourceType) {
            case VERTEX:
                vertexIdNameMap.put(typeId, label);
                vertexPropertiesMap.put(label, propertyNames);
                break;
            case EDGE:
                edgeIdNameMap.put(typeId, label);
                edgePropertiesMap.put(label, propertyNames);
                break;
            case BOTH:
                allInOneIdNameMap.put(typeId, label);
                allInOnePropertiesMap.put(label, propertyNames);
                break;
            default:
                throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Null for an unknown id: with the flag false, an id stored only under VERTEX gives null for
     * EDGE.
     */
    public String get(ResourceType resourceType, long typeId) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOneIdNameMap.get(typeId);
        }
        switch (resourceType) {
            case VERTEX:
                return vertexIdNameMap.get(typeId);
            case EDGE:
                return edgeIdNameMap.get(typeId);
            case BOTH:
                return allInOneIdNameMap.get(typeId);
            default:
                throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Looks up labels, not ids, in the pair getProperties would read.
     */
    public boolean containsKey(ResourceType resourceType, String label) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOnePropertiesMap.containsKey(label);
        }
        switch (resourceType) {
            case VERTEX:
                return vertexPropertiesMap.containsKey(label);
            case EDGE:
                return edgePropertiesMap.containsKey(label);
            case BOTH:
                return allInOnePropertiesMap.containsKey(label);
            default:
                throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Returns the stored list itself or null for an unknown label.
     */
    public List<String> getProperties(ResourceType resourceType, String label) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOnePropertiesMap.get(label);
        }
        switch (resourceType) {
            case VERTEX:
                return vertexPropertiesMap.get(label);
            case EDGE:
                return edgePropertiesMap.get(label);
            case BOTH:
                return allInOnePropertiesMap.get(label);
            default:
                throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

}
