/*
 * Helpers for router key checks: reading nested values from objects by reflection and from
 * fastjson trees by path expressions, comparing values by their string forms, merging two
 * CheckKeyConfig instances, and reporting an unconfigured key back to the caller through the
 * DALREMEX singleton. mergeConfig changes its base argument in place and uses isEmpty to decide
 * which parts of the override to apply.
 */
package com.beltador.gamelib.router.interceptor.keycheck;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.router.interceptor.keycheck.bean.CheckKeyConfig;
import com.beltador.gamelib.router.interceptor.keycheck.bean.CheckRouterEntity;
import com.beltador.gamelib.utils.Results;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckKeyUtil {
    /**
     *@param obj 对象
     *@param fields :访问范围,逐级遍历
     *@param index :fields数组的下标
     *@return 实例属性值（高权限可获取）
     */
    public static Object getField(Object obj, String[] fields, int index){
        if(index==0){
            return obj;
        }
        // Once index passes the last name, the walk is done and the current object is the result;
        // for fields {"x","a","b"} starting at index 1, the walk reads obj.a, then .b, then
        // returns at index 3.
        if(fields.length<=index){
            return obj;
        }
        // If a name is not found, the walk stops and returns null.
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and ends the walk with null; a null intermediate value also
            // lands in the catch and yields null.
            Field field=obj.getClass().getDeclaredField(fields[index]);
            field.setAccessible(true);
            obj = field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getField(obj, fields, index + 1);
    }

    public static boolean contentEquals(Object realValue, Object expected) {
        // Both sides go through String.valueOf, so null compares as the text "null" and the
        // integer 5 equals the string "5".
        boolean result = String.valueOf(realValue).equals(String.valueOf(expected));
        PGLog.d(realValue + (result ? " == " :  " != " ) + expected);
        return result;
    }

    public static boolean contentMatches(Object realValue, Object expected) {
        // expected is used as a regular expression that must match the whole of realValue's string
        // form, not just a part of it.
        boolean result = String.valueOf(realValue).matches(String.valueOf(expected));
        PGLog.d(realValue + (result ? " matches " :  " no matches " ) + expected);
        return result;
    }

    /**
     * Returns true after sending error -15 with a reason to callback, either when there is no
     * configurable or when it lacks key; returns false only when the key is found, so callers stop
     * on true.
     */
    public static boolean keyNotConfigured(Configurable configurable, String key, String callback) {
        if (configurable == null) {
            String reason = key + " not configured";
            PGLog.d("check configuration key:" + key + " no configurable found");
            DALREMEX.getInstance().sendCB2Unity(callback, Results.defaultError(-15, reason));
            return true;
        }
        else if (!configurable.isConfigured(key)) {
            String reason = key + " not configured in " + configurable.location();
            PGLog.d("check configuration key:" + key + " not in " + configurable.location());
            DALREMEX.getInstance().sendCB2Unity(callback, Results.defaultError(-15, reason));
            return true;
        }
        PGLog.d("check configuration key:" + key + " in " + configurable.location() + " passed");
        return false;
    }

    public static String getCompletionRoute(String from) {
        Uri uri = Uri.parse(from);
        Uri.Builder builder = uri.buildUpon();
        // A scheme is supplied only when from has none; the path is cleared and rebuilt so that a
        // slash is added before a relative path, while a path that already starts with a slash is
        // appended as is.
        builder.scheme(notNull(uri.getScheme(), "papersdk")).path("")
                .appendEncodedPath(from.startsWith("/") ? "" : "/")
                .appendEncodedPath(uri.getPath());
        return builder.build().toString();
    }

    public static boolean isWrapperType(Object obj) {
        if( null == obj ) {
            return false ;
        }
        // Only boxed numbers and Boolean count; Character and String do not.
        return( (obj instanceof Number)
                || (obj instanceof Boolean) ) ;
    }

    public static boolean isEmpty( Object obj  ) {
        if (obj == null) {
            return true ;
        }

        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0 ;
        }

        if( obj instanceof Collection ) {
            return ((Collection) obj).isEmpty();
        }

        if( obj instanceof Map ) {
            return ((Map)obj).isEmpty() ;
        }

        if( obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }

        // Any other non-null object, including a number such as zero, is never treated as empty.
        return false;
    }

    /**
     * override must be non-null, since its fields are read directly; base gains any missing maps,
     * then override's define and configurations entries replace base entries that have the same
     * key.
     */
    public static void mergeConfig(CheckKeyConfig base, CheckKeyConfig override) {
        if (base == null) {
            base = new CheckKeyConfig();
        }
        if (base.define == null) {
            base.define = new HashMap<>();
        }
        if (base.configurations == null) {
            base.configurations = new HashMap<>();
        }
        if (base.api == null) {
            base.api = new HashMap<>();
        }
        if (!isEmpty(override.define)) {
            base.define.putAll(override.define);
        }
        if (!isEmpty(override.configurations)) {
            base.configurations.putAll(override.configurations);
        }
        if (isEmpty(override.api)) {
            return;
        }
        for (Map.Entry<String, List<CheckRouterEntity>> entry : override.api.entrySet()) {
            String api = entry.getKey();
            List<CheckRouterEntity> overrideChecks = entry.getValue();
            List<CheckRouterEntity> baseChecks = base.api.get(api);
            // For an api with no base checks, the override list itself is stored; otherwise
            // override checks are inserted at the front, so for api "pay" with base [A] and
            // override [B, C] the result is [B, C, A].
            if (isEmpty(baseChecks)) {
                base.api.put(api, overrideChecks);
            }
            else {
                baseChecks.addAll(0, overrideChecks);
            }
        }
    }

    //仅对JSONObject和JSONArray有效
    public static Object evaluateJsonValue(JSON root, String key) {
        // Spaces are put around every '[', ']' and '.', so "a.b[0]" becomes the tokens a . b [ 0
        // ]; dots and open brackets go to ops, names and indexes go to keys, and closing brackets
        // are dropped.
        key = key.replaceAll("[\\[\\].]", " $0 ").trim();
        String[] arr = key.split("\\s+");
        Deque<String> keys = new LinkedList<>();
        Deque<String> ops = new LinkedList<>();
        for (String item : arr) {
            switch (item) {
                case ".":
                case "[":
                    ops.addLast(item);
                    break;
                case "]":
                    break;
                default:
                    keys.addLast(item);
            }
        }
        Object node = null;
        // The first key is read from the root; a root that is neither a JSONObject nor a JSONArray
        // leaves node null, and the result is null.
        key = keys.removeFirst();
        if (root instanceof JSONObject) {
            node = ((JSONObject)root).get(key);
        }
        else if (root instanceof JSONArray) {
            node = ((JSONArray)root).get(Integer.parseInt(key));
        }
        Exception ex = null;
        StringBuilder debug = new StringBuilder(key);
        // Each op consumes the next key: for "a.b[0]" the ops . and [ read root.a.b, then element
        // 0 of that array.
        for (String op : ops) {
            if (node == null) {
                break;
            }
            try {
                key = keys.removeFirst();
                if ("[".equals(op)) {
                    debug.append("[").append(key).append("]");
                    node = ((JSONArray) node).get(Integer.parseInt(key));
                } else if (".".equals(op)) {
                    debug.append(".").append(key);
                    node = ((JSONObject) node).get(key);
                }
            }
            catch (Exception e) {
                // A failed step, such as a wrong cast or a non-numeric index, is recorded and the
                // walk goes on with the same node; any recorded failure makes the final result
                // null.
                ex = e;
            }
        }
        if (node == null) {
            PGLog.d(debug + " not found");
        }
        if (ex != null) {
            PGLog.d(debug + " " + ex.getMessage());
            node = null;
        }
        return node;
    }

    public static <T> T notNull(T t, T fallback) {
        return t == null ? fallback : t;
    }
}
