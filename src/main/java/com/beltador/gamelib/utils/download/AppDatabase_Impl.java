/*
 * Opens the Room database that holds a single `download` table at schema version 1. On a new
 * database it creates that table and Room's master table, then records the schema identity hash.
 * On migration it compares the live table against the expected column set. Create and open events
 * are forwarded to any registered callbacks. The invalidation tracker watches `download`,
 * clearAllTables empties it, and downloadDao hands out one shared DownloadDao_Impl.
 */
package com.beltador.gamelib.utils.download;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile DownloadDao _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the identity hash stored in room_master_table with the first hash
    // string to detect a schema that does not match version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // cp_id is the primary key, so there is at most one row per cp_id; url and dest may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`cp_id` TEXT NOT NULL, `download_id` INTEGER NOT NULL, `url` TEXT, `dest` TEXT, PRIMARY KEY(`cp_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"875166d5a9fd4d9b412fda1cf9b12afc\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `download`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, since the tracker
        // works on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected columns must match the table exactly: name, type, NOT NULL flag and
        // primary-key position (1 for cp_id, 0 for the others).
        final HashMap<String, TableInfo.Column> _columnsDownload = new HashMap<String, TableInfo.Column>(4);
        _columnsDownload.put("cp_id", new TableInfo.Column("cp_id", "TEXT", true, 1));
        _columnsDownload.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 0));
        _columnsDownload.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsDownload.put("dest", new TableInfo.Column("dest", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownload = new TableInfo("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
        final TableInfo _existingDownload = TableInfo.read(_db, "download");
        // Any difference, such as an added column or changed type, aborts opening with both table
        // descriptions in the message.
        if (! _infoDownload.equals(_existingDownload)) {
          throw new IllegalStateException("Migration didn't properly handle download(com.beltador.gamelib.utils.download.DownloadInfo).\n"
                  + " Expected:\n" + _infoDownload + "\n"
                  + " Found:\n" + _existingDownload);
        }
      }
    }, "875166d5a9fd4d9b412fda1cf9b12afc", "968da4430dfd9cee738a6e3df8b57497");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The helper comes from the configuration's factory, so the SQLite implementation is chosen by
    // whoever built the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "download");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `download`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the deletion is written from the WAL
      // into the main file. VACUUM is skipped if an outer transaction is still open, because
      // SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    // Double-checked locking on the volatile field ensures only one DAO instance is ever created,
    // while later calls skip the lock.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}
