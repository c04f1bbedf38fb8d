package com.beltador.gamelib.model.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * The server sends the monitor lists either as JSON arrays or as strings holding a JSON array;
 * both are read into the field's own type (an array or a List of beans). An empty string reads as
 * null.
 */
public class NetworkMonitorsAdapter implements ObjectDeserializer {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object value = parser.parse();
        if (value == null) {
            return null;
        }
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (text.trim().isEmpty()) {
            return null;
        }
        return (T) JSON.parseObject(text, type);
    }
}
