/*
 * Describes one edge type to export by its name and its source and target vertex names, plus lists
 * of property names and filter conditions; Lombok's @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.welrezo.calvivio.data.exporter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class EdgeFilterConditions {

    private String edgeTypeName;

    private String sourceVertexName;

    private String targetVertexName;

    private List<String> properties; //property list for the edge

    private List<String> filters;  //filter condition for the edge

    public EdgeFilterConditions(String edgeTypeName, String sourceVertexName, String targetVertexName) {
        this.edgeTypeName = edgeTypeName;
        this.sourceVertexName = sourceVertexName;
        this.targetVertexName = targetVertexName;
        // Both lists start empty and mutable, so entries can be added without a null check.
        properties = new ArrayList<>();
        filters = new ArrayList<>();
    }
}
