/*
 * Room queries over the download table, keyed by cp_id. Inserts replace an existing row with the
 * same primary key, so saving a download again overwrites its url, dest and download id.
 */
package com.beltador.gamelib.utils.download;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface DownloadDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(DownloadInfo... downloadInfos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(DownloadInfo downloadInfo);

    @Delete
    void delete(DownloadInfo downloadInfo);

    @Query("SELECT * FROM download")
    List<DownloadInfo> getAll();

    /**
     * download_id is not declared unique, so if several rows match, only one of them is returned.
     */
    @Query("SELECT * FROM download WHERE download_id = :id")
    DownloadInfo getByDownloadId(long id);

    @Query("SELECT * FROM download WHERE download_id IN (:downloadIds)")
    List<DownloadInfo> loadAllByDownloadIds(int[] downloadIds);

    @Query("SELECT * FROM download WHERE cp_id IN (:ids)")
    List<DownloadInfo> getByCpIds(String[] ids);

    /**
     * cp_id is the primary key, so at most one row can match; LIMIT 1 just fits the single-object
     * return.
     */
    @Query("SELECT * FROM download WHERE cp_id = :cpId LIMIT 1")
    DownloadInfo getByCpId(String cpId);
}
