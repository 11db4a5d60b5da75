/*
 * Keeps two kinds of lookup for graph types: numeric type id to label, and label to its list of
 * property names. These are held in three pairs of maps: one for vertex types, one for edge types
 * and one shared pair. put writes to the pair chosen by its ResourceType. get, containsKey and
 * getProperties read the shared pair while isVertexEdgeIdCanBeSame is true, which is the default,
 * and the pair chosen by the ResourceType otherwise. Lombok supplies accessors, equality, toString
 * and the no-argument constructor over all the maps, and debug prints them.
 */
package com.welrezo.calvivio.driver.internal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class VertexEdgeTypeMapper {
    /**
     * While true, entries stored under VERTEX or EDGE are not seen by any lookup; only BOTH
     * entries are.
     */
    boolean isVertexEdgeIdCanBeSame = true;
    private Map<Long, String> allInOneIdNameMap = new HashMap<>();
    /**
     * Keyed by label, so two types with the same label in one pair share a single entry and the
     * later put wins.
     */
    private Map<String, List<String>> allInOnePropertiesMap = new HashMap<>();
    private Map<Long, String> vertexIdNameMap = new HashMap<>();
    private Map<String, List<String>> vertexPropertiesMap = new HashMap<>();
    private Map<Long, String> edgeIdNameMap = new HashMap<>();
    private Map<String, List<String>> edgePropertiesMap = new HashMap<>();

    /**
     * Prints the id maps, then the property maps, with properties tab-indented under their label;
     * order follows HashMap iteration.
     */
    public void debug() {
        System.out.println("allInOneIdNameMap:");
        for (Long id : allInOneIdNameMap.keySet()) {
            System.out.println("" + id + ":" + allInOneIdNameMap.get(id));
        }
        System.out.println("vertexIdNameMap:");
        for (Long id : vertexIdNameMap.keySet()) {
            System.out.println("" + id + ":" + vertexIdNameMap.get(id));
        }
        System.out.println("edgeIdNameMap:");
        for (Long id : edgeIdNameMap.keySet()) {
            System.out.println("" + id + ":" + edgeIdNameMap.get(id));
        }

        System.out.println("allInOnePropertiesMap:");
        for (String id : allInOnePropertiesMap.keySet()) {
            System.out.println("" + id + " => ");
            for (String name : allInOnePropertiesMap.get(id)) {
                System.out.println("\t\t:" + name);
            }
        }
        System.out.println("vertexPropertiesMap:");
        for (String id : vertexPropertiesMap.keySet()) {
            System.out.println("" + id + " => ");
            for (String name : vertexPropertiesMap.get(id)) {
                System.out.println("\t\t:" + name);
            }
        }
        System.out.println("edgePropertiesMap:");
        for (String id : edgePropertiesMap.keySet()) {
            System.out.println("" + id + " => ");
            for (String name : edgePropertiesMap.get(id)) {
                System.out.println("\t\t:" + name);
            }
        }
    }

    /**
     * Lombok does not generate a setter whose name is already declared, so this one is used.
     */
    public void setVertexEdgeIdCanBeSame(boolean isVertexEdgeIdCanBeSame) {
        this.isVertexEdgeIdCanBeSame = isVertexEdgeIdCanBeSame;
    }

    /**
     * Writes both maps of the pair and stores the list reference as given; a repeated id or label
     * overwrites the earlier entry, and a null resourceType fails in the switch.
     */
    public void put(ResourceType resourceType, long typeId, String label, List<String> propertyNames) {
        switch (resourceType) {
            case VERTEX -> {
                vertexIdNameMap.put(typeId, label);
                vertexPropertiesMap.put(label, propertyNames);
            }
            case EDGE -> {
                edgeIdNameMap.put(typeId, label);
                edgePropertiesMap.put(label, propertyNames);
            }
            case BOTH -> {
                allInOneIdNameMap.put(typeId, label);
                allInOnePropertiesMap.put(label, propertyNames);
            }
            default -> throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Returns null for an unknown id. Example: after put(BOTH, 7, "City", props), get(EDGE, 7)
     * gives "City" while the flag is true and null once it is false, since the edge map has no id
     * 7.
     */
    public String get(ResourceType resourceType, long typeId) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOneIdNameMap.get(typeId);
        }
        switch (resourceType) {
            case VERTEX -> {
                return vertexIdNameMap.get(typeId);
            }
            case EDGE -> {
                return edgeIdNameMap.get(typeId);
            }
            case BOTH -> {
                return allInOneIdNameMap.get(typeId);
            }
            default -> throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Tests labels, not ids, in the same pair that getProperties would read.
     */
    public boolean containsKey(ResourceType resourceType, String label) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOnePropertiesMap.containsKey(label);
        }
        switch (resourceType) {
            case VERTEX -> {
                return vertexPropertiesMap.containsKey(label);
            }
            case EDGE -> {
                return edgePropertiesMap.containsKey(label);
            }
            case BOTH -> {
                return allInOnePropertiesMap.containsKey(label);
            }
            default -> throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }

    /**
     * Returns the stored list itself, not a copy, or null for an unknown label.
     */
    public List<String> getProperties(ResourceType resourceType, String label) {
        if (isVertexEdgeIdCanBeSame) {
            return allInOnePropertiesMap.get(label);
        }
        switch (resourceType) {
            case VERTEX -> {
                return vertexPropertiesMap.get(label);
            }
            case EDGE -> {
                return edgePropertiesMap.get(label);
            }
            case BOTH -> {
                return allInOnePropertiesMap.get(label);
            }
            default -> throw new RuntimeException("Unexpected resourceType: " + resourceType);
        }
    }
}
