/*
 * Copies a vertex type definition from a protobuf schema message, including key type and length,
 * its partition schema, properties and indexes, and prints it as pretty-printed JSON. The
 * constructor wraps each repeated entry in a helper schema object in message order. toString
 * parses each helper's string form back into JSON, so nested data is embedded as objects and
 * arrays, not strings.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calvivio.client.graphapi.util.IndexSchema;
import com.calvivio.client.graphapi.util.PartitionSchema;
import com.calvivio.client.graphapi.util.PropertySchema;

import common.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VertexSchema implements GraphInter{
    int graph_id;
    int vertex_type_id;
    String vertex_typeName;
    int version;
    String status;
    String key_type;
    int key_length;
    List<PropertySchema> properties = new ArrayList<>();
    PartitionSchema partition_schema;
    Boolean rankable;
    String comment;
    List<IndexSchema> indexes = new ArrayList<>();

    public VertexSchema(Common.VertexSchemaMsg valueMsg) {
        this.graph_id = valueMsg.getGraphId();
        this.vertex_type_id = valueMsg.getVertexTypeId();
        this.vertex_typeName = valueMsg.getVertexTypeName();
        this.version = valueMsg.getSchemaVersion();
        this.status = valueMsg.getStatus();
        this.key_type = valueMsg.getKeyType();
        this.key_length = valueMsg.getKeyLength();
        this.partition_schema = new PartitionSchema(valueMsg.getPartitionSchema());
        // rankable is a boxed field but is always set from the message here, so it is never null
        // in the output.
        this.rankable = valueMsg.getRankable();
        this.comment = valueMsg.getComment();
        for (Common.PropertyMsg propertyMsg : valueMsg.getPropertiesList()) {
            this.properties.add(new PropertySchema(propertyMsg));
        }
        for (Common.IndexSchemaMsg iMsg : valueMsg.getIndexesList()) {
            this.indexes.add(new IndexSchema((iMsg)));
        }
    }

    @Override
    public String toString() {
        // The LinkedHashMap's insertion order fixes the key order of the printed JSON; the key
        // vertex_typeName keeps the field's mixed spelling.
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        res_ob.put("graph_id", this.graph_id);
        res_ob.put("vertex_type_id", this.vertex_type_id);
        res_ob.put("vertex_typeName", this.vertex_typeName);
        res_ob.put("version", this.version);
        res_ob.put("status", this.status);
        res_ob.put("key_type", this.key_type);
        res_ob.put("key_length", this.key_length);
        res_ob.put("partition_schema", JSONObject.parse(this.partition_schema.toString()));
        res_ob.put("rankable", this.rankable);
        res_ob.put("comment", this.comment);
        // The bracketed, comma-joined helper strings parse as a JSON array, provided each
        // PropertySchema and IndexSchema prints valid JSON.
        res_ob.put("properties", JSONObject.parse(this.properties.toString()));
        res_ob.put("indexes", JSONObject.parse((this.indexes.toString())));
        return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
    }
}
