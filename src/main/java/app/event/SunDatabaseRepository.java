package app.event;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.crypto.DatabaseKeys;
import com.dalrera.android.services.core.database.SunDatabase;
import config.SdkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the usage database ("sun-sr.db", encrypted with the key kept in the encrypted
 * preferences unless the settings skip encryption) and gives it to the repositories. The database
 * is opened once, on the first call to {@link #open()} or {@link #getDatabase()}.
 */
public class SunDatabaseRepository {
    private static final Logger LOG = LoggerFactory.getLogger(SunDatabaseRepository.class);

    private final SdkConfig settings;
    private final MutableLiveData<SunDatabase> databaseLiveData = new MutableLiveData<>();
    private volatile SunDatabase database;

    public SunDatabaseRepository(@NonNull SdkConfig settings) {
        this.settings = settings;
    }

    /**
     * Uses an already built database (an in-memory one, for instance) instead of opening the file.
     */
    public SunDatabaseRepository(@NonNull SdkConfig settings, @NonNull SunDatabase database) {
        this.settings = settings;
        this.database = database;
        this.databaseLiveData.postValue(database);
    }

    /**
     * Opens the database if it is not open yet.
     */
    @WorkerThread
    public void open() {
        getDatabase();
    }

    /**
     * The database, opened on first use.
     */
    @NonNull
    @WorkerThread
    public SunDatabase getDatabase() {
        SunDatabase result = database;
        if (result == null) {
            synchronized (this) {
                result = database;
                if (result == null) {
                    result = SunDatabase.create(
                            settings.context,
                            settings.skipEncryption ? null : new DatabaseKeyFactory(settings).createSupportFactory(
                                    DatabaseKeys.getOrCreateKey(settings.context, "services.core", "db_pw")),
                            false);
                    database = result;
                    databaseLiveData.postValue(result);
                }
            }
        }
        return result;
    }

    /**
     * Emits the database once it is open.
     */
    @NonNull
    @AnyThread
    public LiveData<SunDatabase> getDatabaseLiveData() {
        return databaseLiveData;
    }
}
