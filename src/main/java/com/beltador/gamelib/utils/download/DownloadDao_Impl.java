/*
 * Runs the DownloadDao queries against the `download` table of the given RoomDatabase. Writes go
 * through two prepared adapters, one that inserts or replaces and one that deletes by cp_id, each
 * inside a transaction. Reads bind their arguments into a pooled RoomSQLiteQuery, walk the cursor
 * and turn each row into a DownloadInfo with one shared converter. Every read closes its cursor
 * and releases the statement in a finally block, so the statement returns to the pool even when
 * mapping throws.
 */
package com.beltador.gamelib.utils.download;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class DownloadDao_Impl implements DownloadDao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE means an entity whose cp_id already exists replaces that row instead of
  // failing.
  private final EntityInsertionAdapter __insertionAdapterOfDownloadInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadInfo;

  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadInfo = new EntityInsertionAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `download`(`cp_id`,`download_id`,`url`,`dest`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
        // cp_id is NOT NULL with no default, so callers must supply a cpId; a NULL here makes
        // SQLite abort the insert.
        if (value.cpId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cpId);
        }
        // downloadId is bound directly, with no null branch like the text fields.
        stmt.bindLong(2, value.downloadId);
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        if (value.dest == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dest);
        }
      }
    };
    // Deletion matches on cp_id alone; url, dest and downloadId of the passed entity are ignored.
    this.__deletionAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `download` WHERE `cp_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
        // A NULL bound to "cp_id = ?" never compares equal in SQL, so deleting an entity without
        // cpId removes nothing.
        if (value.cpId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cpId);
        }
      }
    };
  }

  @Override
  public long[] insertAll(DownloadInfo... downloadInfos) {
    // The inserts are all-or-nothing: if one throws, setTransactionSuccessful is skipped and
    // endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      // The returned row ids are in the same order as the arguments.
      long[] _result = __insertionAdapterOfDownloadInfo.insertAndReturnIdsArray(downloadInfos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(DownloadInfo downloadInfo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadInfo.insert(downloadInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DownloadInfo downloadInfo) {
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded.
      __deletionAdapterOfDownloadInfo.handle(downloadInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DownloadInfo> getAll() {
    final String _sql = "SELECT * FROM download";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized from the cursor's row count to avoid regrowth.
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadInfo getByDownloadId(long id) {
    // download_id is not unique, so several rows may match; only the first is returned, in no
    // defined order, and null when none match.
    final String _sql = "SELECT * FROM download WHERE download_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final DownloadInfo _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadInfo> loadAllByDownloadIds(int[] downloadIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM download WHERE download_id IN (");
    final int _inputSize = downloadIds.length;
    // One "?" is appended per id, e.g. three ids give "IN (?,?,?)"; an empty array gives an empty
    // list and binds nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bind indexes start at 1; each int id is widened to long.
    for (int _item : downloadIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item_1;
        _item_1 = __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadInfo> getByCpIds(String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM download WHERE cp_id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL, which never matches inside IN.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item_1;
        _item_1 = __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadInfo getByCpId(String cpId) {
    // LIMIT 1 stops after the first row; the primary key already allows at most one.
    final String _sql = "SELECT * FROM download WHERE cp_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cpId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final DownloadInfo _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private DownloadInfo __entityCursorConverter_comBeltadorGamelibUtilsDownloadDownloadInfo(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column missing from the result, and the checks below then
    // leave that field at its default.
    final int _cursorIndexOfCpId = cursor.getColumnIndex("cp_id");
    final int _cursorIndexOfDownloadId = cursor.getColumnIndex("download_id");
    final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
    final int _cursorIndexOfDest = cursor.getColumnIndex("dest");
    final DownloadInfo _entity = new DownloadInfo();
    if (_cursorIndexOfCpId != -1) {
      final String _tmp;
      _tmp = cursor.getString(_cursorIndexOfCpId);
          _entity.cpId = _tmp;
    }
    if (_cursorIndexOfDownloadId != -1) {
      final long _tmp_1;
      _tmp_1 = cursor.getLong(_cursorIndexOfDownloadId);
          _entity.downloadId = _tmp_1;
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmp_2;
      _tmp_2 = cursor.getString(_cursorIndexOfUrl);
          _entity.url = _tmp_2;
    }
    if (_cursorIndexOfDest != -1) {
      final String _tmp_3;
      _tmp_3 = cursor.getString(_cursorIndexOfDest);
          _entity.dest = _tmp_3;
    }
    return _entity;
  }
}
