/*
 * Stores and reads key/value rows of the `account_data` table, each tied to a login and an origin,
 * for the AccountDataDao contract. Every public operation hands a Callable to
 * CoroutinesRoom.execute, which runs it away from the caller and resumes the given continuation
 * with the result. Writes open an explicit begin/commit/end transaction, so an SQLite error thrown
 * mid-statement rolls that statement back; reads pass a cancellation signal instead. Statements
 * and adapters are built once in the constructor and reused by every call. saveAccountData wraps
 * the inherited logic in one Room transaction through a private bridge method.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage3.AccountData2;
import app.storage3.UserTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class AccountDataDao2 extends AccountDataDao {
  /**
   * Shared by every adapter and statement below; each write both opens its transaction on it and
   * executes through it.
   */
  private final RoomDatabase database;

  /**
   * Used by insert(AccountData2[]); binds login, key, value and origin to placeholders 1 to 4 in
   * that order, with a null field bound as SQL NULL rather than skipped.
   */
  private final EntityInsertionAdapter<AccountData2> insertReplaceAdapter;

  /**
   * Used by insertAll; binds the same way as the replace adapter, but a row that breaks a
   * uniqueness constraint raises an error instead of overwriting the existing row.
   */
  private final EntityInsertionAdapter<AccountData2> insertAbortAdapter;

  /**
   * Matches a row on login and key only, so the value and origin of the passed entity play no part
   * in choosing which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<AccountData2> deleteAdapter;

  /**
   * Placeholders 1 to 4 carry the new values and 5 to 6 repeat login and key to find the existing
   * row; e.g. entity (a, k, v, o) gives SET login=a, key=k, value=v, origin=o WHERE login=a AND
   * key=k.
   */
  private final EntityDeletionOrUpdateAdapter<AccountData2> updateAdapter;

  /**
   * Reused between calls through acquire and release; each caller must release what it acquired so
   * the next call can use it.
   */
  private final SharedSQLiteStatement deleteByLoginAndOriginStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public AccountDataDao2(RoomDatabase database) {
    this.database = database;
    this.insertReplaceAdapter = new EntityInsertionAdapter<AccountData2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountData2 entity) {
        if (entity.getLogin() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindString(1, entity.getLogin());
        }
        if (entity.getKey() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getKey());
        }
        if (entity.getValue() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getValue());
        }
        if (entity.getOrigin() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getOrigin());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `account_data` (`login`,`key`,`value`,`origin`) VALUES (?,?,?,?)";
      }
    }
    ;
    this.insertAbortAdapter = new EntityInsertionAdapter<AccountData2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountData2 entity) {
        if (entity.getLogin() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindString(1, entity.getLogin());
        }
        if (entity.getKey() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getKey());
        }
        if (entity.getValue() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getValue());
        }
        if (entity.getOrigin() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getOrigin());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `account_data` (`login`,`key`,`value`,`origin`) VALUES (?,?,?,?)";
      }
    }
    ;
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AccountData2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountData2 entity) {
        if (entity.getLogin() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindString(1, entity.getLogin());
        }
        if (entity.getKey() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `account_data` WHERE `login` = ? AND `key` = ?";
      }
    }
    ;
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AccountData2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountData2 entity) {
        if (entity.getLogin() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindString(1, entity.getLogin());
        }
        if (entity.getKey() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getKey());
        }
        if (entity.getValue() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getValue());
        }
        if (entity.getOrigin() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getOrigin());
        }
        if (entity.getLogin() == null) {
        stmt.bindNull(5);
        } else {
        stmt.bindString(5, entity.getLogin());
        }
        if (entity.getKey() == null) {
        stmt.bindNull(6);
        } else {
        stmt.bindString(6, entity.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `account_data` SET `login` = ?,`key` = ?,`value` = ?,`origin` = ? WHERE `login` = ? AND `key` = ?";
      }
    }
    ;
    this.deleteByLoginAndOriginStatement = new SharedSQLiteStatement(database){
      @Override
      public String createQuery() {
        return "DELETE FROM account_data WHERE login = ? AND origin = ?";
      }
    }
    ;
    this.deleteAllStatement = new SharedSQLiteStatement(database){
      @Override
      public String createQuery() {
        return "DELETE FROM account_data";
      }
    }
    ;
  }

  /**
   * Returns a shared immutable empty list, so any attempt to add to it throws
   * UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  /**
   * Gives the lambda in saveAccountData a way to reach the inherited saveAccountData; calling
   * saveAccountData on this object instead would re-enter the override and recurse without end.
   */
  private Object replaceWithinTransaction(String login, UserTable userTable, Map<String, String> data,
      Continuation<? super Unit> $completion) {
    return super.saveAccountData(login,userTable,data,$completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Integer> $completion) {
    // The true flag tells Room the callable writes, so it runs in a transaction context rather
    // than as a plain read.
    return CoroutinesRoom.execute(database
        , true
        , new Callable<Integer>() {
          @Override
          public Integer call() throws Exception {
            // Acquired before the transaction and released in the finally block after
            // endTransaction, so the statement goes back even when the delete throws.
            final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
            database.beginTransaction();
            try {
              // executeUpdateDelete yields the number of rows removed, e.g. 5 for a table holding
              // five rows and 0 for an empty one.
              final Integer _result = _stmt.executeUpdateDelete();
              // Skipped when the delete throws, so endTransaction then rolls the change back
              // instead of committing it.
              database.setTransactionSuccessful();
              return _result;
            } finally {
              database.endTransaction();
              deleteAllStatement.release(_stmt);
            }
          }
        }
        , $completion);
  }

  @Override
  public Object deleteByLoginAndOrigin(String login, String origin,
      Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteByLoginAndOriginStatement.acquire();
        int _argIndex = 1;
        // A null login or origin is bound as NULL; in SQL `login = NULL` is never true, so such a
        // call deletes nothing and returns 0.
        if (login == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, login);
        }
        _argIndex = 2;
        if (origin == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, origin);
        }
        database.beginTransaction();
        try {
          // Counts only rows matching both login and origin; rows of the same login under another
          // origin stay in the table.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          deleteByLoginAndOriginStatement.release(_stmt);
        }
      }
    }
        , $completion);
  }

  @Override
  public Object findByLogin(String login, Continuation<? super List<AccountData2>> $completion) {
    final String _sql = "SELECT * FROM account_data WHERE login = ?";
    // Taken from Room's pool with space for one argument and returned to it in the callable's
    // finally block, so it must not be touched after the query ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null login matches no row, because `= NULL` is never true, so the result is an empty list
    // rather than null.
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    // Lets cancelling the awaiting coroutine abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read, so no transaction is opened around the query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal,new Callable<List<AccountData2>>() {
      @Override
      public List<AccountData2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop; a missing column throws
          // here rather than letting a later read pick the wrong field.
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          // Sized to the row count up front so the list does not need to grow while it fills.
          final List<AccountData2> _result = new ArrayList<AccountData2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccountData2 _item;
            final String _tmpLogin;
            if (_cursor.isNull(_cursorIndexOfLogin)) {
              _tmpLogin = null;
            } else {
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            }
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            _item = new AccountData2(_tmpLogin,_tmpKey,_tmpValue,_tmpOrigin);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    },$completion);
  }

  @Override
  public Object insert(final AccountData2[] obj, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database
        , true
        , new Callable<Unit>() {
          @Override
          public Unit call() throws Exception {
            // REPLACE: a row whose key clashes is replaced by the new one.
            database.beginTransaction();
            try {
              // Writes each array element as its own row; an empty array writes nothing and the
              // transaction still commits.
              insertReplaceAdapter.insert(obj);
              database.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              database.endTransaction();
            }
          }
        }
        , $completion);
  }

  @Override
  public Object insertAll(List<AccountData2> data, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database
        , true
        , new Callable<Unit>() {
          @Override
          public Unit call() throws Exception {
            database.beginTransaction();
            try {
              // A constraint conflict on any element throws before setTransactionSuccessful, so
              // rows already written from the same list are rolled back too; e.g. a list of three
              // whose third clashes leaves the table unchanged.
              insertAbortAdapter.insert(data);
              database.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              database.endTransaction();
            }
          }
        }
        , $completion);
  }

  // Runs the base implementation inside a database transaction.
  @Override
  public Object saveAccountData(String login, UserTable userTable, Map<String, String> data,
      Continuation<? super Unit> $completion) {
    // The lambda gets the continuation for the transaction's scope, so the inherited logic runs
    // while that transaction is open and its database writes commit together or roll back
    // together.
    return RoomDatabaseKt.withTransaction(database,
        (theContinuation) -> replaceWithinTransaction(login, userTable, data, theContinuation), $completion);
  }
}
