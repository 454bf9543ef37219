/*
 * Caches StructureEntity rows in the structure table, storing each entity's structure object as a
 * JSON string made by a StructureConverter and rebuilding it on read. Each row carries an
 * expiration_date that is compared against a timestamp the caller passes in. findActiveById
 * returns a row only while its expiration is later than that timestamp, and deleteExpired purges
 * rows whose expiration is earlier. insertAll, deleteExpired and deleteAll each run in their own
 * transaction on Room's executor. The lookup runs outside a transaction and can be cancelled along
 * with its coroutine.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import data.converters.StructureConverter;
import app.data.entity.StructureEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class StructureDao2 implements StructureDao {
    /**
     * One converter serves the insert and update adapters and the read path. A field initializer
     * runs before the constructor body, so it already exists when the adapters are built.
     */
    private final StructureConverter converter = new StructureConverter();
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<StructureEntity> deleteAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteExpiredStatement;
    private final EntityInsertionAdapter<StructureEntity> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<StructureEntity> updateAdapter;

    public StructureDao2(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<StructureEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // With INSERT OR REPLACE, inserting an entity whose key already exists replaces
                // the old row, including its expiration_date, so re-inserting refreshes the cache
                // entry.
                return "INSERT OR REPLACE INTO `structure` (`id`,`structure_ws`,`expiration_date`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StructureEntity structureEntity) {
                if (structureEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, structureEntity.getId());
                }
                // The structure object is serialised to JSON here; a null result from the
                // converter is stored as SQL NULL.
                String json = StructureDao2.this.converter.toJson(structureEntity.getStructureIxreVo());
                if (json == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, json);
                }
                // The expiration is stored as a raw long and compared numerically by deleteExpired
                // and findActiveById, so writers and callers must use the same time unit.
                supportSQLiteStatement.bindLong(3, structureEntity.getExpirationDate());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StructureEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `structure` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StructureEntity structureEntity) {
                if (structureEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, structureEntity.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StructureEntity>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE OR ABORT `structure` SET `id` = ?,`structure_ws` = ?,`expiration_date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StructureEntity structureEntity) {
                if (structureEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, structureEntity.getId());
                }
                String json = StructureDao2.this.converter.toJson(structureEntity.getStructureIxreVo());
                if (json == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, json);
                }
                supportSQLiteStatement.bindLong(3, structureEntity.getExpirationDate());
                if (structureEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, structureEntity.getId());
                }
            }
        };
        this.deleteExpiredStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // The comparison is strictly less-than, so a row expiring exactly at the given
                // timestamp survives this delete.
                return "DELETE FROM structure WHERE expiration_date < ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Has no WHERE clause and so empties the whole table, whatever the expiration
                // dates.
                return "DELETE FROM structure";
            }
        };
    }

    @Override // app.continuewatching.StructureDao
    public Object insertAll(final StructureEntity[] structureEntityArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                StructureDao2.this.database.beginTransaction();
                try {
                    // Every entity is upserted inside one transaction; a failure on any element
                    // rolls back the whole array.
                    StructureDao2.this.insertAdapter.insert(structureEntityArr);
                    StructureDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StructureDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.StructureDao
    public Object deleteExpired(final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement supportSQLiteStatementAcquire = StructureDao2.this.deleteExpiredStatement.acquire();
                // Example: with timestamp 1000, rows at 999 are deleted and a row at 1000 is kept,
                // although findActiveById with 1000 will not return it either, because that lookup
                // needs a value greater than 1000.
                supportSQLiteStatementAcquire.bindLong(1, timestamp);
                StructureDao2.this.database.beginTransaction();
                try {
                    // The count of removed rows is discarded; the method only signals completion
                    // with Unit.
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    StructureDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StructureDao2.this.database.endTransaction();
                    StructureDao2.this.deleteExpiredStatement.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.StructureDao
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before the transaction and, through finally,
                // released after it ends, even if the delete throws.
                SupportSQLiteStatement supportSQLiteStatementAcquire = StructureDao2.this.deleteAllStatement.acquire();
                StructureDao2.this.database.beginTransaction();
                try {
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    StructureDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StructureDao2.this.database.endTransaction();
                    StructureDao2.this.deleteAllStatement.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override // app.continuewatching.StructureDao
    public Object findActiveById(String id, final long timestamp, Continuation<? super StructureEntity> continuation) {
        // Two bind slots, filled in order: the id, then the timestamp that the expiration must
        // exceed.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM structure WHERE id = ? AND expiration_date > ?", 2);
        // A null id binds NULL, which `id = ?` never matches, so the lookup yields null.
        if (id == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, id);
        }
        // The timestamp is bound on the calling thread, so the row counts as active relative to
        // the value passed in, not to when the query runs.
        roomSQLiteQueryAcquire.bindLong(2, timestamp);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<StructureEntity>() {
            @Override
            public StructureEntity call() throws Exception {
                Cursor cursorQuery = DBUtil.query(StructureDao2.this.database, roomSQLiteQueryAcquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "structure_ws");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "expiration_date");
                    StructureEntity structureEntity = null;
                    // Only the first row is read; when no row is both matching and unexpired, the
                    // method returns null to the caller.
                    if (cursorQuery.moveToFirst()) {
                        // The structure_ws text, or null for a NULL column, goes through
                        // converter.fromJson, so the entity receives whatever the converter makes
                        // of that value.
                        structureEntity = new StructureEntity(cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow), StructureDao2.this.converter.fromJson(cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2)), cursorQuery.getLong(columnIndexOrThrow3));
                    }
                    return structureEntity;
                } finally {
                    cursorQuery.close();
                    // Closing the cursor and releasing the pooled query sit in finally, so both
                    // happen even when the converter throws.
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
