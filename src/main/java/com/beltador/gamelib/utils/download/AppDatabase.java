/*
 * Holds one process-wide Room database containing the download table and exposes its DAO. The
 * instance is built lazily from the application context, so an Activity passed in is not kept.
 */
package com.beltador.gamelib.utils.download;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * Room database of the download engine. Room loads AppDatabase_Impl (given in the sources) by
 * name; no annotation processor runs.
 */
@Database(entities = {DownloadInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "dalremex_download.db";
    private static volatile AppDatabase instance;

    public abstract DownloadDao downloadDao();

    // Double-checked locking on the volatile field builds the database once, even under concurrent
    // first calls. Room refuses queries on the main thread unless configured to allow them, so
    // callers run DAO calls elsewhere.
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                            .build();
                }
            }
        }
        return instance;
    }
}
