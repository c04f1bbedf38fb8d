/*
 * Sanitizes a property JSONObject in place. Entries with invalid keys, null values or unsupported
 * value types are removed, booleans become 1 or 0, and long strings are cut. Nested arrays and
 * objects are capped in size and replaced by their JSON text. checkKeyValidity supplies the key
 * rule and the two truncation overloads do the capping; every problem is logged through ETLog
 * rather than thrown to the caller.
 */
package com.dalmeto.android.echotracker.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyUtils {
    private static final String TAG = "PropertyUtils";

    private static final int MAX_STRING_LENGTH = 8000;
    private static final int MAX_JSONARRAY_SIZE = 500;
    private static final int MAX_JSONOBJECT_SIZE = 100;
    /**
     * A letter followed by at most 49 letters, digits or underscores, so keys are 1 to 50
     * characters long. "user_id" passes, while "1st" and "_id" fail.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    /**
     * When upload data, make process to key regular expression, data valid-Dicision, value null or default dicision, truncation
     *
     * @param jsonObject the data object
     */
    public static void complianceProcessing(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Invalid entries are dropped through this iterator's remove, so the loop can discard
            // keys while it walks the rest.
            Iterator<String> keyIterator = jsonObject.keys();
            String key;
            Object value;
            while (keyIterator.hasNext()) {
                key = keyIterator.next();
                if (!checkKeyValidity(key)) {
                    keyIterator.remove();
                    continue;
                }

                // An exception while handling one key is logged and leaves that entry as it
                // stands; the loop then moves on to the next key.
                try {
                    value = jsonObject.get(key);

                    if (value == JSONObject.NULL) {
                        ETLog.e(TAG, "Property [ " + key + "], it's value is empty or null");
                        keyIterator.remove();
                        continue;
                    } else if (!(value instanceof String) &&
                            !(value instanceof Number) &&
                            !(value instanceof Boolean) &&
                            !(value instanceof JSONArray) &&
                            !(value instanceof JSONObject)) {
                        ETLog.e(TAG, "Property [ + " + key + "] it's value must be type String, Number, Boolean, JSONObject or JSONArray");
                        keyIterator.remove();
                        continue;
                    }

                    // A Boolean is stored as an integer, so true becomes 1 and false becomes 0.
                    // The local value stays a Boolean, which none of the later checks match.
                    if (value instanceof Boolean) {
                        jsonObject.put(key, (boolean) value ? 1 : 0);
                    }
                    if (value instanceof String && ((String) value).length() > MAX_STRING_LENGTH) {
                        ETLog.e(TAG, "The property value is too long. [key='" + key + "', value='" + value + "']");
                        // The first 8000 characters are kept and "$" is appended, so a
                        // 9000-character string becomes 8001 characters.
                        value = ((String) value).substring(0, MAX_STRING_LENGTH) + "$";
                        jsonObject.put(key, value);
                    }
                    if (value instanceof JSONArray) {
                        if (((JSONArray) value).length() > MAX_JSONARRAY_SIZE) {
                            ETLog.e(TAG, "The property value JSONArray size is over than" + MAX_JSONARRAY_SIZE + "[key='" + key + "', value='" + value + "']");
                        }
                        // Arrays are always replaced by their JSON string, even within the limit.
                        // An array of 600 elements keeps only its first 500.
                        jsonObject.put(key, truncation((JSONArray) value).toString());

                    }
                    if (value instanceof JSONObject) {
                        if (((JSONObject) value).length() > MAX_JSONOBJECT_SIZE) {
                            ETLog.e(TAG, "The property value JSONObject size is over than" + MAX_JSONOBJECT_SIZE + "[key='" + key + "', value='" + value + "']");
                        }
                        // Objects are likewise always stored as their JSON string, keeping at most
                        // 100 keys.
                        jsonObject.put(key, truncation((JSONObject) value).toString());
                    }
                } catch (Exception e) {
                    ETLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Returns the same array when it has 500 or fewer elements. Otherwise it returns a new array
     * holding elements 0 to 499 in order, and the input is left unchanged.
     */
    private static JSONArray truncation(JSONArray jsonArray) {
        if (jsonArray.length() <= MAX_JSONARRAY_SIZE) {
            return jsonArray;
        }
        JSONArray newArray = new JSONArray();

        for (int i = 0; i < MAX_JSONARRAY_SIZE; i++) {
            try {
                newArray.put(jsonArray.opt(i));
            } catch (Exception e) {
                ETLog.printStackTrace(e);
            }
        }
        return newArray;
    }

    /**
     * Returns the input when it has at most 100 keys. Otherwise it returns a new object with the
     * first 100 keys the iterator yields; index counts only successful copies.
     */
    private static JSONObject truncation(JSONObject jsonObject) {
        if (jsonObject.length() <= MAX_JSONOBJECT_SIZE) {
            return jsonObject;
        }
        JSONObject newObject = new JSONObject();
        int index = 0;
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext() && index < MAX_JSONOBJECT_SIZE) {
            try {
                String key = iterator.next();
                newObject.put(key, jsonObject.opt(key));
                index++;
            } catch (Exception e) {
                ETLog.printStackTrace(e);
            }
        }
        return newObject;
    }

    /**
     * @param key the key of property
     * @return The property must start with a English letter (case-insensitive), can be subsequent English letters,
     * numbers, and "_", cannot exceed 50 characters and cannot be null
     */
    public static boolean checkKeyValidity(String key) {
        // Null and empty keys are rejected before the pattern is tried.
        if (TextUtils.isEmpty(key)) {
            ETLog.e(TAG, "Property key is empty or null");
            return false;
        }

        Matcher matcher = KEY_PATTERN.matcher(key);
        if (!matcher.matches()) {
            ETLog.e(TAG, "The property[ " + key + "] must be string that starts with english letter, " +
                    "and contains letter, number, and '_'. The max length of the property key is " + 50 + ". ");
            return false;
        }

        return true;
    }
}
