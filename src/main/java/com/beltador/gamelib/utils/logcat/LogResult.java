/*
 * Holds the upload answer as parsed by fastjson; the names in the annotations must match the JSON
 * keys exactly.
 */
package com.beltador.gamelib.utils.logcat;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Answer of the log upload: {"ret":0,"msg":"...","data":{"id":"<ticket id>"}}.
 */
public class LogResult {

    /**
     * Starts at -1 so an answer that lacks "ret" reads as a failure.
     */
    @JSONField(name = "ret")
    private int ret = -1;

    @JSONField(name = "msg")
    private String msg;

    @JSONField(name = "data")
    private Data data;

    /**
     * A ret of 0 with no data object still counts as failure, so callers that see true can read
     * getData().getId() without a null check on data.
     */
    public boolean isSuccess() {
        return ret == 0 && data != null;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @JSONField(name = "id")
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
