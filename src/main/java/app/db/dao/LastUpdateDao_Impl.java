/*
 * Reads and writes rows of the last_update table, each a feature name with a version string and a
 * last_update number, through Room's coroutine bridge. The constructor builds three reusable
 * statements tied to the one database: an insert adapter, an update adapter matched on feature,
 * and a shared DELETE. The suspend writes run those statements inside a transaction on that
 * database, while findByFeature runs a pooled read query. Each public method hands its work as a
 * Callable to CoroutinesRoom.execute and completes through the given continuation.
 */
package app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.LastUpdateEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the last_update table of the radio database, keyed by feature, written by hand in the
 * form Room generates. Every method goes through CoroutinesRoom.execute.
 */
public final class LastUpdateDao_Impl implements LastUpdateDao {
  /**
   * The database every statement and transaction goes through; the adapters below are built
   * against it, so they only work on this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastUpdateEntity> __insertionAdapterOfLastUpdateEntity;

  private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> __updateAdapterOfLastUpdateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LastUpdateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastUpdateEntity = new EntityInsertionAdapter<LastUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: inserting an entity whose feature already has a row replaces that row
        // instead of failing, so insert acts as an upsert keyed on feature.
        return "INSERT OR REPLACE INTO `last_update` (`feature`,`version`,`last_update`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LastUpdateEntity value) {
        // Parameters are 1-based and follow the column list of createQuery: 1 feature, 2 version,
        // 3 last_update. A null string is bound as SQL NULL rather than passed to bindString.
        if (value.getFeature() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFeature());
        }
        if (value.getVersion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getVersion());
        }
        statement.bindLong(3, value.getLastUpdate());
      }
    };
    this.__updateAdapterOfLastUpdateEntity = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a row is matched by the entity's own feature, so an update cannot move
        // a row to another feature. A constraint failure throws, and the surrounding transaction
        // then rolls back.
        return "UPDATE OR ABORT `last_update` SET `feature` = ?,`version` = ?,`last_update` = ? WHERE `feature` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LastUpdateEntity value) {
        if (value.getFeature() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFeature());
        }
        if (value.getVersion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getVersion());
        }
        statement.bindLong(3, value.getLastUpdate());
        // Parameter 4 is the WHERE key, bound again from the same feature as parameter 1. With a
        // null feature, "feature = NULL" is never true in SQL, so the update changes nothing.
        if (value.getFeature() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFeature());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM last_update";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, since every column maps directly to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final LastUpdateEntity[] entity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction over the whole array makes the batch all-or-nothing. If any row throws,
        // endTransaction runs without setTransactionSuccessful and undoes the earlier rows.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLastUpdateEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final LastUpdateEntity[] entity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the update once per element. An entity with no matching row is
          // skipped without error rather than inserted.
          __updateAdapterOfLastUpdateEntity.handleMultiple(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByFeature(final String feature, Continuation<? super LastUpdateEntity> $completion) {
    final String _sql = "SELECT * FROM last_update WHERE feature = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null feature is bound as NULL, which the equality in the WHERE clause never matches, so
    // the result is then null.
    if (feature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feature);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LastUpdateEntity>() {
      @Override
      public LastUpdateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final LastUpdateEntity _result;
          // Only the first row is read. An empty result completes the continuation with null.
          if(_cursor.moveToFirst()) {
            final String _tmpFeature;
            if (_cursor.isNull(_cursorIndexOfFeature)) {
              _tmpFeature = null;
            } else {
              _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _result = new LastUpdateEntity(_tmpFeature,_tmpVersion,_tmpLastUpdate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query returned in finally, so both are freed even
          // when a column lookup throws.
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
        // The shared statement is acquired before the transaction and released after it ends, so
        // the compiled DELETE can be reused by the next call. The result is the number of rows
        // removed, 0 on an empty table.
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
