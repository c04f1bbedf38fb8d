/*
 * Receives the screen's pixel width and height after configuration changes.
 */
package com.zalsavan.nn4lib;

public interface AndroidOnConfigurationChangedCallBack {
    // 返回视图区域的分辨率
    void OnScreenSizeChanged(int nScreenWidth, int nScreenHeight);
}
