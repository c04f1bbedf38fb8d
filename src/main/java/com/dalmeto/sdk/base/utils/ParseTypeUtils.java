/*
 * Strict typed readers for fastjson JSONObject fields. Each one checks the runtime type of the
 * stored raw object and throws IllegalArgumentException with the key in the message when the value
 * is null, empty or of the wrong type. The nullable flag turns the missing case into a default
 * instead: null, 0 or false.
 */
package com.dalmeto.sdk.base.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class ParseTypeUtils {

    /**
     * Non-nullable form: a missing key, a null value or an empty string all throw.
     */
    public static String getString(JSONObject jo, String key) throws IllegalArgumentException {
        return getString(jo, key, false);
    }

    public static String getString(JSONObject jo, String key, boolean nullable) throws IllegalArgumentException {
        Object obj = jo.get(key);
        if (obj == null) {
            if (nullable) {
                return null;
            }
            throw new IllegalArgumentException(key + " value is null");
        }
        if (obj instanceof String) {
            String s = (String) obj;
            // With nullable true, an empty string is returned as is rather than rejected.
            if (TextUtils.isEmpty(s) && !nullable) {
                throw new IllegalArgumentException(key + " value is empty");
            }
            return jo.getString(key);
        }
        throw new IllegalArgumentException(key + " type error");
    }

    /**
     * A generic guard that uses the same message format as the getters, so callers can check
     * values read some other way.
     */
    public static <T> T requireNotNull(T obj, String key) {
        if (obj == null) {
            throw new IllegalArgumentException(key + " value is null");
        }
        return obj;
    }

    public static int getInt(JSONObject jo, String key) throws IllegalArgumentException {
        return getInt(jo, key, false);
    }

    public static int getInt(JSONObject jo, String key, boolean nullable) throws IllegalArgumentException {
        Object obj = jo.get(key);
        if (obj == null) {
            if (nullable) {
                return 0;
            }
            throw new IllegalArgumentException(key + " value is null");
        }
        // Only a stored Integer passes. A numeric string such as "5" or a Long ends in "type
        // error".
        if (obj instanceof Integer) {
            return jo.getIntValue(key);
        }
        throw new IllegalArgumentException(key + " type error");
    }

    /**
     * There is no separate null check here, so a missing key fails the instanceof test and reports
     * "type error" rather than "value is null".
     */
    public static boolean getBoolean(JSONObject jo, String key) throws IllegalArgumentException {
        Object obj = jo.get(key);
        if (obj instanceof Boolean) {
            return jo.getBooleanValue(key);
        }
        throw new IllegalArgumentException(key + " type error");
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean nullable) throws IllegalArgumentException {
        Object obj = jo.get(key);
        if (obj == null) {
            if (nullable) {
                // The nullable default for a missing boolean is false.
                return false;
            }
            throw new IllegalArgumentException(key + " value is null");
        }
        if (obj instanceof Boolean) {
            return jo.getBooleanValue(key);
        }
        throw new IllegalArgumentException(key + " type error");
    }
}
