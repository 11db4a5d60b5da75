/*
 * Builds a graph vertex view from protobuf messages, naming each property value by its position in
 * the vertex schema, and prints id, label and properties as pretty-printed JSON.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Vertex implements GraphInter{
    long id_int;
    String label;
    List<Property> properties = new ArrayList<>();
    public Vertex(Common.VertexMsg valueMsg, Common.VertexSchemaMsg schemaMsg) {
        this.id_int = valueMsg.getVid().getIdInt();
        this.label = valueMsg.getVid().getLabel();
        // property values are matched to schema property names by position
        int property_index = 0;
        for (Common.ValueMsg msg : valueMsg.getPropertiesList()) {
            // Assumes the schema has at least as many properties as the vertex message has values;
            // the i-th value takes the i-th schema name.
            String property_name = schemaMsg.getProperties(property_index).getPropertyName();
            this.properties.add(new Property(property_name,msg));
            property_index++;
        }
    }

    /**
     * Id-only vertex: no schema is given, so properties stays empty and prints as an empty array.
     */
    public Vertex(Common.VidMsg valueMsg) {
        this.id_int = valueMsg.getIdInt();
        this.label = valueMsg.getLabel();
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        res_ob.put("id_int", this.id_int);
        res_ob.put("label", this.label);
        res_ob.put("properties", JSONObject.parse(this.properties.toString()));
        return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
    }
}
