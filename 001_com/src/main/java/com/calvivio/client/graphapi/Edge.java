/*
 * Builds a read-only view of a graph edge from protobuf messages and renders it as pretty-printed
 * JSON. Property values are paired with names taken from the edge schema, and each is wrapped as a
 * Property whose own JSON is spliced into the edge's output.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Edge implements GraphInter{
    long src_id_int;
    String src_label;
    long dst_id_int;
    String dst_label;
    String label;
    long rank;
    List<Property> properties = new ArrayList<>();

    public Edge(Common.EdgeMsg valueMsg, Common.EdgeSchemaMsg schemaMsg) {
        this.src_id_int = valueMsg.getEid().getSrcVid().getIdInt();
        this.src_label = valueMsg.getEid().getSrcVid().getLabel();
        this.dst_id_int = valueMsg.getEid().getDstVid().getIdInt();
        this.dst_label = valueMsg.getEid().getDstVid().getLabel();
        this.label = valueMsg.getEid().getLabel();
        this.rank = valueMsg.getEid().getRank();

        // property values are matched to schema property names by position
        int property_index = 0;
        for (Common.ValueMsg msg : valueMsg.getPropertiesList()) {
            // Assumes the schema lists at least as many properties as the value message carries.
            String property_name = schemaMsg.getProperties(property_index).getPropertyName();
            this.properties.add(new Property(property_name,msg));
            property_index++;
        }
    }

    /**
     * Builds an edge from its id alone, so the property list stays empty.
     */
    public Edge(Common.EidMsg valueMsg) {
        this.src_id_int = valueMsg.getSrcVid().getIdInt();
        this.src_label = valueMsg.getSrcVid().getLabel();
        this.dst_id_int = valueMsg.getDstVid().getIdInt();
        this.dst_label = valueMsg.getDstVid().getLabel();
        this.label = valueMsg.getLabel();
        this.rank = valueMsg.getRank();
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // The LinkedHashMap keeps keys in insertion order; only label, rank and properties are
        // written, not the endpoint ids.
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        res_ob.put("label", this.label);
        res_ob.put("rank", this.rank);
        // The list's toString joins each Property's JSON inside brackets, which parses back into a
        // JSON array.
        res_ob.put("properties", JSONObject.parse(this.properties.toString()));
        return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
    }
}
