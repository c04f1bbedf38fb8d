package com.beltador.gamelib.Plugin.base;

import java.util.Map;

/**
 * Answer of a plugin step; the map may be null when there is nothing to pass on.
 */
public interface ICallback {
    void callback(Map<String, Object> params);
}
