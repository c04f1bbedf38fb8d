package com.beltador.gamelib.Plugin.base;

import com.beltador.gamelib.model.bean.ShareData;

/**
 * Share plugin (type 4), driven by PCShare.
 */
public interface IShare {
    void share(ShareData data);

    boolean isSupportMethod(String methodName);
}
