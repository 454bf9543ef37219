/*
 * Stores and reads store/si-code rows in the store_si_code table through Room. Each public method
 * takes a Kotlin Continuation and returns whatever CoroutinesRoom.execute returns: the result, or
 * the coroutine suspension marker. The constructor compiles the statements once against the given
 * database, and the methods later bind their arguments and run them on Room's executor. Writes run
 * inside an explicit transaction that commits only if setTransactionSuccessful is reached before
 * endTransaction, so an exception rolls back the whole batch. Reads map each cursor row to a
 * StoreSiCodeEntity and turn the integer is_adult column back into a boolean.
 */
package app.continuewatching;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.data.entity.StoreSiCodeEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class StoreSiCodeDao2 implements StoreSiCodeDao {
    /**
     * The database that every adapter and statement was built against; the methods also use it to
     * open transactions and run queries.
     */
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<StoreSiCodeEntity> deleteAdapter;
    private final SharedSQLiteStatement deleteByTypeStatement;
    /**
     * Used only by insertAll; its compiled statement is bound and run once for each array element.
     */
    private final EntityInsertionAdapter<StoreSiCodeEntity> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<StoreSiCodeEntity> updateAdapter;

    public StoreSiCodeDao2(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<StoreSiCodeEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // INSERT OR REPLACE means that an entity clashing with an existing row on a unique
                // key replaces that row instead of aborting the batch.
                return "INSERT OR REPLACE INTO `store_si_code` (`store_id`,`si_code`,`type`,`is_adult`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCodeEntity storeSiCodeEntity) {
                // Each nullable getter is checked so that a missing value is stored as SQL NULL
                // rather than handed to bindString.
                if (storeSiCodeEntity.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, storeSiCodeEntity.getStoreId());
                }
                if (storeSiCodeEntity.getSiCode() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, storeSiCodeEntity.getSiCode());
                }
                if (storeSiCodeEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, storeSiCodeEntity.getType());
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0; findBySiCode reads
                // any nonzero value back as true.
                supportSQLiteStatement.bindLong(4, storeSiCodeEntity.isAdult() ? 1L : 0L);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StoreSiCodeEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `store_si_code` WHERE `store_id` = ? AND `si_code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCodeEntity storeSiCodeEntity) {
                if (storeSiCodeEntity.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, storeSiCodeEntity.getStoreId());
                }
                if (storeSiCodeEntity.getSiCode() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, storeSiCodeEntity.getSiCode());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StoreSiCodeEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE OR ABORT `store_si_code` SET `store_id` = ?,`si_code` = ?,`type` = ?,`is_adult` = ? WHERE `store_id` = ? AND `si_code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCodeEntity storeSiCodeEntity) {
                if (storeSiCodeEntity.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, storeSiCodeEntity.getStoreId());
                }
                if (storeSiCodeEntity.getSiCode() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, storeSiCodeEntity.getSiCode());
                }
                if (storeSiCodeEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, storeSiCodeEntity.getType());
                }
                supportSQLiteStatement.bindLong(4, storeSiCodeEntity.isAdult() ? 1L : 0L);
                if (storeSiCodeEntity.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, storeSiCodeEntity.getStoreId());
                }
                if (storeSiCodeEntity.getSiCode() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, storeSiCodeEntity.getSiCode());
                }
            }
        };
        // A compiled statement that successive calls reuse: acquire hands it out and release
        // returns it, so every acquire must be paired with a release.
        this.deleteByTypeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM store_si_code WHERE type = ? AND is_adult = ?";
            }
        };
    }

    @Override // app.continuewatching.StoreSiCodeDao
    public Object insertAll(final StoreSiCodeEntity[] storeSiCodeEntityArr, Continuation<? super Unit> continuation) {
        // The true flag runs the callable on Room's transaction executor; the whole array goes in
        // one transaction, and an empty array commits with no rows changed.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                StoreSiCodeDao2.this.database.beginTransaction();
                try {
                    // The adapter binds and executes once per element; if one element throws,
                    // control skips setTransactionSuccessful, so endTransaction rolls back the
                    // rows already inserted.
                    StoreSiCodeDao2.this.insertAdapter.insert(storeSiCodeEntityArr);
                    StoreSiCodeDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StoreSiCodeDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.StoreSiCodeDao
    public Object findBySiCode(String siCode, Continuation<? super List<StoreSiCodeEntity>> continuation) {
        // The query comes from Room's pool with one bind slot and is bound on the calling thread
        // before dispatch; it goes back to the pool in the callable's finally block.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM store_si_code WHERE si_code = ?", 1);
        // A null siCode binds NULL, and `si_code = NULL` is never true in SQL, so such a call
        // returns an empty list.
        if (siCode == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, siCode);
        }
        // False means no transaction is opened; the cancellation signal lets the read be
        // interrupted when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<StoreSiCodeEntity>>() {
            @Override
            public List<StoreSiCodeEntity> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(StoreSiCodeDao2.this.database, roomSQLiteQueryAcquire, false, null);
                try {
                    // Columns are looked up by name once, before the loop, so the mapping does not
                    // depend on the column order of SELECT *; a missing column throws instead of
                    // reading the wrong one.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "store_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "si_code");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "type");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "is_adult");
                    // The list is sized to the row count, and an empty result yields an empty
                    // list, not null.
                    ArrayList<StoreSiCodeEntity> arrayList = new ArrayList<>(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        // Column arguments follow the entity constructor's order: store_id,
                        // si_code, type, is_adult. An is_adult value of 1 gives true and 0 gives
                        // false.
                        arrayList.add(new StoreSiCodeEntity(cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow), cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2), cursorQuery.isNull(columnIndexOrThrow3) ? null : cursorQuery.getString(columnIndexOrThrow3), cursorQuery.getInt(columnIndexOrThrow4) != 0));
                    }
                    return arrayList;
                } finally {
                    // Both steps sit in finally, so the cursor is closed and the pooled query
                    // returned even if mapping a row throws.
                    cursorQuery.close();
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.StoreSiCodeDao
    public Object deleteByTypeAndAdult(final String type, final boolean isAdult, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Unlike findBySiCode, this binds inside the callable, on the executor thread,
                // before the transaction begins.
                SupportSQLiteStatement supportSQLiteStatementAcquire = StoreSiCodeDao2.this.deleteByTypeStatement.acquire();
                String typeValue = type;
                if (typeValue == null) {
                    supportSQLiteStatementAcquire.bindNull(1);
                } else {
                    supportSQLiteStatementAcquire.bindString(1, typeValue);
                }
                // Example: type "x" with isAdult true binds "x" and 1, so only rows with type x
                // and is_adult 1 are removed; rows of type x with is_adult 0 stay.
                supportSQLiteStatementAcquire.bindLong(2, isAdult ? 1L : 0L);
                StoreSiCodeDao2.this.database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, boxed for the
                    // caller; it is 0 when nothing matched, which includes every call with a null
                    // type.
                    Integer numValueOf = Integer.valueOf(supportSQLiteStatementAcquire.executeUpdateDelete());
                    StoreSiCodeDao2.this.database.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    StoreSiCodeDao2.this.database.endTransaction();
                    // The statement is released after endTransaction and inside finally, so it
                    // returns for reuse even when the delete throws.
                    StoreSiCodeDao2.this.deleteByTypeStatement.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    /**
     * Returns the shared immutable empty list from Collections, so callers cannot add to it.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
