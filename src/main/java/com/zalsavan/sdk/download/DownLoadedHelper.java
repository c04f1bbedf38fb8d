/*
 * Wraps Android DownloadManager to enqueue, pause, resume, cancel and poll one download, tracked
 * by downloadId, where -1 means none is held. Progress reaches the registered
 * AndroidBkgDownloadCallBack in two ways: a ContentObserver on the download provider fires on each
 * change, and a BroadcastReceiver fires when the held download completes successfully. Both read
 * three ints from DownloadManagerPro and pass them to OnProgress in order. Callers register and
 * unregister the observer and the receiver themselves; CancelDownLoad unregisters only the
 * observer.
 */
package com.zalsavan.sdk.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class DownLoadedHelper {
    private long downloadId = -1;
    private Context mContext;
    private DownloadManager manager;
    private DownloadManagerPro downloadManagerPro;
    /**
     * GetProgress returns this array when no id is held, so callers get current and total -1 and
     * state 0.
     */
    private int[] defaultStatus = {-1, -1, 0};
    private Activity mActivity;
    private Handler mHandler;
    private AndroidBkgDownloadCallBack mCallbackListener;
    private DownloadChangeObserver downloadObserver;
    private CompleteReceiver completeReceiver;

    public DownLoadedHelper(Context context) {
        this.mContext = context;
        // The context is cast to Activity, so any other kind of context throws ClassCastException
        // here.
        this.mActivity = (Activity)mContext;
        this.manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadManagerPro = new DownloadManagerPro(this.manager);
        // The Handler binds to the Looper of the constructing thread, so observer callbacks run on
        // that thread. Construction therefore needs a thread with a Looper.
        this.mHandler = new Handler();
        this.downloadObserver = new DownloadChangeObserver();
        this.completeReceiver = new CompleteReceiver();
    }

    public void initCallBack(AndroidBkgDownloadCallBack cb)
    {
        mCallbackListener = cb;
    }

    /**
     * 注册进度接收
     */
    public void RegisterProgressRecv()
    {
        mActivity.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, this.downloadObserver);
    }

    /**
     * 解除注册进度接收
     */
    public void UnRegisterProgressRecv()
    {
        mActivity.getContentResolver().unregisterContentObserver(this.downloadObserver);
    }

    /**
     * 注册下载完成接收
     */
    public void RegisterCompleteRecv()
    {
        mActivity.registerReceiver(this.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    /**
     * 解除注册下载完成接收
     */
    public void UnRegisterCompleteRecv()
    {
        mActivity.unregisterReceiver(this.completeReceiver);
    }

    public void SetDownLoadID(long downloadID) {
        // Accepts only a positive id, and only while none is held. The first id wins until
        // StartDownLoad replaces it or CancelDownLoad clears it.
        if (downloadID > 0 && this.downloadId < 0) {
            this.downloadId = downloadID;
        }
    }

    /**
     * 获取下载进度
     */
    public int[] GetProgress()
    {
        // Any id above 0 is queried; the ids 0 and -1 both give the default status.
        return this.downloadId > 0 ? this.downloadManagerPro.getBytesAndStatus(this.downloadId) : this.defaultStatus;
    }

    /**
     * 如果下载失败，获取原因
     */
    public int GetReason() {

        return this.downloadId > 0 ? this.downloadManagerPro.getReason(this.downloadId) : -1;
    }

    public int Pause(boolean pause) {
        // Returns -1 when no download is held; otherwise it returns the result of
        // DownloadManagerPro's pause or resume.
        if (this.downloadId <= 0) {
            return -1;
        } else {
            return pause ? this.downloadManagerPro.pauseDownload(this.downloadId) : this.downloadManagerPro.resumeDownload(this.downloadId);
        }
    }

    /**
     * 下载文件
     */
    public long StartDownLoad(String url, String destpath, String title)
    {
        try
        {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationUri(Uri.parse(destpath));

            // Enqueueing replaces any held id without cancelling the earlier download.
            this.downloadId = manager.enqueue(request);
            return this.downloadId;
        }
        catch (Exception e)
        {
            // Any failure, such as an unparseable URL or a rejected destination, returns -1 and
            // leaves downloadId unchanged.
            return -1;
        }
    }

    /**
     * 取消下载
     */
    public void CancelDownLoad() {
        if (this.downloadId > 0) {
            // downloadId is reset, so SetDownLoadID takes the next id.
            manager.remove(this.downloadId);
            this.downloadId = -1;
        }

        // The observer is unregistered even when no download was held, while the complete receiver
        // stays registered.
        UnRegisterProgressRecv();
    }

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            super(DownLoadedHelper.this.mHandler);
        }

        public void onChange(boolean selfChange) {
            // Fires for any change under the provider URI, including other downloads, and always
            // queries the held id rather than the row that changed.
            int[] bytesAndStatus = DownLoadedHelper.this.downloadManagerPro.getBytesAndStatus(DownLoadedHelper.this.downloadId);
            if(DownLoadedHelper.this.mCallbackListener != null)
            {
                DownLoadedHelper.this.mCallbackListener.OnProgress(bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]);
            }
        }
    }

    class CompleteReceiver extends BroadcastReceiver {
        public CompleteReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts for other downloads are ignored by this id match.
            long id = intent.getLongExtra("extra_download_id", -1L);
            if (id == DownLoadedHelper.this.downloadId) {
                // Failed completions send no callback from here.
                if (DownLoadedHelper.this.downloadManagerPro.getStatusById(DownLoadedHelper.this.downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    int[] bytesAndStatus = DownLoadedHelper.this.downloadManagerPro.getBytesAndStatus(DownLoadedHelper.this.downloadId);
                    if(DownLoadedHelper.this.mCallbackListener != null)
                    {
                        DownLoadedHelper.this.mCallbackListener.OnProgress(bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]);
                    }
                }

            }
        }
    }
}
