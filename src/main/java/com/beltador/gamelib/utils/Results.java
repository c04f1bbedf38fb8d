/*
 * Creates BaseResult answers and tests them by their ret code. Factories either build a new
 * BaseResult or overwrite ret and msg on the object passed in and return it, so subclasses keep
 * their type and their other fields. Readers treat a null result as a failure carrying the default
 * error code. The JSON helpers serialize with fastjson.
 */
package com.beltador.gamelib.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.model.bean.Result;
import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * Builds and reads answers: ret 0 is success, anything else an error (-1 when no code is given).
 */
public class Results {
    public static final int SUCCESS = 0;
    public static final int DEFAULT_ERROR = -1;

    public static BaseResult success() {
        return new BaseResult(SUCCESS, "success");
    }

    public static BaseResult success(String msg) {
        return new BaseResult(SUCCESS, msg);
    }

    public static <T extends BaseResult> T success(T result) {
        return success(result, "success");
    }

    /**
     * Mutates and returns the same object, so the caller's other fields survive and the static
     * type stays T.
     */
    public static <T extends BaseResult> T success(T result, String msg) {
        result.setRet(SUCCESS);
        result.setMsg(msg);
        return result;
    }

    public static BaseResult defaultError(int ret, String msg) {
        return new BaseResult(ret, msg);
    }

    public static BaseResult defaultError(String msg) {
        return new BaseResult(DEFAULT_ERROR, msg);
    }

    public static BaseResult defaultError(Throwable tr) {
        // A null throwable gives an empty message. A throwable that has no message gives a null
        // msg.
        return new BaseResult(DEFAULT_ERROR, tr == null ? "" : tr.getMessage());
    }

    /**
     * Copies ret and msg of a failed result; a null result gives -1.
     */
    public static BaseResult defaultError(Result result) {
        // A new object carries the failed code unchanged; for example, a result with ret 5 gives a
        // BaseResult with ret 5 and the same msg.
        if (result == null) return new BaseResult(DEFAULT_ERROR, "result is null");
        return new BaseResult(result.getRet(), result.getMsg());
    }

    public static <T extends BaseResult> T error(T result, String msg) {
        return error(result, DEFAULT_ERROR, msg);
    }

    public static <T extends BaseResult> T error(T result, Throwable tr) {
        return error(result, DEFAULT_ERROR, tr == null ? "" : tr.getMessage());
    }

    /**
     * Unlike defaultError, these reuse the caller's object; a null result throws
     * NullPointerException here.
     */
    public static <T extends BaseResult> T error(T result, int ret, String msg) {
        result.setRet(ret);
        result.setMsg(msg);
        return result;
    }

    /**
     * Copies ret and msg of source into target.
     */
    public static <T extends BaseResult> T assign(T target, Result source) {
        // A null source leaves target untouched, keeping its previous ret and msg.
        if (source != null) {
            target.setRet(source.getRet());
            target.setMsg(source.getMsg());
        }
        return target;
    }

    public static boolean isSuccess(Result result) {
        // A null result is never a success, so isError(null) is true.
        return result != null && result.getRet() == SUCCESS;
    }

    public static boolean isError(Result result) {
        return !isSuccess(result);
    }

    public static boolean hasSameCode(Result result, int ret) {
        return result != null && result.getRet() == ret;
    }

    /**
     * The code of a result; a null result counts as the default error.
     */
    public static int getRet(Result result) {
        return result == null ? DEFAULT_ERROR : result.getRet();
    }

    public static String toJson(Object result) {
        return JSON.toJSONString(result);
    }

    /**
     * {"ret":ret,"msg":msg} plus the given key/value pairs.
     */
    public static String toJson(int ret, String msg, Object... keyValuePairs) {
        // The extra pairs are handed to BaseResult.toJson, and what it returns is serialized.
        return JSON.toJSONString(new BaseResult(ret, msg).toJson(keyValuePairs));
    }

    /**
     * Only ret and msg of a result.
     */
    public static String basicJson(Result result) {
        JSONObject object = new JSONObject();
        object.put("ret", getRet(result));
        // getRet already maps null to -1, but the message needs its own null check.
        object.put("msg", result == null ? "result is null" : result.getMsg());
        return object.toJSONString();
    }
}
