/*
 * Implements the record settings DAO on Room as key and text-value pairs. Inserts either replace
 * or skip clashing rows, updates match by key, and one read returns a single value. Each write
 * runs through Room's coroutine executor inside one transaction. The read runs outside a
 * transaction and can be cancelled with its coroutine. Statements with fixed text are compiled
 * once in the constructor.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.recording.model.RecordSettingEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the record_setting_entity table (one text value per setting key), written as
 * Room writes its DAO classes.
 */
public final class SettingDao implements RecordSettingDao {
  private final RoomDatabase __db;

  /**
   * Binds setting_key, then setting_value, both as text. A clashing row is replaced, so inserting
   * an existing key again overwrites its value.
   */
  private final EntityInsertionAdapter<RecordSettingEntity> __insertReplaceAdapter;

  /**
   * Same binding as the replacing adapter, but a clashing row is kept as it was and the new one is
   * dropped.
   */
  private final EntityInsertionAdapter<RecordSettingEntity> __insertIgnoreAdapter;

  /**
   * The key is bound twice, as the new value and at position 3 in the WHERE clause, so a row is
   * updated in place under its own key.
   */
  private final EntityDeletionOrUpdateAdapter<RecordSettingEntity> __updateAdapter;

  /**
   * Compiled once and shared through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSettings;

  public SettingDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertReplaceAdapter = new EntityInsertionAdapter<RecordSettingEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `record_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSettingEntity value) {
        stmt.bindString(1, value.getSettingKey());
        stmt.bindString(2, value.getSettingValue());
      }
    };
    this.__insertIgnoreAdapter = new EntityInsertionAdapter<RecordSettingEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `record_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSettingEntity value) {
        stmt.bindString(1, value.getSettingKey());
        stmt.bindString(2, value.getSettingValue());
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<RecordSettingEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `record_setting_entity` SET `setting_key` = ?,`setting_value` = ? WHERE `setting_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSettingEntity value) {
        stmt.bindString(1, value.getSettingKey());
        stmt.bindString(2, value.getSettingValue());
        stmt.bindString(3, value.getSettingKey());
      }
    };
    this.__preparedStmtOfDeleteAllSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM record_setting_entity";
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
  public Object insert(final RecordSettingEntity[] entities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All entities go into one transaction. An exception on any of them skips
          // setTransactionSuccessful, so endTransaction rolls back all of them.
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
  public Object update(final RecordSettingEntity[] entities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An entity whose key has no row changes nothing.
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
  public Object insertIgnore(final RecordSettingEntity[] entities,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns row ids in entity order, with -1 for each entity skipped by OR IGNORE.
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
  public Object getSettingValue(final String settingKey, Continuation<? super String> continuation) {
    // Acquired with one bind slot and released in finally, after the cursor is closed.
    final String _sql = "SELECT setting_value FROM record_setting_entity WHERE setting_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, settingKey);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction. The signal cancels the query when the
    // coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Reads column 0, the only column selected. Both a missing row and a stored SQL NULL
          // give null. If several rows match, only the first one the cursor returns is used.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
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

  @Override
  public Object deleteAllSettings(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSettings.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllSettings.release(_stmt);
        }
      }
    }, continuation);
  }
}
