/*
 * Implements the last_update DAO on Room, mapping rows to LastUpdateEntity by the two columns
 * feature and last_update. Each public method runs its SQL through CoroutinesRoom.execute and
 * hands the result to the supplied Continuation, so callers suspend instead of blocking. Reads
 * bind their argument into a pooled RoomSQLiteQuery. Writes use statements held by an adapter or a
 * SharedSQLiteStatement, each built once in the constructor over the same RoomDatabase.
 */
package app.storage2;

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

import app.database.LastUpdateEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LastUpdateDaoImpl implements LastUpdateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastUpdateEntity> __insertionAdapterOfLastUpdateEntity;

  private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> __deletionAdapterOfLastUpdateEntity;

  private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> __updateAdapterOfLastUpdateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFeature;

  public LastUpdateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means an entity that clashes with a unique constraint replaces the
    // existing row instead of failing the insert.
    this.__insertionAdapterOfLastUpdateEntity = new EntityInsertionAdapter<LastUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `last_update` (`feature`,`last_update`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LastUpdateEntity value) {
        // A null feature is bound as SQL NULL rather than passed to bindString. The same null
        // check repeats in every binder in this class.
        if (value.getFeature() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFeature());
        }
        statement.bindLong(2, value.getLastUpdate());
      }
    };
    this.__deletionAdapterOfLastUpdateEntity = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `last_update` WHERE `feature` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LastUpdateEntity value) {
        if (value.getFeature() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFeature());
        }
      }
    };
    this.__updateAdapterOfLastUpdateEntity = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `last_update` SET `feature` = ?,`last_update` = ? WHERE `feature` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LastUpdateEntity value) {
        if (value.getFeature() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getFeature());
        }
        statement.bindLong(2, value.getLastUpdate());
        // The feature is bound twice: as the new value in slot 1 and as the WHERE key in slot 3.
        // As a result, the statement rewrites last_update only for a row already holding that
        // feature.
        if (value.getFeature() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFeature());
        }
      }
    };
    this.__preparedStmtOfDeleteByFeature = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM last_update WHERE feature = ?";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because both columns map directly to a String and a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getByFeature(final String feature, Continuation<? super LastUpdateEntity> $completion) {
    final String _sql = "SELECT * FROM last_update WHERE feature = ?";
    // The pooled query is sized for one argument and must be released once the cursor is read,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feature);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs this read without Room's transaction wrapper.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LastUpdateEntity>() {
      @Override
      public LastUpdateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final LastUpdateEntity _result;
          // Only the first row is read. With no match the result is null, so the caller gets null
          // rather than an exception.
          if(_cursor.moveToFirst()) {
            final String _tmpFeature;
            if (_cursor.isNull(_cursorIndexOfFeature)) {
              _tmpFeature = null;
            } else {
              _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
            }
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _result = new LastUpdateEntity(_tmpFeature,_tmpLastUpdate);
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
  public Object deleteByFeature(final String feature, Continuation<? super Integer> $completion) {
    // The shared statement is acquired inside the callable and released in finally only after
    // endTransaction, so the next call can reuse it. The returned value is the number of rows
    // executeUpdateDelete removed, which is 0 when no feature matches.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFeature.acquire();
        int _argIndex = 1;
        if (feature == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, feature);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByFeature.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final LastUpdateEntity[] entities,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All entities go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLastUpdateEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
