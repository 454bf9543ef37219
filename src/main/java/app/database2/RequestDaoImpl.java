/*
 * Implements RequestDao by hand against a RoomDatabase, with insertion adapters built once in the
 * constructor and reused for every write. Inserts run inside a database transaction and return
 * nothing. The two reads acquire a pooled query, map at most one cursor row onto a new entity and
 * release the query again. Booleans are stored as 1 or 0 and read back as nonzero, and nullable
 * Integer and String fields are stored as SQL NULL when absent.
 */
package app.database2;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;

import java.util.Collections;
import java.util.List;

public final class RequestDaoImpl implements RequestDao {
    private final RoomDatabase database;

    /**
     * Writes the configuration's id and its two boolean flags.
     */
    private final EntityInsertionAdapter<RequestConfiguration> configInsertAdapter;

    private final EntityInsertionAdapter<WsResult> resultInsertAdapter;

    private final EntityDeletionOrUpdateAdapter<RequestConfiguration> configDeleteAdapter;

    public RequestDaoImpl(RoomDatabase database) {
        this.database = database;
        this.configInsertAdapter = new EntityInsertionAdapter<RequestConfiguration>(database) {
            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt,
                    @NonNull RequestConfiguration entity) {
                stmt.bindLong(1, entity.dbId);
                // Booleans become 1 or 0 because SQLite has no boolean type; getConfiguration
                // treats any nonzero value as true.
                final int _tmp = entity.updatePushConfiguration ? 1 : 0;
                stmt.bindLong(2, _tmp);
                final int _tmp_1 = entity.updateIdentities ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
            }

            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) turns a dbId of 0 into NULL, so a new entity with id 0 is inserted
                // without an explicit id, while a nonzero id such as 5 replaces any row
                // conflicting on that value.
                return "INSERT OR REPLACE INTO `RequestConfiguration` (`dbId`,`updatePushConfiguration`,`updateIdentities`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // Writes all seven WsResult columns; the bind indexes 1 to 7 must follow the column order
        // in the insert statement.
        this.resultInsertAdapter = new EntityInsertionAdapter<WsResult>(database) {
            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt,
                    @NonNull WsResult entity) {
                stmt.bindLong(1, entity.service);
                final int _tmp = entity.isSuccessful ? 1 : 0;
                stmt.bindLong(2, _tmp);
                // errorType, server_ts, error_code and error_message are nullable, so each is
                // bound as NULL when absent rather than unboxed.
                if (entity.errorType == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindLong(3, entity.errorType);
                }
                if (entity.getServerTs() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, entity.getServerTs());
                }
                // localTs is a primitive and is always bound; getLatestResult orders by this
                // column.
                stmt.bindLong(5, entity.localTs);
                if (entity.getErrorCode() == null) {
                    stmt.bindNull(6);
                }
                else {
                    stmt.bindLong(6, entity.getErrorCode());
                }
                if (entity.getErrorMessage() == null) {
                    stmt.bindNull(7);
                }
                else {
                    stmt.bindString(7, entity.getErrorMessage());
                }
            }

            @Override
            @NonNull
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WsResult` (`service`,`success`,`errorType`,`server_ts`,`local_ts`,`error_code`,`error_message`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.configDeleteAdapter = new EntityDeletionOrUpdateAdapter<RequestConfiguration>(database) {
            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt,
                    @NonNull RequestConfiguration entity) {
                stmt.bindLong(1, entity.dbId);
            }

            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `RequestConfiguration` WHERE `dbId` = ?";
            }
        };
    }

    /**
     * Room calls this to learn which type converter classes the DAO needs; this DAO needs none.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public RequestConfiguration getConfiguration() {
        final String _sql = "SELECT * from RequestConfiguration LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Fails fast when this blocking read is called inside a coroutine-based transaction, where
        // Room does not allow it.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfUpdatePushConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "updatePushConfiguration");
            final int _cursorIndexOfUpdateIdentities = CursorUtil.getColumnIndexOrThrow(_cursor, "updateIdentities");
            final RequestConfiguration _result;
            // Only the first row is mapped, and an empty table gives null rather than a default
            // object.
            if (_cursor.moveToFirst()) {
                _result = new RequestConfiguration();
                final long _tmpDbId;
                _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
                _result.dbId = _tmpDbId;
                final boolean _tmpUpdatePushConfiguration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfUpdatePushConfiguration);
                // Any nonzero stored value reads as true, mirroring the 1 or 0 written on insert.
                _tmpUpdatePushConfiguration = _tmp != 0;
                _result.updatePushConfiguration = _tmpUpdatePushConfiguration;
                final boolean _tmpUpdateIdentities;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUpdateIdentities);
                _tmpUpdateIdentities = _tmp_1 != 0;
                _result.updateIdentities = _tmpUpdateIdentities;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public WsResult getLatestResult(int service) {
        final String _sql = "SELECT * from WsResult WHERE service=? ORDER BY local_ts desc LIMIT 1";
        // One argument slot is reserved for the service number bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, service);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
            final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
            final int _cursorIndexOfErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "errorType");
            final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "server_ts");
            final int _cursorIndexOfLocalTs = CursorUtil.getColumnIndexOrThrow(_cursor, "local_ts");
            final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
            final WsResult _result;
            // With no row for the service the method returns null; otherwise only the newest row
            // by local_ts is mapped.
            if (_cursor.moveToFirst()) {
                _result = new WsResult();
                final int _tmpService;
                _tmpService = _cursor.getInt(_cursorIndexOfService);
                _result.service = _tmpService;
                final boolean _tmpIsSuccessful;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSuccess);
                _tmpIsSuccessful = _tmp != 0;
                _result.isSuccessful = _tmpIsSuccessful;
                final Integer _tmpErrorType;
                // The isNull check keeps a stored NULL as a null Integer; calling getInt alone
                // would turn it into 0.
                if (_cursor.isNull(_cursorIndexOfErrorType)) {
                    _tmpErrorType = null;
                } else {
                    _tmpErrorType = _cursor.getInt(_cursorIndexOfErrorType);
                }
                _result.errorType = _tmpErrorType;
                final String _tmpServerTs;
                if (_cursor.isNull(_cursorIndexOfServerTs)) {
                    _tmpServerTs = null;
                } else {
                    _tmpServerTs = _cursor.getString(_cursorIndexOfServerTs);
                }
                // Server timestamp, error code and error message go through setters, while the
                // other fields are assigned directly.
                _result.setServerTs(_tmpServerTs);
                final long _tmpLocalTs;
                _tmpLocalTs = _cursor.getLong(_cursorIndexOfLocalTs);
                _result.localTs = _tmpLocalTs;
                final Integer _tmpErrorCode;
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                }
                _result.setErrorCode(_tmpErrorCode);
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                _result.setErrorMessage(_tmpErrorMessage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are freed in finally, so a failed column lookup
            // still releases them.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertConfiguration(RequestConfiguration requestConfiguration) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction; if the adapter throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the insert back.
        database.beginTransaction();
        try {
            configInsertAdapter.insert(requestConfiguration);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertResult(WsResult wsResult) {
        database.assertNotSuspendingTransaction();
        // Same transaction pattern as insertConfiguration, so a failed bind or insert leaves the
        // WsResult table unchanged.
        database.beginTransaction();
        try {
            resultInsertAdapter.insert(wsResult);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
