package com.beltador.gamelib.router.interceptor.keycheck.bean;

/**
 * One check of a route: the configuration key must be set when the route's JSON value at path
 * (CheckKeyUtil.evaluateJsonValue) equals equals and matches the regex matches (a missing path,
 * equals or matches always applies). Refused calls are answered -15 on callback, or on the route.
 */
public class CheckRouterEntity {
    public String key;
    public String path;
    public Object equals;
    public String matches;
    public String callback;
}
