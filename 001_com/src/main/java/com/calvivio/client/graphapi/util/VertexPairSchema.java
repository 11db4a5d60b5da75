/*
 * Holds one from/to vertex type pair, with the ids, names and status read from a pair message, and
 * renders it as pretty-printed JSON.
 */
package com.calvivio.client.graphapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.LinkedHashMap;

public class VertexPairSchema {
  int from_id;
  int to_id;
  String status;
  String from_name;
  String to_name;

  public VertexPairSchema(Common.VertexTypePairMsg valueMsg) {
    this.from_id = valueMsg.getFromId();
    this.to_id = valueMsg.getToId();
    this.status = valueMsg.getStatus();
    this.from_name = valueMsg.getFromName();
    this.to_name = valueMsg.getToName();
  }

  public String toString() {
    // A LinkedHashMap backing keeps keys in put order: from_id, to_id, status, from_name, to_name.
    JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
    res_ob.put("from_id", this.from_id);
    res_ob.put("to_id", this.to_id);
    res_ob.put("status", this.status);
    res_ob.put("from_name", this.from_name);
    res_ob.put("to_name", this.to_name);
    return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
  }
}
