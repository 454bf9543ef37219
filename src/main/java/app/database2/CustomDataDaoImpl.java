/*
 * Hand-written Room DAO for the CustomData table, storing rows of type, key and value. An
 * insertion adapter writes entities with INSERT OR REPLACE, and a suspending read returns every
 * row of one type. The shared converter turns CustomDataType into its string column form and back
 * again, and both directions must agree for the type filter to match. Each read acquires a pooled
 * statement, runs it through Room's coroutine executor and releases the statement when the cursor
 * is done.
 */
package app.database2;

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

import com.dalrera.android.services.core.internal.data.db.CustomDataEntity;
import com.dalrera.android.services.core.internal.data.db.CustomDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class CustomDataDaoImpl implements CustomDataDao {
    private final RoomDatabase database;

    /**
     * Binds an entity to the three placeholders in column order: type as its converted string,
     * then key, then value.
     */
    private final EntityInsertionAdapter<CustomDataEntity> insertAdapter;

    /**
     * One converter instance is used both for writing the type column and for turning stored
     * strings back into CustomDataType values.
     */
    private final CustomDataConverters converter = new CustomDataConverters();

    private final SharedSQLiteStatement deleteAllAdapter;

    private final SharedSQLiteStatement deleteByTypeAdapter;

    public CustomDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CustomDataEntity>(database) {
            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt, @NonNull CustomDataEntity entity) {
                final String _tmp = converter.customDataTypeToString(entity.getType());
                // A null from the converter, or a null key or value below, is stored as SQL NULL
                // rather than passed to bindString.
                if (_tmp == null) {
                    stmt.bindNull(1);
                }
                else {
                    stmt.bindString(1, _tmp);
                }
                if (entity.getKey() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, entity.getKey());
                }
                if (entity.getValue() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, entity.getValue());
                }
            }

            @Override
            @NonNull
            public String createQuery() {
                // OR REPLACE makes SQLite delete any row that violates a uniqueness constraint
                // before inserting, so re-saving an entity overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `CustomData` (`type`,`key`,`value`) VALUES (?,?,?)";
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM CustomData";
                return _query;
            }
        };
        this.deleteByTypeAdapter = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM CustomData WHERE type=?";
                return _query;
            }
        };
    }

    /**
     * Room calls this to learn which type converter classes the DAO needs; the list is empty
     * because conversion goes through the local converter field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public Object getCustomDataByType(@NonNull final CustomDataType type,
            @NonNull final Continuation<? super List<? extends CustomDataEntity>> $completion) {
        // The type is bound in the same string form the insert adapter writes, so only rows
        // written with that conversion match.
        final String _sql = "SELECT *  FROM CustomData WHERE type=?";
        // The statement comes from Room's pool with one argument slot and must be released after
        // use, which the callable's finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp = converter.customDataTypeToString(type);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // Lets coroutine cancellation abort the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The second argument is false, so the read runs outside a transaction; the Object return
        // is the suspending call's result handed back through $completion.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<CustomDataEntity>>() {
            @Override
            @NonNull
            public List<CustomDataEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by name, so the mapping survives column reordering but
                    // throws if a column is missing.
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    // Sizes the list from the row count; no matching rows yields an empty list,
                    // never null.
                    final List<CustomDataEntity> _result = new ArrayList<CustomDataEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CustomDataEntity _item;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfType);
                        }
                        // A NULL type column reaches the converter as null.
                        final CustomDataType _tmpType = converter.toCustomDataType(_tmp);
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
                        _item = new CustomDataEntity(_tmpType,_tmpKey,_tmpValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and releasing the statement in finally returns the pooled
                    // statement even if the mapping throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
