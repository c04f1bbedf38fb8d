/*
 * Status snapshot of one download sent back to the game. It extends BaseResult so that ret and msg
 * can carry an error. Status holds one of the integer constants below. Progress is a percent from
 * 0 to 100, derived by the engine from soFarBytes and totalBytes.
 */
package com.beltador.gamelib.utils.download;

import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * State of one download as sent to Unity: the game's id, url, dest, status, bytes and a percent.
 */
public class DownloadResult extends BaseResult {
    /** No such id: never downloaded here, or deleted. */
    public static final int STATUS_NONE = 0;
    /**
     * Queued by the engine but not yet transferring.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_COMPLETED = 3;
    /**
     * Stopped on request; the partial file stays so a later start can resume it.
     */
    public static final int STATUS_PAUSED = 4;
    /**
     * Failed; ret and msg of the result describe the error.
     */
    public static final int STATUS_ERROR = 5;
    /** Wi-Fi-only task held until Wi-Fi returns. */
    public static final int STATUS_WAITING_WIFI = 6;
    /**
     * Returned by delete after the task's files and its record are removed.
     */
    public static final int STATUS_DELETED = 7;

    private String id;
    private String url;
    private String dest;
    private int status;
    private long soFarBytes;
    /**
     * -1 when the size is not known.
     */
    private long totalBytes;
    /**
     * Stays 0 while totalBytes is unknown.
     */
    private int progress;

    public DownloadResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
