/*
 * A bean that TLogFailurePolicy writes to cache files with fastjson and parses back from them. The
 * router, log text, headers, queries and time are kept together, so a resend can rebuild the same
 * request.
 */
package com.beltador.gamelib.utils.tlog.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A log that failed to upload, kept as it was sent (already generated and converted), with its
 * headers and URL query.
 */
public class CacheLog {
    private String router;
    private String log;
    private Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Starts as "" so that a log cached without queries gets no "?" added to its URL on resend.
     */
    private String queries = "";
    /**
     * Defaults to the creation time. Parsing a cache file can overwrite it with the stored value
     * through setTime.
     */
    private long time = System.currentTimeMillis();

    public CacheLog() {
    }

    public CacheLog(String router, String log) {
        this.router = router;
        this.log = log;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public CacheLog setHeaders(Map<String, String> headers) {
        // Stores a copy, so later changes to the caller's map do not reach this log. null becomes
        // an empty map. Returns this for chaining.
        this.headers = headers == null ? new LinkedHashMap<>() : new LinkedHashMap<>(headers);
        return this;
    }

    public String getQueries() {
        return queries;
    }

    public void setQueries(String queries) {
        this.queries = queries;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
