package com.zalsavan.sdk.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads one download's bytes, status and reason from Android's DownloadManager. Pause and resume
 * have no public DownloadManager API, so both answer -1 (not done).
 */
public class DownloadManagerPro {
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {downloaded bytes, total bytes, status}; {-1, -1, 0} when the id is unknown.
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        Cursor cursor = query(downloadId);
        if (cursor == null) {
            return bytesAndStatus;
        }
        try {
            if (cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) getLong(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                bytesAndStatus[1] = (int) getLong(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                bytesAndStatus[2] = getInt(cursor, DownloadManager.COLUMN_STATUS);
            }
        } finally {
            cursor.close();
        }
        return bytesAndStatus;
    }

    /**
     * DownloadManager's COLUMN_REASON; -1 when the id is unknown.
     */
    public int getReason(long downloadId) {
        return getColumn(downloadId, DownloadManager.COLUMN_REASON);
    }

    /**
     * DownloadManager's status (8 is STATUS_SUCCESSFUL); -1 when the id is unknown.
     */
    public int getStatusById(long downloadId) {
        return getColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }

    public int pauseDownload(long downloadId) {
        return -1;
    }

    public int resumeDownload(long downloadId) {
        return -1;
    }

    private int getColumn(long downloadId, String column) {
        Cursor cursor = query(downloadId);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? getInt(cursor, column) : -1;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(long downloadId) {
        if (downloadManager == null || downloadId < 0) {
            return null;
        }
        return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    }

    /** The byte columns are longs (the status and reason columns ints). */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? -1 : cursor.getLong(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? -1 : cursor.getInt(index);
    }
}
