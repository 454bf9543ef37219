/*
 * Deletes the splash settings through the database's splash DAO, always on the config's disk
 * executor so that any thread may ask for it.
 */
package app.core;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import dalrera.account.callback.CacheMaintenance;
import config.SdkConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the splash settings table is cleared, and application data stays.
 */
public class CacheMaintenanceImpl implements CacheMaintenance {

    private static final Logger logger = LoggerFactory.getLogger(CacheMaintenanceImpl.class);

    private final SdkConfig config;
    private final CdnDatabase database;

    public CacheMaintenanceImpl(@NonNull SdkConfig config, @NonNull CdnDatabase database) {
        this.config = config;
        this.database = database;
    }

    private void clearCache() {
        database.splashDao().deleteSettings();
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void scheduleCacheClear() {
        // The delete is queued, not awaited: scheduleCacheClear returns before it runs and reports
        // no failure back to the caller.
        config.appExecutors.getDiskExecutor().execute(this::clearCache);
    }
}
