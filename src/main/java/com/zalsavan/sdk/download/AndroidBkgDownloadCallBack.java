/*
 * Receives a download's current size, total size and state.
 */
package com.zalsavan.sdk.download;

public interface AndroidBkgDownloadCallBack {
    // 返回下载进度
    void OnProgress(int currentSize, int totalSize, int nState);
}
