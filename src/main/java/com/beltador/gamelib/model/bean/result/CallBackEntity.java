/*
 * Wraps one result for Unity: url names the route and content carries the result already
 * serialized, so Unity receives the result JSON nested as a string.
 */
package com.beltador.gamelib.model.bean.result;

/**
 * What Unity receives: {"content":"<result json>","url":"<route>"}.
 */
public class CallBackEntity {
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
