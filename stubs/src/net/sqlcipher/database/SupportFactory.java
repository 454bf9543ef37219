/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SupportFactory (net.zetetic:android-database-sqlcipher),
 * whose native library cannot be loaded under Robolectric. It opens the database with the
 * platform SQLite (androidx FrameworkSQLiteOpenHelperFactory): the passphrase and the hook are
 * kept but not applied, so the file is not encrypted.
 */
package net.sqlcipher.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] passphrase;
    private final SQLiteDatabaseHook hook;

    public SupportFactory(byte[] passphrase) {
        this(passphrase, null);
    }

    public SupportFactory(byte[] passphrase, SQLiteDatabaseHook hook) {
        this.passphrase = passphrase;
        this.hook = hook;
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
