/*
 * Keeps a set of store identifiers in the svod_subscription table, one storeId column per row,
 * each read and written as a DomainTag. findAll reads every row, insertAll upserts a batch in a
 * single transaction, and deleteAll empties the table and reports how many rows it removed. Writes
 * run on Room's transaction executor with explicit begin/commit/end. The read goes through a
 * pooled query with a cancellation signal tied to the coroutine.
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

import app.data.entity.DomainTag;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SvodSubscriptionDao2 implements SvodSubscriptionDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<DomainTag> deleteAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final EntityInsertionAdapter<DomainTag> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<DomainTag> updateAdapter;

    public SvodSubscriptionDao2(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<DomainTag>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // INSERT OR REPLACE lets a batch that clashes with an existing row on a unique key
                // replace that row instead of aborting the transaction.
                return "INSERT OR REPLACE INTO `svod_subscription` (`storeId`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DomainTag domainTag) {
                // A null storeId is stored as SQL NULL rather than passed to bindString.
                if (domainTag.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, domainTag.getStoreId());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DomainTag>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `svod_subscription` WHERE `storeId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DomainTag domainTag) {
                if (domainTag.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, domainTag.getStoreId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DomainTag>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE OR ABORT `svod_subscription` SET `storeId` = ? WHERE `storeId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DomainTag domainTag) {
                if (domainTag.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, domainTag.getStoreId());
                }
                if (domainTag.getStoreId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, domainTag.getStoreId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Has no WHERE clause, so it removes every row; deleteAll reports how many rows
                // went.
                return "DELETE FROM svod_subscription";
            }
        };
    }

    @Override // app.continuewatching.SvodSubscriptionDao
    public Object findAll(Continuation<? super List<DomainTag>> continuation) {
        // Takes zero bind arguments but is still drawn from Room's pool, so it must be released
        // once the read finishes.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM svod_subscription", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<DomainTag>>() {
            @Override
            public List<DomainTag> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(SvodSubscriptionDao2.this.database, roomSQLiteQueryAcquire, false, null);
                try {
                    // The column is resolved by name once; if the table lacks storeId, this throws
                    // before any row is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "storeId");
                    // Sized to the row count; an empty table yields an empty list, never null.
                    ArrayList<DomainTag> arrayList = new ArrayList<>(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        // Each row becomes one DomainTag, and a NULL storeId becomes a null id
                        // rather than being skipped.
                        arrayList.add(new DomainTag(cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow)));
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                    // Both calls sit in finally, so the cursor closes and the query returns to the
                    // pool even if mapping fails.
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.SvodSubscriptionDao
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SupportSQLiteStatement supportSQLiteStatementAcquire = SvodSubscriptionDao2.this.deleteAllStatement.acquire();
                SvodSubscriptionDao2.this.database.beginTransaction();
                try {
                    // The boxed count of removed rows; for example, a table holding three rows
                    // returns 3, and an empty one returns 0.
                    Integer numValueOf = Integer.valueOf(supportSQLiteStatementAcquire.executeUpdateDelete());
                    SvodSubscriptionDao2.this.database.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    SvodSubscriptionDao2.this.database.endTransaction();
                    // The shared statement is released only after the transaction ends, and
                    // always, via finally.
                    SvodSubscriptionDao2.this.deleteAllStatement.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.SvodSubscriptionDao
    public Object insertAll(final DomainTag[] domainTagArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SvodSubscriptionDao2.this.database.beginTransaction();
                try {
                    // Runs the upsert once per element within one transaction; any failure rolls
                    // back the whole array, and an empty array commits no change.
                    SvodSubscriptionDao2.this.insertAdapter.insert(domainTagArr);
                    SvodSubscriptionDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SvodSubscriptionDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the shared immutable empty list from Collections.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
