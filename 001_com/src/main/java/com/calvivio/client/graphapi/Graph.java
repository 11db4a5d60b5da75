/*
 * Graph value with no fields, whose toString always yields an empty pretty-printed JSON object.
 */
package com.calvivio.client.graphapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.LinkedHashMap;

public class Graph implements GraphInter{
    @Override
    public String toString() {
        JSONObject res_ob = new JSONObject(new LinkedHashMap<>());
        return JSON.toJSONString(res_ob, SerializerFeature.PrettyFormat);
    }
}
