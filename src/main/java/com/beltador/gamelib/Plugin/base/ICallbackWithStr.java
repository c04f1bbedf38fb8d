/*
 * A single-string answer of a plugin step, such as IPay.getUnionChannelParams.
 */
package com.beltador.gamelib.Plugin.base;

public interface ICallbackWithStr {
    void callback(String params);
}
