/*
 * Writes update_history rows and clears the table; each call suspends through CoroutinesRoom while
 * Room runs it as a write. The constructor builds the insertion adapter and the shared delete
 * statement on the same database. The adapter binds one UpdateHistory per row: its id, login,
 * feature, optional version, status and update time.
 */
package app.account.db;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.storage3.UpdateHistory;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the update_history table, written as Room writes its DAO classes. Rows only pile
 * up: the id is generated on insert.
 */
public final class UpdateHistoryDaoImpl implements UpdateHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UpdateHistory> __insertionAdapterOfUpdateHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UpdateHistoryDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUpdateHistory = new EntityInsertionAdapter<UpdateHistory>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With REPLACE, an entity whose id already exists overwrites that row instead of adding a
        // second one.
        return "INSERT OR REPLACE INTO `update_history` (`id`,`login`,`feature`,`version`,`status`,`update_ms`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UpdateHistory value) {
        // A null id goes in as SQL NULL, because unboxing it into bindLong would throw.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        statement.bindString(2, value.getLogin());
        statement.bindString(3, value.getFeature());
        // version is optional and is likewise stored as NULL when absent; login, feature and
        // status are bound as strings with no check.
        if (value.getVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getVersion());
        }
        statement.bindString(5, value.getStatus());
        statement.bindLong(6, value.getUpdateMs());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM update_history";
      }
    };
  }

  /**
   * This DAO needs no type converters supplied to the database builder.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final UpdateHistory[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // A failing row rolls back the whole array, since endTransaction then runs without
        // setTransactionSuccessful.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUpdateHistory.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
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
        // The shared statement is lent out here and returned in the finally so that later calls
        // can reuse it.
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
