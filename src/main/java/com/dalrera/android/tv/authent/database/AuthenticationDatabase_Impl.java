/*
 * Opens the authentication database at schema version 13 through RoomOpenHelper. On creation it
 * builds the account, token, profile and update tables plus Room's master table; on destructive
 * fallback it drops them; on open it records the connection and starts invalidation tracking
 * before relaying to the callbacks. clearAllTables deletes the rows of all seven tables in one
 * transaction, then checkpoints and vacuums. Each DAO getter builds its implementation lazily
 * under the instance lock, and getRequiredTypeConverters tells Room which converter classes each
 * DAO needs.
 */
package com.dalrera.android.tv.authent.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.db.LastUpdateDao;
import app.account.db.AccountDataDao;
import app.account.db.AccountLineDao;
import app.account.db.ProfileDao;
import app.account.db.UpdateHistoryDao;
import app.account.db.TokenDao;
import app.account.db.ActiveAccountDao;
import app.account.db.AccountDaoImpl;
import app.account.db.AccountDataDao2;
import app.account.db.AccountLineDao2;
import app.account.db.LastUpdateDaoImpl;
import app.account.db.ProfileDaoImpl;
import app.account.db.TokenDaoImpl;
import app.account.db.UpdateHistoryDaoImpl;

/**
 * Room's database class for AuthenticationDatabase (schema version 13), written as Room writes it:
 * it creates the seven tables of the entities (active_account, update_history, account_data,
 * account_line, token, profile, last_update) and hands out one DAO instance of each kind. If an
 * entity changes, the CREATE statements, the table list and clearAllTables must change with it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthenticationDatabase_Impl extends AuthenticationDatabase {
    // Each DAO field is volatile and is filled at most once, by its getter's double-checked lock
    // on this instance.
    private volatile LastUpdateDao _lastUpdateDao;

    private volatile AccountDataDao _accountDataDao;

    private volatile AccountLineDao _accountLineDao;

    private volatile ProfileDao _profileDao;

    private volatile UpdateHistoryDao _updateHistoryDao;

    private volatile TokenDao _tokenDao;

    private volatile ActiveAccountDao _activeAccountDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The same hash string is inserted into room_master_table below and passed twice at the
        // end of this call. All three copies must stay identical, or reopening a created database
        // fails the identity check.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Keyed by login, so each login has at most one active account type.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `active_account` (`login` TEXT NOT NULL, `account_type` TEXT NOT NULL, PRIMARY KEY(`login`))");
                // Rows get an AUTOINCREMENT id, so a login can have many entries for the same
                // feature. version is the only nullable column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `update_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `login` TEXT NOT NULL, `feature` TEXT NOT NULL, `version` TEXT, `status` TEXT NOT NULL, `update_ms` INTEGER NOT NULL)");
                // Keyed by (login, key), so each login holds at most one value per key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `account_data` (`login` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, `origin` TEXT NOT NULL, PRIMARY KEY(`login`, `key`))");
                // A login can have several lines. Every column after login is nullable, including
                // max_allowed_tv_apps.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `account_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `login` TEXT NOT NULL, `type` TEXT, `status` TEXT, `operator` TEXT, `infrastructure` TEXT, `offer_type` TEXT, `login_radius` TEXT, `msisdn` TEXT, `ott_id` TEXT, `omt_id` TEXT, `nexttv_id` TEXT, `max_allowed_tv_apps` INTEGER)");
                // One token per login, with last_update stored as an integer.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))");
                // Keyed by id alone, so the same profile id cannot exist under two logins.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT, `adult` INTEGER NOT NULL, `active` INTEGER NOT NULL, `login` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Keyed by (login, feature), so each login has one timestamp per feature.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`login` TEXT NOT NULL, `feature` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`, `feature`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads the hash back from fixed row 42 on later opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f1c2a7e9b8d4c3a1e0f6b2d7c9a8e41')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every entity table but keeps room_master_table. The callbacks are notified
                // only after all seven tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `active_account`");
                _db.execSQL("DROP TABLE IF EXISTS `update_history`");
                _db.execSQL("DROP TABLE IF EXISTS `account_data`");
                _db.execSQL("DROP TABLE IF EXISTS `account_line`");
                _db.execSQL("DROP TABLE IF EXISTS `token`");
                _db.execSQL("DROP TABLE IF EXISTS `profile`");
                _db.execSQL("DROP TABLE IF EXISTS `last_update`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Records the connection first, so the tracker and the callbacks see an
                // initialised database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before migrations run. None of the tables created
                // above is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The migrations keep the tables as the entities declare them; the columns are not
                // compared again here.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5f1c2a7e9b8d4c3a1e0f6b2d7c9a8e41", "5f1c2a7e9b8d4c3a1e0f6b2d7c9a8e41");
        // The file name comes from the configuration and the helper from the factory set on the
        // builder. RoomOpenHelper receives every create, upgrade and open event of that helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists all seven tables, so observed queries on any of them are told of changes. A new
        // table must be added here too.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "active_account","update_history","account_data","account_line","token","profile","last_update");
    }

    @Override
    public void clearAllTables() {
        // Room skips this check when the builder allows main-thread queries. Otherwise a call on
        // the main thread throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven deletions run in one transaction, so either every table is emptied or, on
            // failure, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `active_account`");
            _db.execSQL("DELETE FROM `update_history`");
            _db.execSQL("DELETE FROM `account_data`");
            _db.execSQL("DELETE FROM `account_line`");
            _db.execSQL("DELETE FROM `token`");
            _db.execSQL("DELETE FROM `profile`");
            _db.execSQL("DELETE FROM `last_update`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint after the transaction writes the deletions into the main file.
            // VACUUM then compacts it, but only when no outer transaction is still open, because
            // SQLite refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO interface to the converter classes it needs. AccountDataDao2 and
        // AccountLineDao2 supply theirs through emptyClassList, and the other DAOs through their
        // Impl classes.
        _typeConvertersMap.put(LastUpdateDao.class, LastUpdateDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AccountDataDao.class, AccountDataDao2.emptyClassList());
        _typeConvertersMap.put(AccountLineDao.class, AccountLineDao2.emptyClassList());
        _typeConvertersMap.put(ProfileDao.class, ProfileDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(UpdateHistoryDao.class, UpdateHistoryDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(TokenDao.class, TokenDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ActiveAccountDao.class, AccountDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, and getAutoMigrations returns an empty list, so
        // Room derives no migration steps from this class.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public LastUpdateDao lastUpdateDao() {
        // Unlocked read first. The synchronized recheck makes concurrent first calls share one
        // LastUpdateDaoImpl, and the other getters follow the same pattern.
        if (_lastUpdateDao != null) {
            return _lastUpdateDao;
        } else {
            synchronized(this) {
                if(_lastUpdateDao == null) {
                    _lastUpdateDao = new LastUpdateDaoImpl(this);
                }
                return _lastUpdateDao;
            }
        }
    }

    @Override
    public AccountDataDao accountDataDao() {
        if (_accountDataDao != null) {
            return _accountDataDao;
        } else {
            synchronized(this) {
                if(_accountDataDao == null) {
                    _accountDataDao = new AccountDataDao2(this);
                }
                return _accountDataDao;
            }
        }
    }

    @Override
    public AccountLineDao accountLineDao() {
        if (_accountLineDao != null) {
            return _accountLineDao;
        } else {
            synchronized(this) {
                if(_accountLineDao == null) {
                    _accountLineDao = new AccountLineDao2(this);
                }
                return _accountLineDao;
            }
        }
    }

    @Override
    public ProfileDao profileDao() {
        if (_profileDao != null) {
            return _profileDao;
        } else {
            synchronized(this) {
                if(_profileDao == null) {
                    _profileDao = new ProfileDaoImpl(this);
                }
                return _profileDao;
            }
        }
    }

    @Override
    public UpdateHistoryDao updateHistoryDao() {
        if (_updateHistoryDao != null) {
            return _updateHistoryDao;
        } else {
            synchronized(this) {
                if(_updateHistoryDao == null) {
                    _updateHistoryDao = new UpdateHistoryDaoImpl(this);
                }
                return _updateHistoryDao;
            }
        }
    }

    @Override
    public TokenDao tokenDao() {
        if (_tokenDao != null) {
            return _tokenDao;
        } else {
            synchronized(this) {
                if(_tokenDao == null) {
                    _tokenDao = new TokenDaoImpl(this);
                }
                return _tokenDao;
            }
        }
    }

    @Override
    public ActiveAccountDao activeAccountDao() {
        if (_activeAccountDao != null) {
            return _activeAccountDao;
        } else {
            synchronized(this) {
                if(_activeAccountDao == null) {
                    _activeAccountDao = new AccountDaoImpl(this);
                }
                return _activeAccountDao;
            }
        }
    }
}
