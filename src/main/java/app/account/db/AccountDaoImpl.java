/*
 * Stores and reads the active_account table, which holds a login and account type, for coroutine
 * callers. The constructor builds statement adapters over the shared RoomDatabase. Each public
 * method wraps its work in a Callable and hands it to CoroutinesRoom.execute, which returns either
 * the result or a suspension marker through the Continuation. Writes run inside an explicit
 * transaction, and reads go through a pooled query; every acquired statement or cursor is released
 * in a finally block. findAll reads only the first row, so callers see at most one account even
 * when the table holds several.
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
import app.storage3.ActiveAccount;

public final class AccountDaoImpl implements ActiveAccountDao {
  /**
   * Database that every adapter and statement below is bound to; all queries and transactions in
   * this class go through it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the insert statement that insert uses for each element of its array.
   */
  private final EntityInsertionAdapter<ActiveAccount> __insertionAdapterOfActiveAccount;

  private final EntityDeletionOrUpdateAdapter<ActiveAccount> __deletionAdapterOfActiveAccount;

  private final EntityDeletionOrUpdateAdapter<ActiveAccount> __updateAdapterOfActiveAccount;

  private final SharedSQLiteStatement __preparedStmtOfClearAccount;

  public AccountDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActiveAccount = new EntityInsertionAdapter<ActiveAccount>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique or primary key
        // replaces it, so the insert does not fail.
        return "INSERT OR REPLACE INTO `active_account` (`login`,`account_type`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ActiveAccount value) {
        // Placeholders are bound by position, 1 for login and 2 for account_type, matching the
        // column list above; a null value is bound as SQL NULL because bindString needs a non-null
        // string.
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
        if (value.getAccountType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccountType());
        }
      }
    };
    this.__deletionAdapterOfActiveAccount = new EntityDeletionOrUpdateAdapter<ActiveAccount>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `active_account` WHERE `login` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ActiveAccount value) {
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
      }
    };
    this.__updateAdapterOfActiveAccount = new EntityDeletionOrUpdateAdapter<ActiveAccount>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `active_account` SET `login` = ?,`account_type` = ? WHERE `login` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ActiveAccount value) {
        if (value.getLogin() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogin());
        }
        if (value.getAccountType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccountType());
        }
        if (value.getLogin() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLogin());
        }
      }
    };
    // One compiled DELETE shared across calls; acquire hands it out and release gives it back, so
    // each use must pair the two.
    this.__preparedStmtOfClearAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM active_account";
        return _query;
      }
    };
  }

  /**
   * Reports that this class needs no type converters supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // The true flag marks this call as a write, so the callable runs in a transaction context
    // rather than as a plain read.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released in finally after it
        // ends, so it is freed even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAccount.acquire();
        __db.beginTransaction();
        try {
          // The count of removed rows is discarded here, and callers receive only Unit.
          _stmt.executeUpdateDelete();
          // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
          // delete back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAccount.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findAll(final Continuation<? super ActiveAccount> continuation) {
    final String _sql = "SELECT * FROM active_account";
    // Pooled query with zero bind arguments; it is released only inside the callable's finally
    // block, after the cursor has been closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ActiveAccount>() {
      @Override
      @Nullable
      public ActiveAccount call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the column order in the table does not
          // matter; a missing column throws.
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
          final ActiveAccount _result;
          // Only the first row is read. An empty table gives null, and with two rows the second is
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpLogin;
            if (_cursor.isNull(_cursorIndexOfLogin)) {
              _tmpLogin = null;
            } else {
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            }
            final String _tmpAccountType;
            if (_cursor.isNull(_cursorIndexOfAccountType)) {
              _tmpAccountType = null;
            } else {
              _tmpAccountType = _cursor.getString(_cursorIndexOfAccountType);
            }
            _result = new ActiveAccount(_tmpLogin,_tmpAccountType);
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
  public Object insert(final ActiveAccount[] accounts,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // All accounts in the array are written in one transaction, so if one insert throws, none
        // of the array is kept. An empty array commits with no change.
        __db.beginTransaction();
        try {
          __insertionAdapterOfActiveAccount.insert(accounts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
