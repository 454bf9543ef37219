/*
 * Stores identities and push configurations in a Room SQLite database and reads them back as model
 * objects. The constructor builds reusable insert, delete and update statements on one
 * RoomDatabase. Each write method runs its statement inside a transaction. Each blocking read
 * acquires a RoomSQLiteQuery, maps cursor rows to objects, then closes the cursor and releases the
 * query. Identity reads return only category 1 rows, and the user profile is stored as text
 * through CustomDataConverters. Two methods return LiveData that re-runs its query whenever the
 * identity or DbPushConfiguration table changes.
 */
package app.database2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;

import app.model.PushConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class IdentityDaoImpl implements IdentityDao {
    /**
     * Every adapter and shared statement below is bound to this database, so all reads and writes
     * go through the same connection pool and invalidation tracker.
     */
    private final RoomDatabase database;

    /**
     * Uses INSERT OR REPLACE, so a row that clashes with an existing key replaces the stored row
     * instead of making the insert fail.
     */
    private final EntityInsertionAdapter<DbIdentity> identityInsertionAdapter;

    /**
     * Also uses INSERT OR REPLACE, so saving a configuration whose key already exists overwrites
     * the earlier row.
     */
    private final EntityInsertionAdapter<DbPushConfiguration> pushConfigInsertionAdapter;

    /**
     * Builds a DELETE that matches rows on all three of category, type and userId, bound from the
     * given entity.
     */
    private final EntityDeletionOrUpdateAdapter<DbIdentity> identityDeletionAdapter;

    /**
     * A SharedSQLiteStatement is compiled once and reused; callers must acquire it, bind it,
     * execute it, and release it afterwards.
     */
    private final SharedSQLiteStatement deleteIdentitiesByCategoryStatement;

    private final SharedSQLiteStatement deletePushConfigurationStatement;

    private final SharedSQLiteStatement updatePushSystemEnabledStatement;

    /**
     * One converter instance serves both the insert binding and every read, so reads depend on
     * toUserProfile accepting whatever fromUserProfile wrote, null included.
     */
    private final CustomDataConverters converter = new CustomDataConverters();

    public IdentityDaoImpl(RoomDatabase database) {
        this.database = database;
        this.identityInsertionAdapter = new EntityInsertionAdapter<DbIdentity>(database) {
            @Override
            public String createQuery() {
                // The order of the column list fixes the bind indexes 1 to 5 used in bind below;
                // reordering one without the other puts values into the wrong columns.
                return "INSERT OR REPLACE INTO `identity` (`category`,`type`,`userId`,`isNetworkAuthenticated`,`userProfile`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbIdentity value) {
                stmt.bindLong(1, value.category);
                stmt.bindLong(2, value.type);
                // A null userId is written as SQL NULL, because bindString cannot take a null
                // value.
                if (value.userId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.userId);
                }
                final int _tmp;
                // The boolean is stored as an integer 1 or 0; the readers treat any nonzero value
                // as true.
                _tmp = value.isNetworkAuthenticated ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final String _tmp_1;
                // The profile object is turned into a string for the text column, and a null
                // string from the converter becomes SQL NULL.
                _tmp_1 = converter.fromUserProfile(value.userProfile);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
            }
        };
        this.pushConfigInsertionAdapter = new EntityInsertionAdapter<DbPushConfiguration>(database) {
            @Override
            public String createQuery() {
                // Bind indexes 1 to 4 follow this column order: connector, token, system-enabled
                // flag, push id.
                return "INSERT OR REPLACE INTO `DbPushConfiguration` (`push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbPushConfiguration value) {
                if (value.connectorIdentifier == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.connectorIdentifier);
                }
                if (value.clientToken == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.clientToken);
                }
                final int _tmp;
                // Same 1/0 encoding as the identity flag, read back later with a nonzero test.
                _tmp = value.systemNotificationEnabled ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.pushId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.pushId);
                }
            }
        };
        this.identityDeletionAdapter = new EntityDeletionOrUpdateAdapter<DbIdentity>(database) {
            @Override
            public String createQuery() {
                // Binds only the three key fields of the entity; its other fields play no part in
                // the delete.
                return "DELETE FROM `identity` WHERE `category` = ? AND `type` = ? AND `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbIdentity value) {
                stmt.bindLong(1, value.category);
                stmt.bindLong(2, value.type);
                if (value.userId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.userId);
                }
            }
        };
        this.deleteIdentitiesByCategoryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every identity row whose category equals the single bound argument,
                // whatever its type or userId.
                final String _query = "DELETE FROM identity where category=?";
                return _query;
            }
        };
        this.deletePushConfigurationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so executing it clears the whole push configuration table.
                final String _query = "DELETE FROM DbPushConfiguration";
                return _query;
            }
        };
        this.updatePushSystemEnabledStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Touches only rows whose flag differs from the new value, so the update count
                // equals the rows that actually changed. For example, with two rows holding 1 and
                // 0, setting true changes and counts 1 row.
                final String _query = "UPDATE DbPushConfiguration SET push_configuration_system_enabled=? WHERE push_configuration_system_enabled != ?";
                return _query;
            }
        };
    }

    // This DAO needs no extra type converters.
    public static List<Class<?>> emptyTypeList() {
        // Returns the shared immutable empty list, so a caller that tries to add to it gets an
        // exception.
        return Collections.emptyList();
    }

    @Override
    public List<Identity> getAllIdentities() {
        // Filters to category 1 only; the query has no placeholders, so it is acquired with zero
        // arguments.
        final String _sql = "SELECT * from identity where category=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard that makes this blocking query throw if the thread is inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        // The false flag returns the cursor as is, without first copying it into memory, and null
        // means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if a column is missing, so a renamed column fails here instead of yielding
            // wrong data.
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
            final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
            // The list is presized to the cursor's row count; an empty table returns an empty
            // list, never null.
            final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Identity _item;
                final int _tmpCategory;
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final boolean _tmpIsNetworkAuthenticated;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
                // Any stored nonzero value maps to true, so 1, 2 or -1 all read back as
                // authenticated.
                _tmpIsNetworkAuthenticated = _tmp != 0;
                final UserProfile _tmpUserProfile;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUserProfile)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
                }
                // When the column is NULL the converter receives null, and its result becomes the
                // profile.
                _tmpUserProfile = converter.toUserProfile(_tmp_1);
                _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertIdentities(final DbIdentity... identities) {
        database.assertNotSuspendingTransaction();
        // The transaction makes the batch all-or-nothing: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        database.beginTransaction();
        try {
            // With no arguments nothing is inserted, but an empty transaction is still opened and
            // committed.
            identityInsertionAdapter.insert(identities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Identity>> observeIdentities() {
        final String _sql = "SELECT * from identity where category=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData watches the identity table and re-runs call whenever that table is
        // invalidated while observers are active. The false flag marks the query as not running
        // inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"identity"}, false, new Callable<List<Identity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Identity> call() throws Exception {
                // Runs each time the LiveData refreshes, with the same mapping as
                // getAllIdentities.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
                    final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
                    final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Identity _item;
                        final int _tmpCategory;
                        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final String _tmpUserId;
                        if (_cursor.isNull(_cursorIndexOfUserId)) {
                            _tmpUserId = null;
                        } else {
                            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        }
                        final boolean _tmpIsNetworkAuthenticated;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
                        _tmpIsNetworkAuthenticated = _tmp != 0;
                        final UserProfile _tmpUserProfile;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUserProfile)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
                        }
                        _tmpUserProfile = converter.toUserProfile(_tmp_1);
                        _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays alive for the next
                    // invalidation.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<DbIdentity> getAllDbIdentities() {
        // Uses the same category 1 filter as getAllIdentities but builds DbIdentity entities
        // instead of Identity models.
        final String _sql = "SELECT * from identity where category=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
            final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
            final List<DbIdentity> _result = new ArrayList<DbIdentity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbIdentity _item;
                final int _tmpCategory;
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final boolean _tmpIsNetworkAuthenticated;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
                _tmpIsNetworkAuthenticated = _tmp != 0;
                final UserProfile _tmpUserProfile;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUserProfile)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
                }
                _tmpUserProfile = converter.toUserProfile(_tmp_1);
                // DbIdentity gets all five values through its constructor, in the same order as
                // Identity above.
                _item = new DbIdentity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertPushConfiguration(final DbPushConfiguration configuration) {
        database.assertNotSuspendingTransaction();
        // Wrapping the single insert in a transaction means a failure leaves no partial row; a row
        // with an existing key is replaced.
        database.beginTransaction();
        try {
            pushConfigInsertionAdapter.insert(configuration);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteIdentitiesByCategory(final int category) {
        database.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction starts and released in the finally
        // block, so the next caller can acquire it again.
        final SupportSQLiteStatement _stmt = deleteIdentitiesByCategoryStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, category);
        database.beginTransaction();
        try {
            // The count of deleted rows is discarded; deleting a category with no rows succeeds
            // silently.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteIdentitiesByCategoryStatement.release(_stmt);
        }
    }

    @Override
    public PushConfiguration getPushConfigurationSummary(final String connector) {
        // Selects three named columns, so the mapping below reads them by position 0, 1 and 2;
        // changing the order of the select list changes which field gets which value.
        final String _sql = "SELECT push_configuration_connector, push_configuration_token, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null connector is bound as NULL, and since equality with NULL is never true in SQL, no
        // row matches and the method returns null.
        if (connector == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, connector);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final PushConfiguration _result;
            // Only the first matching row is mapped, and any further rows are ignored; with no
            // match the method returns null instead of an empty object.
            if(_cursor.moveToFirst()) {
                _result = new PushConfiguration();
                if (_cursor.isNull(0)) {
                    _result.pushConnector = null;
                } else {
                    _result.pushConnector = _cursor.getString(0);
                }
                if (_cursor.isNull(1)) {
                    _result.pushToken = null;
                } else {
                    _result.pushToken = _cursor.getString(1);
                }
                final int _tmp;
                _tmp = _cursor.getInt(2);
                // A nonzero flag reads as enabled; because this column is read with getInt and no
                // null check, a NULL flag reads as 0 and so as disabled.
                _result.systemEnabled = _tmp != 0;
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
    public DbPushConfiguration getPushConfiguration(final String connector) {
        // Reads the full row, including push_id, and looks columns up by name rather than by
        // position.
        final String _sql = "SELECT * from DbPushConfiguration where push_configuration_connector=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (connector == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, connector);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfConnectorIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_connector");
            final int _cursorIndexOfClientToken = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_token");
            final int _cursorIndexOfSystemNotificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_system_enabled");
            final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "push_id");
            final DbPushConfiguration _result;
            if(_cursor.moveToFirst()) {
                final String _tmpConnectorIdentifier;
                if (_cursor.isNull(_cursorIndexOfConnectorIdentifier)) {
                    _tmpConnectorIdentifier = null;
                } else {
                    _tmpConnectorIdentifier = _cursor.getString(_cursorIndexOfConnectorIdentifier);
                }
                // The connector goes through the constructor, and the token, flag and push id are
                // set as fields afterwards.
                _result = new DbPushConfiguration(_tmpConnectorIdentifier);
                if (_cursor.isNull(_cursorIndexOfClientToken)) {
                    _result.clientToken = null;
                } else {
                    _result.clientToken = _cursor.getString(_cursorIndexOfClientToken);
                }
                final boolean _tmpSystemNotificationEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSystemNotificationEnabled);
                _tmpSystemNotificationEnabled = _tmp != 0;
                _result.systemNotificationEnabled = _tmpSystemNotificationEnabled;
                if (_cursor.isNull(_cursorIndexOfPushId)) {
                    _result.pushId = null;
                } else {
                    _result.pushId = _cursor.getString(_cursorIndexOfPushId);
                }
            } else {
                // No matching connector gives null, so callers must check before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updatePushConfigSystemEnabled(final Boolean systemEnabled) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePushSystemEnabledStatement.acquire();
        int _argIndex = 1;
        final Integer _tmp;
        // A null argument binds NULL to both placeholders; since comparison with NULL is never
        // true in SQL, no row matches and the method returns 0.
        if (systemEnabled == null) {
            _tmp = null;
        } else {
            _tmp = systemEnabled ? 1 : 0;
        }
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        // The second placeholder gets the same value for the != test, so rows already holding the
        // target value are skipped.
        _argIndex = 2;
        final Integer _tmp_1;
        if (systemEnabled == null) {
            _tmp_1 = null;
        } else {
            _tmp_1 = systemEnabled ? 1 : 0;
        }
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        database.beginTransaction();
        try {
            // Returns the number of rows changed: 0 when every row already held the value, or when
            // the table is empty.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Releasing in the finally block hands the compiled statement back even when the
            // update throws.
            updatePushSystemEnabledStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<PushConfiguration> observePushConfigurationSummary(final String connector) {
        // The connector is bound once here, so every later refresh of the LiveData queries the
        // same connector.
        final String _sql = "SELECT push_configuration_connector, push_configuration_token, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (connector == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, connector);
        }
        // Watches the DbPushConfiguration table; when no row matches, the LiveData emits null.
        return database.getInvalidationTracker().createLiveData(new String[]{"DbPushConfiguration"}, false, new Callable<PushConfiguration>() {
            @Override
            protected void finalize() {
                // Releases the query only when the callable is collected, because every refresh
                // reuses it.
                _statement.release();
            }

            @Override
            public PushConfiguration call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final PushConfiguration _result;
                    if(_cursor.moveToFirst()) {
                        _result = new PushConfiguration();
                        if (_cursor.isNull(0)) {
                            _result.pushConnector = null;
                        } else {
                            _result.pushConnector = _cursor.getString(0);
                        }
                        if (_cursor.isNull(1)) {
                            _result.pushToken = null;
                        } else {
                            _result.pushToken = _cursor.getString(1);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(2);
                        // Same nonzero-means-enabled rule as the blocking summary read.
                        _result.systemEnabled = _tmp != 0;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
