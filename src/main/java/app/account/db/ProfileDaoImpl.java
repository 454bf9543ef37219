/*
 * Stores profile rows that belong to a login and finds the active profile for a login, for
 * coroutine callers. The adult and active booleans go through a BooleanIntConverter in both
 * directions: toInt when an insert is bound and toBoolean when a row is read back. Writes run in
 * explicit transactions inside CoroutinesRoom.execute, and the shared prepared DELETE statements
 * are acquired and released around each call. findByLogin binds its login to a pooled query before
 * the callable runs. deleteByLogin removes every profile of one login, while deleteAll empties the
 * table.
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
import java.util.List;
import java.util.concurrent.Callable;

import db.converters.BooleanIntConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.storage3.Gen8Profile;

public final class ProfileDaoImpl implements ProfileDao {
  /**
   * Shared database handle used for every statement, query and transaction below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used by insert for a single profile.
   */
  private final EntityInsertionAdapter<Gen8Profile> __insertionAdapterOfGen8Profile;

  private final SharedSQLiteStatement __preparedStmtOfSetActive;

  /**
   * DELETE with one login placeholder, used by deleteByLogin.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLogin;

  /**
   * DELETE with no WHERE clause, used by deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearProfiles;

  /**
   * One converter instance is used by both the insert binding and the read path, so both use the
   * same mapping between booleans and ints.
   */
  private final BooleanIntConverter _booleanIntConverter = new BooleanIntConverter();

  public ProfileDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGen8Profile = new EntityInsertionAdapter<Gen8Profile>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE lets a profile that clashes on a unique or primary key overwrite the stored
        // row. The six placeholders are id, name, image, adult, active and login, in that order.
        return "INSERT OR REPLACE INTO `profile` (`id`,`name`,`image`,`adult`,`active`,`login`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Gen8Profile value) {
        // A null string is bound as SQL NULL because bindString needs a non-null value.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getImage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getImage());
        }
        final int _tmp;
        // adult and active are bound as longs from the converter's int output and have no null
        // branch, unlike the string columns.
        _tmp = _booleanIntConverter.toInt(value.getAdult());
        statement.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = _booleanIntConverter.toInt(value.getActive());
        statement.bindLong(5, _tmp_1);
        if (value.getLogin() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getLogin());
        }
      }
    };
    this.__preparedStmtOfSetActive = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE profile SET active = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLogin = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM profile WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearProfiles = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM profile";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports no externally supplied type converters; BooleanIntConverter is created directly in a
    // field instead.
    return Collections.emptyList();
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is freed even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearProfiles.acquire();
        __db.beginTransaction();
        try {
          // The removed-row count is discarded, and callers receive only Unit.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearProfiles.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findByLogin(final String login, final Continuation<? super Gen8Profile> continuation) {
    // active=1 compares the stored integer directly, so a row matches only when its active flag
    // was stored as 1. LIMIT 1 keeps at most one row, and with several active profiles for a login
    // there is no ORDER BY, so which one is returned is not fixed.
    final String _sql = "SELECT * FROM profile WHERE login = ? AND active=1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null login binds SQL NULL, and since login = NULL is never true, the query finds nothing
    // and the method returns null.
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Gen8Profile>() {
      @Override
      @Nullable
      public Gen8Profile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, and a column missing from the result throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "adult");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
          final Gen8Profile _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final boolean _tmpAdult;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAdult);
            // The int read from the column is turned back into a boolean by the same converter
            // that was used on insert.
            _tmpAdult = _booleanIntConverter.toBoolean(_tmp);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _booleanIntConverter.toBoolean(_tmp_1);
            final String _tmpLogin;
            if (_cursor.isNull(_cursorIndexOfLogin)) {
              _tmpLogin = null;
            } else {
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
            }
            _result = new Gen8Profile(_tmpId,_tmpName,_tmpImage,_tmpAdult,_tmpActive,_tmpLogin);
          } else {
            // No active profile for the login gives null.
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
  public Object insert(final Gen8Profile profile, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The single profile is written in its own transaction, so a failed insert leaves the
        // table unchanged.
        __db.beginTransaction();
        try {
          __insertionAdapterOfGen8Profile.insert(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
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
        // The login is bound after acquire and before the transaction. For a login with two
        // profiles, both rows are removed in one statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLogin.acquire();
        int _argIndex = 1;
        if (login == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, login);
        }
        __db.beginTransaction();
        try {
          // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
          // delete back.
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
}
