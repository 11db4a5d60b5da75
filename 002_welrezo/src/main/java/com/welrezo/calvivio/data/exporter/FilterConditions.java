package com.welrezo.calvivio.data.exporter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The properties and filters of one vertex type to export. Properties and filters start as empty
 * mutable lists.
 */
@Data
public class FilterConditions {

    private String typeName;

    private List<String> properties; //property list for the vertex

    private List<String> filters;  //filter condition for the vertex

    public FilterConditions(String typeName) {
        // The lists are created here, so they are never null unless a setter replaces them.
        this.typeName = typeName;
        properties = new ArrayList<>();
        filters = new ArrayList<>();
    }
}
