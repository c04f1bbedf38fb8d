package com.beltador.gamelib.router.interceptor.keycheck.bean;

import java.util.List;
import java.util.Map;

/**
 * The key-check rules (CheckKeyUtil.mergeConfig merges an override into a base):
 * define - named values a check's equals/matches may name as "${name}";
 * configurations - configuration keys set here, counted as configured besides the developer config;
 * api - per route (the full papersdk:// url), the checks made before the route runs.
 */
public class CheckKeyConfig {
    public Map<String, Object> define;
    public Map<String, Object> configurations;
    public Map<String, List<CheckRouterEntity>> api;
}
