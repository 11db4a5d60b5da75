/*
 * Copies an index property message's id, name and uniqueness flag into plain fields and renders
 * them as pretty-printed JSON.
 */
package com.calvivio.client.graphapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.LinkedHashMap;

public class IndexProperty {
  int property_id;
  String property_name;

  Boolean unique;

  public IndexProperty(Common.IndexPropertyMsg valueMsg) {
    this.property_id = valueMsg.getPropertyId();
    this.property_name = valueMsg.getPropertyName();
    this.unique = valueMsg.getUnique();
  }

  public String toString() {
    // Backing the object with a LinkedHashMap keeps keys in put order, so output lists
    // property_id, property_name, then unique.
    JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
    res_ob.put("property_id", this.property_id);
    res_ob.put("property_name", this.property_name);
    res_ob.put("unique", this.unique);
    return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
  }
}
