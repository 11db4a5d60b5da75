/*
 * Pairs a property name with its raw protobuf value and prints both as a JSON object whose value
 * is always a string.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import common.Common;

import java.util.LinkedHashMap;

public class Property implements GraphInter{
    String property_name;
    Common.ValueMsg value;

    public Property(String property_name, Common.ValueMsg valueMsg) {
        this.property_name = property_name;
        this.value = valueMsg;
    }

    /**
     * Checks the value's fields in a fixed order (bool, str, double, float, i32, i64, u64, u32)
     * and renders the first one present; if none is present it returns an empty string.
     */
    private String getValue() {
        if (this.value.hasValueBool())
        {
            return String.valueOf(this.value.getValueBool());
        }
        else if (this.value.hasValueStr())
        {
            // The string field is a byte string, decoded as UTF-8.
            return this.value.getValueStr().toStringUtf8();
        }
        else if (this.value.hasValueDouble())
        {
            return String.valueOf(this.value.getValueDouble());
        }
        else if (this.value.hasValueFloat())
        {
            return String.valueOf(this.value.getValueFloat());
        }
        else if (this.value.hasValueI32())
        {
            return String.valueOf(this.value.getValueI32());
        }
        else if (this.value.hasValueI64())
        {
            return String.valueOf(this.value.getValueI64());
        }
        else if (this.value.hasValueU64())
        {
            // u64 arrives in a signed long, so a stored -1 prints as 18446744073709551615 rather
            // than -1; u32 below is handled the same way.
            return Long.toUnsignedString(this.value.getValueU64());
        }
        else if (this.value.hasValueU32())
        {
            return Integer.toUnsignedString(this.value.getValueU32());
        }
        return "";
    }

    @Override
    public String toString() {
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        res_ob.put("property_name", this.property_name);
        res_ob.put("value",this.getValue());
        return JSON.toJSONString(res_ob,SerializerFeature.PrettyFormat);
    }
}
