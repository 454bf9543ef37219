/*
 * Keeps a long last_update value for each login and feature pair in the last_update table, and
 * offers suspending reads, inserts and deletes over it. Each method hands a Callable to
 * CoroutinesRoom.execute. Writes run inside an explicit transaction that commits only when
 * setTransactionSuccessful is reached. Reads bind their arguments to a pooled query before the
 * callable runs. The shared prepared DELETE statements are acquired for each call and released in
 * finally. Login and feature are always matched together, and unlike in AccountDaoImpl, both
 * delete methods return the number of rows they removed.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.storage3.LastUpdate;

public final class LastUpdateDaoImpl implements LastUpdateDao {
  /**
   * Shared database handle used for every statement, query and transaction below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used by insert for each element of the given array.
   */
  private final EntityInsertionAdapter<LastUpdate> __insertionAdapterOfLastUpdate;

  private final EntityDeletionOrUpdateAdapter<LastUpdate> __deletionAdapterOfLastUpdate;

  private final EntityDeletionOrUpdateAdapter<LastUpdate> __updateAdapterOfLastUpdate;

  /**
   * DELETE with two placeholders, login then feature, used by deleteByLoginAndFeature; it is
   * acquired and released around each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  /**
   * DELETE with no WHERE clause, used by deleteAll to empty the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearLastUpdates;

  public LastUpdateDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastUpdate = new EntityInsertionAdapter<LastUpdate>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE lets a row that clashes on a unique or primary key overwrite the existing
        // one, so re-inserting the same pair does not fail.
        return "INSERT OR REPLACE INTO `last_update` (`login`,`feature`,`last_update`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LastUpdate value) {
        // Positions follow the column list, 1 login, 2 feature and 3 last_update; the two strings
        // fall back to bindNull because bindString needs a non-null value.
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
        if (value.getFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFeature());
        }
        // last_update is bound with bindLong and has no null branch, unlike the string columns.
        statement.bindLong(3, value.getLastUpdate());
      }
    };
    this.__deletionAdapterOfLastUpdate = new EntityDeletionOrUpdateAdapter<LastUpdate>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `last_update` WHERE `login` = ? AND `feature` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LastUpdate value) {
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
        if (value.getFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFeature());
        }
      }
    };
    this.__updateAdapterOfLastUpdate = new EntityDeletionOrUpdateAdapter<LastUpdate>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `last_update` SET `login` = ?,`feature` = ?,`last_update` = ? WHERE `login` = ? AND `feature` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LastUpdate value) {
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
        if (value.getFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFeature());
        }
        statement.bindLong(3, value.getLastUpdate());
        if (value.getLogin() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLogin());
        }
        if (value.getFeature() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getFeature());
        }
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM last_update WHERE login = ? AND feature = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLastUpdates = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM last_update";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports that this class needs no type converters supplied from outside.
    return Collections.emptyList();
  }

  @Override
  public Object deleteAll(final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is freed even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearLastUpdates.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of removed rows, boxed into the Integer result.
          // For example, a table with 3 rows yields 3, and an empty table yields 0.
          final Integer _result = _stmt.executeUpdateDelete();
          // Without this call, endTransaction would roll the delete back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearLastUpdates.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findByLoginAndFeature(final String login, final String feature,
      final Continuation<? super LastUpdate> continuation) {
    final String _sql = "SELECT * FROM last_update WHERE login = ? AND feature = ?";
    // The 2 declares the bind-argument count, which must match the two placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null login binds SQL NULL, and since login = NULL is never true in SQL, a null argument
    // matches no rows and the method returns null.
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    _argIndex = 2;
    if (feature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feature);
    }
    // Signal handed to CoroutinesRoom.execute together with the read callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this call as a read, so no transaction is opened.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LastUpdate>() {
      @Override
      @Nullable
      public LastUpdate call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final LastUpdate _result;
          // When no row matches, the result is null; if several rows match, only the first one the
          // cursor returns is used.
          if (_cursor.moveToFirst()) {
            final String _tmpLogin;
            if (_cursor.isNull(_cursorIndexOfLogin)) {
              _tmpLogin = null;
            } else {
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            }
            final String _tmpFeature;
            if (_cursor.isNull(_cursorIndexOfFeature)) {
              _tmpFeature = null;
            } else {
              _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
            }
            final long _tmpLastUpdate;
            // getLong is read without an isNull check, so the value always arrives as a primitive
            // long.
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _result = new LastUpdate(_tmpLogin,_tmpFeature,_tmpLastUpdate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query acquired outside the callable is returned here, after the cursor is
          // closed.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByLoginAndFeature(final String login, final String feature,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Arguments are bound after acquire and before the transaction opens, on the statement
        // this call now holds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
        int _argIndex = 1;
        if (login == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, login);
        }
        _argIndex = 2;
        // As in the read, a null feature binds SQL NULL and matches nothing, so the delete removes
        // 0 rows and returns 0.
        if (feature == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, feature);
        }
        __db.beginTransaction();
        try {
          // The removed-row count becomes the suspending result; a delete that matches one
          // existing pair returns 1.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByKey.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final LastUpdate[] lastAccessList,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole array is inserted in one transaction, so a failure on any element rolls back
        // the earlier ones, and an empty array commits with no change.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLastUpdate.insert(lastAccessList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
