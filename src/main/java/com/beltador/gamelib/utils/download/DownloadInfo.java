package com.beltador.gamelib.utils.download;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One row of the download table: the game's id (cp_id) joined to the engine's download id, the
 * url and the destination path.
 */
@Entity(tableName = "download")
public class DownloadInfo {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "cp_id")
    public String cpId = "";

    @ColumnInfo(name = "download_id")
    public long downloadId;

    public String url;

    public String dest;

    public DownloadInfo() {
    }
}
