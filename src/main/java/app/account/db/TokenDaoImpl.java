/*
 * Stores, reads and removes login tokens in the token table through CoroutinesRoom, so callers
 * suspend while Room runs the work. The constructor builds one insertion adapter and two shared
 * delete statements on the given database, and every method reuses them. Writes wrap their
 * statement in a transaction. findByLogin maps one cursor row back to a Token and turns
 * last_update into a Date with the same converter that bind uses.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.storage3.Token;
import db.converters.DateConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the token table, written as Room writes its DAO classes: one token row per login,
 * the date stored as epoch milliseconds through DateConverter.
 */
public final class TokenDaoImpl implements TokenDao {
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR REPLACE once and binds one Token per row; with REPLACE, a row that
   * clashes on a unique key of token is deleted and the new one is written in its place.
   */
  private final EntityInsertionAdapter<Token> __insertionAdapterOfToken;

  private final DateConverter __dateConverter = new DateConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLogin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TokenDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToken = new EntityInsertionAdapter<Token>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `token` (`login`,`token`,`last_update`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Token value) {
        statement.bindString(1, value.getLogin());
        statement.bindString(2, value.getToken());
        // The converter may give null for a missing date; that case is written as SQL NULL,
        // because unboxing a null Long would throw.
        final Long _tmp = __dateConverter.toTimestamp(value.getLastUpdateDate());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByLogin = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM token WHERE login = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM token";
      }
    };
  }

  /**
   * Lists the type converters that must be handed to the database builder; DateConverter is
   * created directly in this class, so none are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final Token[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, endTransaction runs without setTransactionSuccessful and every token
        // of obj is rolled back, so a batch is stored whole or not at all.
        __db.beginTransaction();
        try {
          __insertionAdapterOfToken.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByLogin(final String login, final Continuation<? super Token> continuation) {
    // Pooled query with one argument slot; the finally below releases it so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM token WHERE login = ?", 1);
    _statement.bindString(1, login);
    // The signal lets a cancelled caller coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Token>() {
      @Override
      @Nullable
      public Token call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          // Only the first matching row is read; when no row matches, the caller gets null.
          if (_cursor.moveToFirst()) {
            // isNull is checked first, so a NULL last_update reaches the converter as null instead
            // of being read as a number.
            final Date _tmpDate = __dateConverter.toDate(_cursor.isNull(_cursorIndexOfLastUpdate) ? null : _cursor.getLong(_cursorIndexOfLastUpdate));
            return new Token(_cursor.getString(_cursorIndexOfLogin), _cursor.getString(_cursorIndexOfToken), _tmpDate);
          }
          return null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByLogin(final String login, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The login is bound before the transaction opens, and the finally hands the same compiled
        // statement back whatever happens, so later calls can acquire it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLogin.acquire();
        _stmt.bindString(1, login);
        __db.beginTransaction();
        try {
          // Deletes every row whose login matches; a login with no row changes nothing and still
          // returns Unit.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByLogin.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }
}
