/*
 * Stores the list of radio stations: each row holds an id, a name, logo and stream URLs, a
 * position in the list and the time it was last listened to. The constructor builds an insert
 * adapter, an update adapter matched on id and a shared DELETE statement. The suspend writes run
 * these in a transaction through CoroutinesRoom.execute. The suspend reads bind a pooled
 * RoomSQLiteQuery, map each cursor row to a RadioEntity with the same null-aware column reads, and
 * return the query to the pool afterwards. getAllLive instead keeps its query for the life of the
 * returned LiveData and reruns it whenever the radio table changes.
 */
package app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.RadioEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the radio table, keyed by id, written by hand in the form Room generates. The suspend
 * methods go through CoroutinesRoom.execute; getAllLive is rerun whenever the radio table changes.
 */
public final class RadioDao_Impl implements RadioDao {
  /**
   * Shared by all adapters, queries and transactions; getAllLive also takes its invalidation
   * tracker from it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RadioEntity> __insertionAdapterOfRadioEntity;

  private final EntityDeletionOrUpdateAdapter<RadioEntity> __updateAdapterOfRadioEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RadioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioEntity = new EntityInsertionAdapter<RadioEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE keyed on id: inserting a station whose id is already stored replaces
        // the whole row, including its position and timestamp. Callers must therefore pass every
        // field, not only the changed ones.
        return "INSERT OR REPLACE INTO `radio` (`id`,`name`,`logo_url`,`stream_url`,`position`,`last_listening_timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RadioEntity value) {
        // Six parameters in column order: 1 id, 2 name, 3 logo_url and 4 stream_url are bound as
        // strings or NULL. 5 position and 6 last_listening_timestamp are primitives and are always
        // bound as integers.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getLogoUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLogoUrl());
        }
        if (value.getStreamUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getStreamUrl());
        }
        statement.bindLong(5, value.getPosition());
        statement.bindLong(6, value.getLastListeningTimestamp());
      }
    };
    this.__updateAdapterOfRadioEntity = new EntityDeletionOrUpdateAdapter<RadioEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT is matched on the entity's own id, so the id cannot be changed this way.
        // A constraint failure throws, and the surrounding transaction rolls back.
        return "UPDATE OR ABORT `radio` SET `id` = ?,`name` = ?,`logo_url` = ?,`stream_url` = ?,`position` = ?,`last_listening_timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RadioEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getLogoUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLogoUrl());
        }
        if (value.getStreamUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getStreamUrl());
        }
        statement.bindLong(5, value.getPosition());
        statement.bindLong(6, value.getLastListeningTimestamp());
        // Parameter 7 is the WHERE key and repeats parameter 1. A null id matches no row, since
        // "id = NULL" is never true in SQL.
        if (value.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, since every column is plain text or integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final RadioEntity[] entity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction over the whole array makes a multi-station insert all-or-nothing. If
        // setTransactionSuccessful is not reached, endTransaction rolls the rows back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRadioEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final RadioEntity[] entity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each element is updated separately. A station with no stored row is skipped without
          // error, so new stations only arrive through insert.
          __updateAdapterOfRadioEntity.handleMultiple(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllOrdered(final Continuation<? super List<RadioEntity>> $completion) {
    // Rows come back by ascending position. Rows with equal positions have no defined order
    // between them.
    final String _sql = "SELECT * FROM radio ORDER BY position";
    // There are no bind arguments, but the query is still taken from Room's pool and must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RadioEntity>>() {
      @Override
      public List<RadioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per call rather than per row. A missing
          // column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfLastListeningTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listening_timestamp");
          // getCount presizes the list. An empty table gives an empty list, never null.
          final List<RadioEntity> _result = new ArrayList<RadioEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RadioEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final int _tmpPosition;
            // position is read as an int and last_listening_timestamp as a long, matching how the
            // adapters bind them.
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            final long _tmpLastListeningTimestamp;
            _tmpLastListeningTimestamp = _cursor.getLong(_cursorIndexOfLastListeningTimestamp);
            // The constructor order is id, name, logo URL, stream URL, position and timestamp;
            // every read in this class repeats that order.
            _item = new RadioEntity(_tmpId,_tmpName,_tmpLogoUrl,_tmpStreamUrl,_tmpPosition,_tmpLastListeningTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<RadioEntity>> getAllLive() {
    final String _sql = "SELECT * FROM radio ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the "radio" table: each committed change to it reruns the Callable
    // while the LiveData has active observers, so they always see the table sorted by position.
    // The false argument means a run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"radio"}, false, new Callable<List<RadioEntity>>() {
      @Override
      public List<RadioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfLastListeningTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listening_timestamp");
          final List<RadioEntity> _result = new ArrayList<RadioEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RadioEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            final long _tmpLastListeningTimestamp;
            _tmpLastListeningTimestamp = _cursor.getLong(_cursorIndexOfLastListeningTimestamp);
            _item = new RadioEntity(_tmpId,_tmpName,_tmpLogoUrl,_tmpStreamUrl,_tmpPosition,_tmpLastListeningTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement is reused by every rerun, so releasing
          // it after one run would return a pooled query that is still in use.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to the pool only when the Callable itself is finalized, after the
        // LiveData holding it is no longer referenced.
        _statement.release();
      }
    });
  }

  @Override
  public Object findById(final String id, Continuation<? super RadioEntity> $completion) {
    final String _sql = "SELECT * FROM radio WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the call then completes with null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RadioEntity>() {
      @Override
      public RadioEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfLastListeningTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listening_timestamp");
          final RadioEntity _result;
          // Only the first row is read, since id is the key. An empty cursor gives null.
          if(_cursor.moveToFirst()) {
            final RadioEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            final long _tmpLastListeningTimestamp;
            _tmpLastListeningTimestamp = _cursor.getLong(_cursorIndexOfLastListeningTimestamp);
            _item = new RadioEntity(_tmpId,_tmpName,_tmpLogoUrl,_tmpStreamUrl,_tmpPosition,_tmpLastListeningTimestamp);
            _result = _item;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllByLastListening(final Continuation<? super List<RadioEntity>> $completion) {
    // Most recently listened stations come first, and the list position breaks ties. For example,
    // stations A (timestamp 500, position 2), B (500, 1) and C (100, 0) come back as B, A, C.
    final String _sql = "SELECT * FROM radio ORDER BY last_listening_timestamp DESC, position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RadioEntity>>() {
      @Override
      public List<RadioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfLastListeningTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listening_timestamp");
          final List<RadioEntity> _result = new ArrayList<RadioEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RadioEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            final long _tmpLastListeningTimestamp;
            _tmpLastListeningTimestamp = _cursor.getLong(_cursorIndexOfLastListeningTimestamp);
            _item = new RadioEntity(_tmpId,_tmpName,_tmpLogoUrl,_tmpStreamUrl,_tmpPosition,_tmpLastListeningTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The compiled DELETE is shared between calls. It is acquired before the transaction and
        // released in finally after endTransaction, so a failure does not keep it. The count is
        // the number of stations removed, 0 for an empty table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }
}
