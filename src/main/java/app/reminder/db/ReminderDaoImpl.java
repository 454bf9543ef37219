/*
 * Implements the reminder DAO on Room through three private helpers. select runs a reminder query
 * with at most one long argument. delete runs one of three shared delete statements with at most
 * one argument. read turns a cursor into entities. Writes run through Room's coroutine executor in
 * a transaction and return counts; reads run outside a transaction and can be cancelled with their
 * coroutine. Times are long milliseconds, compared with the now value the caller passes.
 */
package app.reminder.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import db.reminder.ReminderEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the reminder table, written as Room writes its DAO classes.
 */
public final class ReminderDaoImpl implements ReminderDao {
  private final RoomDatabase __db;

  /**
   * Binds all eight columns in the order of the column list. A new row that clashes with an
   * existing one on a unique column replaces it.
   */
  private final EntityInsertionAdapter<ReminderEntity> __insertAdapter;

  /**
   * Removes reminders whose expiration is strictly before the bound time.
   */
  private final SharedSQLiteStatement __deleteExpired;

  private final SharedSQLiteStatement __deleteAll;

  /**
   * Takes a text argument at position 1.
   */
  private final SharedSQLiteStatement __deleteByDiffusionId;

  /**
   * Each shared statement is compiled once and then acquired and released on each use.
   */
  public ReminderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapter = new EntityInsertionAdapter<ReminderEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `reminder` (`diffusion_id`,`epg_id`,`title`,`message`,`date_ms`,`expiration_date_ms`,`request_code`,`uri`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntity value) {
        stmt.bindString(1, value.getDiffusionId());
        stmt.bindString(2, value.getEpgId());
        stmt.bindString(3, value.getTitle());
        stmt.bindString(4, value.getMessage());
        stmt.bindLong(5, value.getDateMs());
        stmt.bindLong(6, value.getExpirationDateMs());
        stmt.bindLong(7, value.getRequestCode());
        stmt.bindString(8, value.getUri());
      }
    };
    this.__deleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reminder WHERE expiration_date_ms < ?";
      }
    };
    this.__deleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reminder";
      }
    };
    this.__deleteByDiffusionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reminder WHERE diffusion_id = ?";
      }
    };
  }

  @Override
  public Object insert(final ReminderEntity[] form, Continuation<? super Unit> continuation) {
    // All reminders in the array go into one transaction, so an exception leaves none of them
    // written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
  public Object getByDiffusionId(final String diffusionId, Continuation<? super ReminderEntity> continuation) {
    // Acquired with one bind slot and released in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM reminder WHERE diffusion_id = ?", 1);
    _statement.bindString(1, diffusionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ReminderEntity>() {
      @Override
      public ReminderEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Reads all matching rows and returns the first one, or null when none match.
          final List<ReminderEntity> _rows = read(_cursor);
          return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<ReminderEntity>> continuation) {
    // Passes no argument, so select acquires a query with zero bind slots.
    return select("SELECT * FROM reminder", null, continuation);
  }

  @Override
  public Object getFutureReminders(final long now, Continuation<? super List<ReminderEntity>> continuation) {
    // Matches strictly later times: with now = 1000, a reminder at 1001 is returned and one at
    // 1000 is not.
    return select("SELECT * FROM reminder WHERE date_ms > ?", now, continuation);
  }

  @Override
  public Object deleteExpired(final long now, Continuation<? super Integer> continuation) {
    // Returns the number of rows deleted. With now = 1000, a reminder expiring at 999 is deleted
    // and one expiring at 1000 stays.
    return delete(__deleteExpired, now, null, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Integer> continuation) {
    return delete(__deleteAll, null, null, continuation);
  }

  @Override
  public Object deleteByDiffusionId(final String diffusionId, Continuation<? super Integer> continuation) {
    // Returns how many rows had that diffusion id.
    return delete(__deleteByDiffusionId, null, diffusionId, continuation);
  }

  /**
   * The bind count follows arg: null acquires zero slots and binds nothing, while a value is bound
   * at position 1.
   */
  private Object select(final String sql, final Long arg, Continuation<? super List<ReminderEntity>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, arg == null ? 0 : 1);
    if (arg != null) {
      _statement.bindLong(1, arg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction. The signal cancels the query along with
    // the coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReminderEntity>>() {
      @Override
      public List<ReminderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return read(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private Object delete(final SharedSQLiteStatement statement, final Long longArg, final String textArg,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Each call binds its own argument on the acquired shared statement; the delete-all
        // statement takes none.
        final SupportSQLiteStatement _stmt = statement.acquire();
        // Both arguments bind position 1, and each caller passes at most one of them.
        if (longArg != null) {
          _stmt.bindLong(1, longArg);
        }
        if (textArg != null) {
          _stmt.bindString(1, textArg);
        }
        __db.beginTransaction();
        try {
          // The count of affected rows is boxed and returned to the caller.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          statement.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Expects a cursor still positioned before its first row, as the query returns it, so moveToNext
   * visits every row once.
   */
  private static List<ReminderEntity> read(Cursor _cursor) {
    final int _diffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
    final int _epgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
    final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _message = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final int _dateMs = CursorUtil.getColumnIndexOrThrow(_cursor, "date_ms");
    final int _expirationDateMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_date_ms");
    final int _requestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "request_code");
    final int _uri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
    // Sized to the row count up front, so the list does not grow while it fills.
    final List<ReminderEntity> _result = new ArrayList<ReminderEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new ReminderEntity(_cursor.getString(_diffusionId), _cursor.getString(_epgId),
          _cursor.getString(_title), _cursor.getString(_message), _cursor.getLong(_dateMs),
          _cursor.getLong(_expirationDateMs), _cursor.getInt(_requestCode), _cursor.getString(_uri)));
    }
    return _result;
  }
}
