/*
 * Answer sent back to a page. It inherits ret and msg from BaseResult and adds a handleId that
 * pairs it with the page's request, together with an optional payload.
 */
package com.beltador.gamelib.ui.webview;

import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * The answer to one page call, matched on the page by handleId.
 */
public class JSCallbackBean extends BaseResult {

    private String handleId;

    /**
     * Any object; WebviewJsBridge puts a map here, and sendToWeb serializes it along with the
     * bean.
     */
    private Object data;

    public JSCallbackBean() {
    }

    public JSCallbackBean(String handleId) {
        this.handleId = handleId;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
