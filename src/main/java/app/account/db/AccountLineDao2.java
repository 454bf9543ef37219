/*
 * Persists and loads rows of the `account_line` table, each keyed by a numeric id and grouped by
 * login, with thirteen columns running from type and status through several id strings to an
 * optional app limit. Pre-built adapters bind an AccountLine2 to ordered placeholders, and
 * findByLogin maps each cursor row back by column name. Every public operation hands a Callable to
 * CoroutinesRoom.execute, which resumes the continuation with the result. Writes open an explicit
 * transaction that commits only if the statement completes. saveAccountLines runs the inherited
 * logic inside one Room transaction through a private bridge method.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.storage3.AccountLine2;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class AccountLineDao2 extends AccountLineDao {
  /**
   * Shared by every adapter and statement below; each write opens its transaction on it and
   * executes through it.
   */
  private final RoomDatabase database;

  /**
   * Used by insert(AccountLine2[]); binds the thirteen fields in column order, with id and
   * max_allowed_tv_apps as integers, the rest as text, and each null field as SQL NULL.
   */
  private final EntityInsertionAdapter<AccountLine2> insertReplaceAdapter;

  /**
   * Used by insertAll; binds exactly like the replace adapter, but a constraint clash raises an
   * error instead of overwriting the existing row.
   */
  private final EntityInsertionAdapter<AccountLine2> insertAbortAdapter;

  /**
   * Removes by id alone; an entity with a null id binds NULL, which matches no row, so nothing is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<AccountLine2> deleteAdapter;

  /**
   * Uses fourteen placeholders: 1 to 13 carry the new column values and 14 repeats the id for the
   * WHERE clause; e.g. id 7 gives SET id=7, ... WHERE id=7.
   */
  private final EntityDeletionOrUpdateAdapter<AccountLine2> updateAdapter;

  /**
   * Reused between calls through acquire and release; each caller must release what it acquired.
   */
  private final SharedSQLiteStatement deleteByLoginStatement;

  /**
   * Takes no arguments, so nothing is bound before each run.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public AccountLineDao2(RoomDatabase database) {
    this.database = database;
    this.insertReplaceAdapter = new EntityInsertionAdapter<AccountLine2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountLine2 entity) {
        // The id is a nullable Long and is unboxed for bindLong only after the null check, because
        // unboxing null would throw a NullPointerException.
        if (entity.getId() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindLong(1, entity.getId());
        }
        if (entity.getLogin() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getLogin());
        }
        if (entity.getType() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getType());
        }
        if (entity.getStatus() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getStatus());
        }
        if (entity.getOperator() == null) {
        stmt.bindNull(5);
        } else {
        stmt.bindString(5, entity.getOperator());
        }
        if (entity.getInfrastructure() == null) {
        stmt.bindNull(6);
        } else {
        stmt.bindString(6, entity.getInfrastructure());
        }
        if (entity.getOfferType() == null) {
        stmt.bindNull(7);
        } else {
        stmt.bindString(7, entity.getOfferType());
        }
        if (entity.getLoginRadius() == null) {
        stmt.bindNull(8);
        } else {
        stmt.bindString(8, entity.getLoginRadius());
        }
        if (entity.getMsisdn() == null) {
        stmt.bindNull(9);
        } else {
        stmt.bindString(9, entity.getMsisdn());
        }
        if (entity.getOttId() == null) {
        stmt.bindNull(10);
        } else {
        stmt.bindString(10, entity.getOttId());
        }
        if (entity.getOmtId() == null) {
        stmt.bindNull(11);
        } else {
        stmt.bindString(11, entity.getOmtId());
        }
        if (entity.getNexttvId() == null) {
        stmt.bindNull(12);
        } else {
        stmt.bindString(12, entity.getNexttvId());
        }
        // The Integer is widened to a long for binding; findByLogin reads it back with getInt, so
        // e.g. 3 is stored and returned as 3.
        if (entity.getMaxAllowedTvApps() == null) {
        stmt.bindNull(13);
        } else {
        stmt.bindLong(13, entity.getMaxAllowedTvApps());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `account_line` (`id`,`login`,`type`,`status`,`operator`,`infrastructure`,`offer_type`,`login_radius`,`msisdn`,`ott_id`,`omt_id`,`nexttv_id`,`max_allowed_tv_apps`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }
    ;
    this.insertAbortAdapter = new EntityInsertionAdapter<AccountLine2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountLine2 entity) {
        if (entity.getId() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindLong(1, entity.getId());
        }
        if (entity.getLogin() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getLogin());
        }
        if (entity.getType() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getType());
        }
        if (entity.getStatus() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getStatus());
        }
        if (entity.getOperator() == null) {
        stmt.bindNull(5);
        } else {
        stmt.bindString(5, entity.getOperator());
        }
        if (entity.getInfrastructure() == null) {
        stmt.bindNull(6);
        } else {
        stmt.bindString(6, entity.getInfrastructure());
        }
        if (entity.getOfferType() == null) {
        stmt.bindNull(7);
        } else {
        stmt.bindString(7, entity.getOfferType());
        }
        if (entity.getLoginRadius() == null) {
        stmt.bindNull(8);
        } else {
        stmt.bindString(8, entity.getLoginRadius());
        }
        if (entity.getMsisdn() == null) {
        stmt.bindNull(9);
        } else {
        stmt.bindString(9, entity.getMsisdn());
        }
        if (entity.getOttId() == null) {
        stmt.bindNull(10);
        } else {
        stmt.bindString(10, entity.getOttId());
        }
        if (entity.getOmtId() == null) {
        stmt.bindNull(11);
        } else {
        stmt.bindString(11, entity.getOmtId());
        }
        if (entity.getNexttvId() == null) {
        stmt.bindNull(12);
        } else {
        stmt.bindString(12, entity.getNexttvId());
        }
        if (entity.getMaxAllowedTvApps() == null) {
        stmt.bindNull(13);
        } else {
        stmt.bindLong(13, entity.getMaxAllowedTvApps());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `account_line` (`id`,`login`,`type`,`status`,`operator`,`infrastructure`,`offer_type`,`login_radius`,`msisdn`,`ott_id`,`omt_id`,`nexttv_id`,`max_allowed_tv_apps`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }
    ;
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AccountLine2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountLine2 entity) {
        // Only the id is bound, matching the single placeholder in the DELETE.
        if (entity.getId() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindLong(1, entity.getId());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `account_line` WHERE `id` = ?";
      }
    }
    ;
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AccountLine2>(database){
      @Override
      public void bind(SupportSQLiteStatement stmt, AccountLine2 entity) {
        if (entity.getId() == null) {
        stmt.bindNull(1);
        } else {
        stmt.bindLong(1, entity.getId());
        }
        if (entity.getLogin() == null) {
        stmt.bindNull(2);
        } else {
        stmt.bindString(2, entity.getLogin());
        }
        if (entity.getType() == null) {
        stmt.bindNull(3);
        } else {
        stmt.bindString(3, entity.getType());
        }
        if (entity.getStatus() == null) {
        stmt.bindNull(4);
        } else {
        stmt.bindString(4, entity.getStatus());
        }
        if (entity.getOperator() == null) {
        stmt.bindNull(5);
        } else {
        stmt.bindString(5, entity.getOperator());
        }
        if (entity.getInfrastructure() == null) {
        stmt.bindNull(6);
        } else {
        stmt.bindString(6, entity.getInfrastructure());
        }
        if (entity.getOfferType() == null) {
        stmt.bindNull(7);
        } else {
        stmt.bindString(7, entity.getOfferType());
        }
        if (entity.getLoginRadius() == null) {
        stmt.bindNull(8);
        } else {
        stmt.bindString(8, entity.getLoginRadius());
        }
        if (entity.getMsisdn() == null) {
        stmt.bindNull(9);
        } else {
        stmt.bindString(9, entity.getMsisdn());
        }
        if (entity.getOttId() == null) {
        stmt.bindNull(10);
        } else {
        stmt.bindString(10, entity.getOttId());
        }
        if (entity.getOmtId() == null) {
        stmt.bindNull(11);
        } else {
        stmt.bindString(11, entity.getOmtId());
        }
        if (entity.getNexttvId() == null) {
        stmt.bindNull(12);
        } else {
        stmt.bindString(12, entity.getNexttvId());
        }
        if (entity.getMaxAllowedTvApps() == null) {
        stmt.bindNull(13);
        } else {
        stmt.bindLong(13, entity.getMaxAllowedTvApps());
        }
        // Position 14 repeats the id so that the row carrying the entity's id is the one
        // rewritten.
        if (entity.getId() == null) {
        stmt.bindNull(14);
        } else {
        stmt.bindLong(14, entity.getId());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `account_line` SET `id` = ?,`login` = ?,`type` = ?,`status` = ?,`operator` = ?,`infrastructure` = ?,`offer_type` = ?,`login_radius` = ?,`msisdn` = ?,`ott_id` = ?,`omt_id` = ?,`nexttv_id` = ?,`max_allowed_tv_apps` = ? WHERE `id` = ?";
      }
    }
    ;
    this.deleteByLoginStatement = new SharedSQLiteStatement(database){
      @Override
      public String createQuery() {
        return "DELETE FROM account_line WHERE login = ?";
      }
    }
    ;
    this.deleteAllStatement = new SharedSQLiteStatement(database){
      @Override
      public String createQuery() {
        return "DELETE FROM account_line";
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
   * Gives the lambda in saveAccountLines a way to reach the inherited saveAccountLines; calling
   * saveAccountLines on this object instead would re-enter the override and recurse without end.
   */
  private Object replaceWithinTransaction(String login, List<AccountLine2> lines,
      Continuation<? super Unit> $completion) {
    return super.saveAccountLines(login,lines,$completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    // The true flag tells Room the callable writes, so it runs in a transaction context.
    return CoroutinesRoom.execute(database
        , true
        , new Callable<Unit>() {
          @Override
          public Unit call() throws Exception {
            // Acquired before the transaction and released in the finally block after
            // endTransaction, so the statement goes back even when the delete throws.
            final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
            database.beginTransaction();
            try {
              // The deleted-row count from executeUpdateDelete is dropped, since this method
              // completes with Unit.
              _stmt.executeUpdateDelete();
              // Skipped when the delete throws, so endTransaction then rolls the change back.
              database.setTransactionSuccessful();
              return Unit.INSTANCE;
            } finally {
              database.endTransaction();
              deleteAllStatement.release(_stmt);
            }
          }
        }
        , $completion);
  }

  @Override
  public Object deleteByLogin(String login, Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteByLoginStatement.acquire();
        int _argIndex = 1;
        // A null login is bound as NULL, and `login = NULL` is never true, so the call deletes
        // nothing and returns 0.
        if (login == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, login);
        }
        database.beginTransaction();
        try {
          // Number of lines removed for that login, e.g. 2 when the login had two lines and 0 when
          // it had none.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          deleteByLoginStatement.release(_stmt);
        }
      }
    }
        , $completion);
  }

  @Override
  public Object findByLogin(String login, Continuation<? super List<AccountLine2>> $completion) {
    final String _sql = "SELECT * FROM account_line WHERE login = ?";
    // Taken from Room's pool with space for one argument and returned to it in the callable's
    // finally block, so it must not be touched after the query ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null login matches no row, so the result is an empty list rather than null.
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    // Lets cancelling the awaiting coroutine abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read, so no transaction is opened around the query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal,new Callable<List<AccountLine2>>() {
      @Override
      public List<AccountLine2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // All thirteen column positions are found by name once before the loop; a missing column
          // throws here rather than letting a later read pick the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfInfrastructure = CursorUtil.getColumnIndexOrThrow(_cursor, "infrastructure");
          final int _cursorIndexOfOfferType = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_type");
          final int _cursorIndexOfLoginRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "login_radius");
          final int _cursorIndexOfMsisdn = CursorUtil.getColumnIndexOrThrow(_cursor, "msisdn");
          final int _cursorIndexOfOttId = CursorUtil.getColumnIndexOrThrow(_cursor, "ott_id");
          final int _cursorIndexOfOmtId = CursorUtil.getColumnIndexOrThrow(_cursor, "omt_id");
          final int _cursorIndexOfNexttvId = CursorUtil.getColumnIndexOrThrow(_cursor, "nexttv_id");
          final int _cursorIndexOfMaxAllowedTvApps = CursorUtil.getColumnIndexOrThrow(_cursor, "max_allowed_tv_apps");
          // Sized to the row count up front so the list does not need to grow while it fills.
          final List<AccountLine2> _result = new ArrayList<AccountLine2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccountLine2 _item;
            final Long _tmpId;
            // Checked for NULL first so a missing id reaches AccountLine2 as null rather than as a
            // number read from an empty column.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpLogin;
            if (_cursor.isNull(_cursorIndexOfLogin)) {
              _tmpLogin = null;
            } else {
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpOperator;
            if (_cursor.isNull(_cursorIndexOfOperator)) {
              _tmpOperator = null;
            } else {
              _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            }
            final String _tmpInfrastructure;
            if (_cursor.isNull(_cursorIndexOfInfrastructure)) {
              _tmpInfrastructure = null;
            } else {
              _tmpInfrastructure = _cursor.getString(_cursorIndexOfInfrastructure);
            }
            final String _tmpOfferType;
            if (_cursor.isNull(_cursorIndexOfOfferType)) {
              _tmpOfferType = null;
            } else {
              _tmpOfferType = _cursor.getString(_cursorIndexOfOfferType);
            }
            final String _tmpLoginRadius;
            if (_cursor.isNull(_cursorIndexOfLoginRadius)) {
              _tmpLoginRadius = null;
            } else {
              _tmpLoginRadius = _cursor.getString(_cursorIndexOfLoginRadius);
            }
            final String _tmpMsisdn;
            if (_cursor.isNull(_cursorIndexOfMsisdn)) {
              _tmpMsisdn = null;
            } else {
              _tmpMsisdn = _cursor.getString(_cursorIndexOfMsisdn);
            }
            final String _tmpOttId;
            if (_cursor.isNull(_cursorIndexOfOttId)) {
              _tmpOttId = null;
            } else {
              _tmpOttId = _cursor.getString(_cursorIndexOfOttId);
            }
            final String _tmpOmtId;
            if (_cursor.isNull(_cursorIndexOfOmtId)) {
              _tmpOmtId = null;
            } else {
              _tmpOmtId = _cursor.getString(_cursorIndexOfOmtId);
            }
            final String _tmpNexttvId;
            if (_cursor.isNull(_cursorIndexOfNexttvId)) {
              _tmpNexttvId = null;
            } else {
              _tmpNexttvId = _cursor.getString(_cursorIndexOfNexttvId);
            }
            // Read as an Integer so a NULL limit stays null, while e.g. a stored 2 becomes Integer
            // 2.
            final Integer _tmpMaxAllowedTvApps;
            if (_cursor.isNull(_cursorIndexOfMaxAllowedTvApps)) {
              _tmpMaxAllowedTvApps = null;
            } else {
              _tmpMaxAllowedTvApps = _cursor.getInt(_cursorIndexOfMaxAllowedTvApps);
            }
            // The values are passed in the same order in which the columns were read above.
            _item = new AccountLine2(_tmpId,_tmpLogin,_tmpType,_tmpStatus,_tmpOperator,_tmpInfrastructure,_tmpOfferType,_tmpLoginRadius,_tmpMsisdn,_tmpOttId,_tmpOmtId,_tmpNexttvId,_tmpMaxAllowedTvApps);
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
  public Object insert(final AccountLine2[] obj, Continuation<? super Unit> $completion) {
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
  public Object insertAll(List<AccountLine2> lines, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database
        , true
        , new Callable<Unit>() {
          @Override
          public Unit call() throws Exception {
            database.beginTransaction();
            try {
              // A constraint conflict on any line throws before setTransactionSuccessful, so lines
              // already written from the same list are rolled back too; e.g. a list of four whose
              // second clashes leaves the table unchanged.
              insertAbortAdapter.insert(lines);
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
  public Object saveAccountLines(String login, List<AccountLine2> lines,
      Continuation<? super Unit> $completion) {
    // The lambda gets the continuation for the transaction's scope, so the inherited logic runs
    // while that transaction is open and its database writes commit together or roll back
    // together.
    return RoomDatabaseKt.withTransaction(database,
        (theContinuation) -> replaceWithinTransaction(login, lines, theContinuation), $completion);
  }
}
