/*
 * Implements the reminder setting DAO over Room: it inserts key/value rows with replace on
 * conflict, reads one value by key, and deletes every row. Each method hands its work to
 * CoroutinesRoom.execute and returns through the given Continuation, so Kotlin callers suspend
 * instead of blocking. The insert adapter and the delete statement are built once in the
 * constructor and reused by every call. Writes pass true as the transaction flag and also open an
 * explicit transaction. The read passes false and a cancellation signal.
 */
package app.reminder.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import db.reminder.ReminderSettingEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the reminder_setting_entity table, written as Room writes its DAO classes.
 */
public final class ReminderSettingDaoImpl implements ReminderSettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReminderSettingEntity> __insertAdapter;

  private final SharedSQLiteStatement __deleteAllSettings;

  public ReminderSettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapter = new EntityInsertionAdapter<ReminderSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing one replace it instead of failing
        // the insert, so insert also serves as update.
        return "INSERT OR REPLACE INTO `reminder_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderSettingEntity value) {
        // Placeholders are 1-based and follow the column order of the query: key first, then
        // value.
        stmt.bindString(1, value.getSettingKey());
        stmt.bindString(2, value.getSettingValue());
      }
    };
    this.__deleteAllSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reminder_setting_entity";
      }
    };
  }

  @Override
  public Object insert(final ReminderSettingEntity[] form, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction around the whole array: either every row is written or, if one fails,
        // none is.
        __db.beginTransaction();
        try {
          __insertAdapter.insert(form);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getSettingValue(final String settingKey, Continuation<? super String> continuation) {
    // Pooled query with one bind slot, acquired per call and released once its single run ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT setting_value FROM reminder_setting_entity WHERE setting_key = ?", 1);
    _statement.bindString(1, settingKey);
    // Lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the first row is read; null means either that no row has this key or that its
          // stored value is NULL.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
        } finally {
          _cursor.close();
          // Released in finally so the pooled query returns to the pool even when the read throws.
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
        // The shared statement is handed out for this call and returned in finally, after the
        // transaction ends.
        final SupportSQLiteStatement _stmt = __deleteAllSettings.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __deleteAllSettings.release(_stmt);
        }
      }
    }, continuation);
  }
}
