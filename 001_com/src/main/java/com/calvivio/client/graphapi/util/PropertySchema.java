/*
 * Copies a property message's definition into fields: id, name, type, length, flags, default,
 * index count, order and comment. toString renders them as pretty-printed JSON whose keys follow
 * the put order.
 */
package com.calvivio.client.graphapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.LinkedHashMap;

public class PropertySchema {
  int property_id;
  String property_name;
  String property_type;
  int type_length;

  Boolean nullable;
  Boolean primary_key;

  String default_value;

  int index_num;
  int order;

  String comment;

  Boolean is_unique;
  Boolean is_full_text;

  public PropertySchema(Common.PropertyMsg valueMsg) {
    this.property_id = valueMsg.getPropertyId();
    this.property_name = valueMsg.getPropertyName();
    this.property_type = valueMsg.getPropertyType();
    this.type_length = valueMsg.getTypeLength();

    this.nullable = valueMsg.getNullable();
    this.primary_key = valueMsg.getPrimaryKey();
    // The default is kept as the text from its toString, so the JSON always shows it as a string
    // whatever the property's type.
    this.default_value = valueMsg.getDefaultValue().toString();
    this.index_num = valueMsg.getIndexNum();
    this.order = valueMsg.getOrder();
    this.comment = valueMsg.getComment();
    this.is_unique = valueMsg.getIsUnique();
    this.is_full_text = valueMsg.getIsFullText();
  }

  public String toString() {
    // Backing the object with a LinkedHashMap keeps keys in put order, so output starts with
    // property_id and ends with is_full_text.
    JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
    res_ob.put("property_id", this.property_id);
    res_ob.put("property_name", this.property_name);
    res_ob.put("property_type", this.property_type);
    res_ob.put("type_length", this.type_length);

    res_ob.put("nullable", this.nullable);
    res_ob.put("primary_key", this.primary_key);
    res_ob.put("default_value", this.default_value);

    res_ob.put("index_num", this.index_num);
    res_ob.put("order", this.order);
    res_ob.put("comment", this.comment);
    res_ob.put("is_unique", this.is_unique);
    res_ob.put("is_full_text", this.is_full_text);

    return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
  }
}
