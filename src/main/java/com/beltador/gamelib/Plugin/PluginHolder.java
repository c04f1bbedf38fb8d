package com.beltador.gamelib.Plugin;

/**
 * A facade over one plugin type. PluginManager calls init() when the game initialises the SDK;
 * that is where the facade asks PluginFactory for its plugin.
 */
public interface PluginHolder {
    void init();
}
