package app.core;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.room.Room;

import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import config.SdkConfig;
import app.crypto.DatabaseKeys;
import net.sqlcipher.database.SupportFactory;
import app.security.SecretKeys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the database.
 */
public class CdnDatabaseProvider {

    private static final Logger logger = LoggerFactory.getLogger(CdnDatabaseProvider.class);

    public final SdkConfig config;
    private final boolean encrypted;
    private CdnDatabase database;

    public CdnDatabaseProvider(@NonNull SdkConfig config, boolean encrypted) {
        this.config = config;
        this.encrypted = encrypted;
    }

    /**
     * Opens the database if it is not open yet. A database that fails to open is deleted.
     *
     * @param retryIfNeeded if true, try once more after deleting a database that failed to open.
     */
    @AnyThread
    private synchronized void openDatabase(boolean retryIfNeeded) {
        // Returns at once if the database is already open. Synchronized so only one thread builds
        // it.
        if (database == null) {

            // create the factory
            final SupportFactory factory = (config.skipEncryption ? null : new EncryptedDatabaseFactory(config).createFactory(getPassword()));

            // Only the 4→5 and 5→6 migrations are provided. Any other version gap drops and
            // recreates all data.
            database = Room.databaseBuilder(config.context, CdnDatabase.class, "cdn-sr.db")
                    .addMigrations(CdnDatabase.MIGRATION_4_5)
                    .addMigrations(CdnDatabase.MIGRATION_5_6)
                    .fallbackToDestructiveMigration()
                    .openHelperFactory(factory)
                    .build();

            // Room opens lazily, so opening here surfaces key or file errors now instead of at
            // first query.
            try {
                // force-open
                database.getOpenHelper().getWritableDatabase();
            } catch (Throwable t) {
                logger.error("Failed to open database (retryIfNeeded=" + retryIfNeeded + ")", t);
                // The file is deleted and one retry is made with retryIfNeeded false. A second
                // failure leaves database null, so getDatabase can return null.
                DatabaseKeys.deleteDatabase(config.context, "cdn-sr.db");
                database = null;
                if (retryIfNeeded) {
                    openDatabase(false);
                }
            }
        }
    }

    private void reopenDatabase() {
        openDatabase(true);
    }

    /**
     * Opens the database if needed.
     *
     * @return the CdnDatabase
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized CdnDatabase getDatabase() {
        openDatabase(true);
        return database;
    }

    /**
     * Loads the database in a background thread.
     */
    public void reopenInBackground() {
        config.appExecutors.getDiskExecutor().execute(this::reopenDatabase);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public char[] getPassword() {
        // The encrypted mode uses the key DatabaseKeys keeps under these names. Otherwise a fixed
        // key comes from SecretKeys.
        if (encrypted) {
            return DatabaseKeys.getOrCreateKey(config.context, "services.core.sfr", "db_pw");
        } else {
            return SecretKeys.getKeyChars(0);
        }
    }

}
