package com.dalremex.share.core.inter;

/**
 * Answer of a share platform. Codes: 0 success, -1 failed, -2 cancelled, -3 app not installed,
 * -9 type not supported.
 */
public interface IPluginShareCallBack {
    void onShareSuccess(int code, String msg);

    void onShareFailed(int code, String msg);
}
