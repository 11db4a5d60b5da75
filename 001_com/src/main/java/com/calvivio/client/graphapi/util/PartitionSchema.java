/*
 * Holds the method and column read from a partition schema message and prints them as pretty JSON.
 */
package com.calvivio.client.graphapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.LinkedHashMap;

public class PartitionSchema {
  String method;
  String column;

  public PartitionSchema(Common.PartitionSchemaMsg valueMsg) {
    this.method = valueMsg.getMethod();
    this.column = valueMsg.getColumn();
  }

  public String toString() {
    // A LinkedHashMap backing keeps the put order, so method comes before column.
    JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
    res_ob.put("method", this.method);
    res_ob.put("column", this.column);
    return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
  }
}
