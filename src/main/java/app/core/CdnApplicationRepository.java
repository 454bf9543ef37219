/*
 * Serves cached application entries and config values as LiveData. getApplications observes the
 * database's application rows. Each emission converts the rows into Application objects on the
 * disk executor. When the rows are missing, empty or more than 30 minutes old, judged by the first
 * row's timestamp, it also asks the cache updater on the network executor to sync. getConfigValue
 * reads one value from the cache updater on the network executor and posts it. Both return a new
 * MediatorLiveData per call, so values arrive asynchronously.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.dalrera.android.services.core.sfr.api.data.Application;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.ArrayList;
import java.util.List;

import callback.CdnRepository;
import cdn.CdnCacheUpdater;
import config.SdkConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdnApplicationRepository implements CdnRepository {
    private static final Logger logger = LoggerFactory.getLogger(CdnApplicationRepository.class);

    private final SdkConfig config;
    private final CdnDatabase database;
    private final CdnCacheUpdater cacheUpdater;

    public CdnApplicationRepository(@NonNull SdkConfig config,
                                    @NonNull CdnDatabase database,
                                    @NonNull CdnCacheUpdater cacheUpdater) {
        this.config = config;
        this.database = database;
        this.cacheUpdater = cacheUpdater;
    }

    /**
     * Returns the path unchanged; postResult passes each path through it before the lookup.
     */
    private String identity(String id) {
        return id;
    }

    /**
     * Runs on the disk executor, so it must use postValue rather than setValue; each call posts a
     * whole new list that replaces the previous value.
     */
    private void postApplications(List<WsApplicationData> applicationsData, MediatorLiveData<List<Application>> liveData) {
        List<Application> applications = new ArrayList<>();
        for (final WsApplicationData applicationData : applicationsData) {
            applications.add(new Application(config.context, applicationData));
        }
        liveData.postValue(applications);
    }

    private void refreshCache() {
        cacheUpdater.syncMoreInfo();
    }

    private void onApplicationsLoaded(final MediatorLiveData<List<Application>> liveData,
                                      final List<WsApplicationData> applicationsData) {
        // Only the first entry's timestamp counts. Example: timestamp 1,000,000 plus 1,800,000
        // gives 2,800,000, so the data is stale if the current time exceeds that. A null or empty
        // list is stale and posts nothing.
        final boolean timeExceeded = applicationsData == null
                || applicationsData.isEmpty()
                || (applicationsData.get(0).getTimestamp() + 1800000L) < System.currentTimeMillis();

        // post results
        if (applicationsData != null && !applicationsData.isEmpty()) {
            //background thread
            config.appExecutors.getDiskExecutor().execute(() -> postApplications(applicationsData, liveData));
        }

        // time to update the cache? 30 minutes
        if (timeExceeded) {
            // Each database emission that finds stale or empty data queues its own sync, so
            // several emissions can queue several syncs.
            config.appExecutors.getNetworkExecutor().execute(this::refreshCache);
        }
    }

    /**
     * Must  be called in background.
     */
    private void postResult(MediatorLiveData<String> liveData, String path, String defaultValue) {
        // The defaultValue is handed straight to cacheUpdater.getValue, which decides what is
        // posted.
        liveData.postValue(cacheUpdater.getValue(identity(path), defaultValue));
    }

    @Override
    public LiveData<List<Application>> getApplications() {
        final MediatorLiveData<List<Application>> liveData = new MediatorLiveData<>();
        // get from database
        final LiveData<List<WsApplicationData>> dbApplicationsData = database.appDataDao().getAll();
        // A MediatorLiveData only observes its sources while it has an active observer, so nothing
        // is loaded, converted or synced until the caller observes the result.
        liveData.addSource(dbApplicationsData, applications -> onApplicationsLoaded(liveData, applications));
        return liveData;
    }

    @Override
    public LiveData<String> getConfigValue(String path, String defaultValue) {
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();
        // Each call starts its own background read, and the returned LiveData holds no value until
        // that read posts.
        config.appExecutors.getNetworkExecutor().execute(() -> postResult(liveData, path, defaultValue));
        return liveData;
    }
}
