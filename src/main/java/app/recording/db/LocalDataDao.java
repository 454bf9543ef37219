/*
 * Implements the record local data DAO on Room. Each write runs through Room's coroutine executor
 * inside one database transaction. The single read runs outside a transaction and can be cancelled
 * with its coroutine. A row holds a recording id and a boolean stored as 0 or 1. Statements with
 * fixed text are built once in the constructor and reused; the NOT IN delete builds its text on
 * each call because the number of placeholders follows the list size.
 */
package app.recording.db;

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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.recording.model.RecordLocalDataEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the record_local_data_entity table (what the device alone knows of a record),
 * written as Room writes its DAO classes.
 */
public final class LocalDataDao implements RecordLocalDataDao {
  /**
   * The database that every statement, transaction and coroutine call of this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Binds recording_id, then was_delete_proposed as 1 or 0. A new row that clashes on a key with
   * an existing one replaces it.
   */
  private final EntityInsertionAdapter<RecordLocalDataEntity> __insertReplaceAdapter;

  /**
   * Same binding as the replacing adapter, but a clashing new row is skipped and the existing row
   * is kept.
   */
  private final EntityInsertionAdapter<RecordLocalDataEntity> __insertIgnoreAdapter;

  /**
   * Finds the row by recording_id, which is bound again at position 3. OR ABORT stops the
   * statement on a constraint clash. The exception then skips setTransactionSuccessful, so the
   * surrounding transaction rolls back.
   */
  private final EntityDeletionOrUpdateAdapter<RecordLocalDataEntity> __updateAdapter;

  /**
   * Compiled once and handed out through acquire and release, so the delete-all text is not
   * recompiled on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecordLocalData;

  public LocalDataDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertReplaceAdapter = new EntityInsertionAdapter<RecordLocalDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `record_local_data_entity` (`recording_id`,`was_delete_proposed`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordLocalDataEntity value) {
        stmt.bindString(1, value.getRecordingId());
        stmt.bindLong(2, value.getWasDeleteProposed() ? 1 : 0);
      }
    };
    this.__insertIgnoreAdapter = new EntityInsertionAdapter<RecordLocalDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `record_local_data_entity` (`recording_id`,`was_delete_proposed`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordLocalDataEntity value) {
        stmt.bindString(1, value.getRecordingId());
        stmt.bindLong(2, value.getWasDeleteProposed() ? 1 : 0);
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<RecordLocalDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `record_local_data_entity` SET `recording_id` = ?,`was_delete_proposed` = ? WHERE `recording_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordLocalDataEntity value) {
        stmt.bindString(1, value.getRecordingId());
        stmt.bindLong(2, value.getWasDeleteProposed() ? 1 : 0);
        stmt.bindString(3, value.getRecordingId());
      }
    };
    this.__preparedStmtOfDeleteAllRecordLocalData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM record_local_data_entity";
      }
    };
  }

  /**
   * No type converters are declared, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final RecordLocalDataEntity[] entities, Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable as a transaction. The explicit begin and end keep
    // the whole array in one transaction, so an exception on any entity leaves none of them
    // written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertReplaceAdapter.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final RecordLocalDataEntity[] entities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity updates the row with its own recording_id. An entity with no matching row
          // changes nothing.
          __updateAdapter.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertIgnore(final RecordLocalDataEntity[] entities,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one row id per entity, in array order, with -1 for each entity that OR IGNORE
          // skipped.
          final List<Long> _result = __insertIgnoreAdapter.insertAndReturnIdsList(entities);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteRecordLocalDataNotIn(final List<String> ids, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // For ids ["a","b"] this builds "... NOT IN (?,?)" and binds "a" to 1 and "b" to 2, so
        // every row whose recording_id is neither one is deleted. An empty list gives "NOT IN ()",
        // which SQLite treats as true for every row, so all rows are deleted.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE from record_local_data_entity WHERE recording_id NOT IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        // Compiled on each call instead of shared, because its text depends on the list size. It
        // is closed after the transaction ends.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllRecordLocalData(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released in finally, so the
        // next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecordLocalData.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllRecordLocalData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getRecordLocalDataByRecordingId(final String recordingId,
      Continuation<? super RecordLocalDataEntity> continuation) {
    final String _sql = "SELECT * FROM record_local_data_entity WHERE recording_id = ? LIMIT 1";
    // Acquired with one bind slot. The query object is released in finally, after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, recordingId);
    // The false flag runs the read outside a transaction. The signal lets a cancelled coroutine
    // cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordLocalDataEntity>() {
      @Override
      public RecordLocalDataEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name and throw if absent, so the column order of SELECT *
          // does not matter.
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfWasDeleteProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "was_delete_proposed");
          final RecordLocalDataEntity _result;
          // Reads only the first row, matching LIMIT 1. When no row matches, the method returns
          // null.
          if (_cursor.moveToFirst()) {
            // Any non-zero stored value reads as true.
            _result = new RecordLocalDataEntity(_cursor.getString(_cursorIndexOfRecordingId),
                _cursor.getInt(_cursorIndexOfWasDeleteProposed) != 0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
