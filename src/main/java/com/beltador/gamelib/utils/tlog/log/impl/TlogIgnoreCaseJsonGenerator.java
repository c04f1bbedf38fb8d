package com.beltador.gamelib.utils.tlog.log.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.beltador.gamelib.utils.tlog.TLogJson;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.gamelib.utils.tlog.api.ITLogGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain JSON like TLogJson.TlogGenerator, but a parameter whose key matches a column ignoring case
 * replaces that column's value (under the column's name) instead of adding a second key.
 */
public class TlogIgnoreCaseJsonGenerator implements ITLogGenerator {

    @Override
    public String create(TLogReport report) {
        String json = new TLogJson.TlogGenerator().create(report);
        JSONObject generated = JSON.parseObject(json, Feature.OrderedField);
        Map<String, String> firstKeys = new LinkedHashMap<>();
        JSONObject merged = new JSONObject(true);
        for (Map.Entry<String, Object> entry : generated.entrySet()) {
            String lower = entry.getKey().toLowerCase();
            String first = firstKeys.get(lower);
            if (first == null) {
                firstKeys.put(lower, entry.getKey());
                merged.put(entry.getKey(), entry.getValue());
            } else if (!"part_event".equals(first)) {
                merged.put(first, entry.getValue());
            }
        }
        return merged.toJSONString();
    }
}
