/*
 * Converts an index schema message into plain fields and wraps each of its property messages in an
 * IndexProperty. toString renders the result as pretty-printed JSON, with keys in put order and
 * properties nested as an array.
 */
package com.calvivio.client.graphapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IndexSchema {
  int index_id;
  String index_name;
  String index_type;
  int graph_id;

  List<IndexProperty> properties = new ArrayList<>();

  String status;
  int type_id;

  Boolean unique;
  int version;

  Boolean is_fulltext;

  public IndexSchema(Common.IndexSchemaMsg valueMsg) {
    this.index_id = valueMsg.getIndexId();
    this.index_name = valueMsg.getIndexName();
    this.index_type = valueMsg.getIndexType();
    this.graph_id = valueMsg.getGraphId();
    // Properties are appended in the message's list order, and the JSON output keeps that order.
    for (Common.IndexPropertyMsg indexPropertyMsg : valueMsg.getPropertiesList()) {
      this.properties.add(new IndexProperty(indexPropertyMsg));
    }

    this.status = valueMsg.getStatus();
    this.type_id = valueMsg.getTypeId();
    this.unique = valueMsg.getUnique();
    this.version = valueMsg.getVersion();
    this.is_fulltext = valueMsg.getIsFulltext();
  }

  public String toString() {
    JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
    res_ob.put("index_id", this.index_id);
    res_ob.put("index_name", this.index_name);
    res_ob.put("index_type", this.index_type);
    res_ob.put("graph_id", this.graph_id);
    // The list's toString joins each IndexProperty's JSON text inside brackets with commas, which
    // is a JSON array. Parsing it nests real objects rather than one quoted string, and an empty
    // list gives an empty array.
    res_ob.put("properties", JSONObject.parse(this.properties.toString()));
    res_ob.put("status", this.status);
    res_ob.put("unique", this.unique);
    res_ob.put("version", this.version);
    res_ob.put("is_fulltext", this.is_fulltext);
    return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
  }
}
