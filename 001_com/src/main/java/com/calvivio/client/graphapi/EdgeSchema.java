/*
 * Copies an edge type definition out of a protobuf schema message into plain fields and nested
 * schema helper objects, then renders it as pretty-printed JSON. The constructor converts each
 * repeated message entry (properties, vertex type pairs, indexes) into its helper type in message
 * order. toString re-parses each helper's string form, so nested values appear as JSON structures
 * rather than quoted text.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calvivio.client.graphapi.util.IndexSchema;
import com.calvivio.client.graphapi.util.PartitionSchema;
import com.calvivio.client.graphapi.util.PropertySchema;
import com.calvivio.client.graphapi.util.VertexPairSchema;

import common.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EdgeSchema implements GraphInter{
    int graph_id;
    int edge_type_id;
    String edge_type_name;
    int version;
    String status;
    List<PropertySchema> properties = new ArrayList<>();
    List<VertexPairSchema> vertex_type_pair = new ArrayList<>();
    PartitionSchema partition_schema;
    Boolean rankable;
    String comment;
    List<IndexSchema> indexes = new ArrayList<>();

    public EdgeSchema(Common.EdgeSchemaMsg valueMsg) {
        this.graph_id = valueMsg.getGraphId();
        this.edge_type_id = valueMsg.getEdgeTypeId();
        this.edge_type_name = valueMsg.getEdgeTypeName();
        this.version = valueMsg.getSchemaVersion();
        this.status = valueMsg.getStatus();
        // partition_schema is always set here, which toString relies on when it calls
        // partition_schema.toString().
        this.partition_schema = new PartitionSchema(valueMsg.getPartitionSchema());
        this.rankable = valueMsg.getRankable();
        this.comment = valueMsg.getComment();
        for (Common.PropertyMsg propertyMsg : valueMsg.getPropertiesList()) {
            this.properties.add(new PropertySchema(propertyMsg));
        }
        for (Common.VertexTypePairMsg vMsg : valueMsg.getVertexTypePairList()) {
            this.vertex_type_pair.add(new VertexPairSchema(vMsg));
        }
        for (Common.IndexSchemaMsg iMsg : valueMsg.getIndexesList()) {
            this.indexes.add(new IndexSchema((iMsg)));
        }
    }

    @Override
    public String toString() {
        // Keys come out in the order they are put below because the backing map is a
        // LinkedHashMap.
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        res_ob.put("graph_id", this.graph_id);
        res_ob.put("edge_type_id", this.edge_type_id);
        res_ob.put("edge_type_name", this.edge_type_name);
        res_ob.put("version", this.version);
        res_ob.put("status", this.status);
        res_ob.put("partition_schema", JSONObject.parse(this.partition_schema.toString()));
        res_ob.put("rankable", this.rankable);
        res_ob.put("comment", this.comment);
        // Each list's toString wraps the helpers' strings in brackets separated by commas, so
        // parsing yields a JSON array as long as every helper prints valid JSON.
        res_ob.put("properties", JSONObject.parse(this.properties.toString()));
        res_ob.put("vertex_type_pair", JSONObject.parse(this.vertex_type_pair.toString()));
        res_ob.put("indexes", JSONObject.parse((this.indexes.toString())));
        return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
    }
}
