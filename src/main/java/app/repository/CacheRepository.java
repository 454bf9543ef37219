package app.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import app.executor.TaskExecutors;
import app.resource.CacheInfo;
import app.resource.FetchResult;
import app.resource.Stamped;
import app.tasks.EventTask;
import config.api.ReportObserver;
import cache.CacheException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CacheRepository is a repository with cached response.
 * Different sources can be used to load data. Memory, database and
 * a web source.
 * <p>
 * The repository can be used with different sort of parameters,
 * so that we can store different items.
 *
 * @param <T> The type to be loaded, it must be a {@link CacheInfo} subclass
 */
public abstract class CacheRepository<T extends CacheInfo> {

    /**
     * Memory holds whole items. The database holds only the remote key and fetch time, and items
     * are rebuilt from them with createItem.
     */
    protected final Cache<T> memoryCache;
    protected final Cache<Stamped> databaseCache;

    protected final Cache<Integer> statusCache;

    protected final ReportObserver eventDispatcher;

    protected Logger logger = LoggerFactory.getLogger("GenericRepository");
    protected MutableLiveData<FetchResult<T>> liveData;

    protected TaskExecutors config;

    /**
     * Each repository creates its own caches, so memory and status entries are never shared
     * between instances.
     */
    public CacheRepository(@NonNull Context context,
                           @NonNull ReportObserver eventDispatcher,
                           @NonNull TaskExecutors config) {
        this.config = config;
        // configuration of the repository caches
        this.memoryCache = new MemoryCache<>(context, config);
        this.databaseCache = new DatabaseCache(context, config);
        this.statusCache = new MemoryStatusCache(context, config);
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Builds the remote Key to fetch the item.
     */
    protected abstract String getRemoteKey() throws CacheException;

    /**
     * Creates the item.
     */
    protected abstract T createItem(String remoteKey) throws CacheException;

    /**
     * Invoked when the data is fetched from the Web service.
     */
    public void onFetched(T value) throws CacheException {
    }

    /**
     * Checks that the value retrieved is valid from a business point of view.
     */
    public boolean isValid(@NonNull T value) throws CacheException {
        return true;
    }

    /**
     * Invoked before the data is fetched.
     */
    public void beforeFetch() throws CacheException {
    }

    /**
     * Flag used to enable disable the database cache. In some cases only the memory cache is needed.
     *
     * @return true if the database cache should be used. False otherwise.
     */
    protected abstract boolean isDatabaseEnabled();

    /**
     * The duration of the cache for this item. 0 means no cache.
     */
    public abstract long getCacheDuration();

    /**
     * A tag to identify this request in the {@link EventTask}.
     *
     * @return An identifier of this request.
     */
    protected abstract String getRequestTag();

    /**
     * This method can be used to disable refresh attempts when an item is already cached.
     *
     * @return true if the cache information should be refreshed from the web service.
     */
    public boolean isRefreshAllowed() {
        return true;
    }

    /**
     * Loads item using the repository configuration.
     */
    @NonNull
    @UiThread
    public MutableLiveData<FetchResult<T>> load(boolean forceRefresh, @NonNull String group, @NonNull String key) {
        logger = LoggerFactory.getLogger("GenericRepository");
        // always use main thread to load data into live data,
        // if a background thread needs to update live data it posts a new value.
        final MutableLiveData<FetchResult<T>> result = getLiveData();

        // Lookup order is memory, then database. A database hit is copied into memory.
        T item = getFromMemory(group, key);
        if (item == null && isDatabaseEnabled()) {
            item = getFromDatabase(group, key);

            if (item != null) {
                // put the data into the memory cache
                putInMemory(item, group, key);
            }
        }

        // is that record still usable ?
        boolean refreshNeeded = forceRefresh && (isRefreshAllowed() || item == null);

        // do we really need to try to get data from the web service ?
        refreshNeeded = refreshNeeded && shouldFetch(group, key, item);

        // Without forceRefresh nothing is fetched, even when the item is expired. In that case a
        // missing item yields error(null, null). With forceRefresh but refresh disallowed, a fetch
        // happens only when nothing is cached.
        result.setValue(
                refreshNeeded ?
                        item != null ?
                                FetchResult.updating(item) //we're refreshing
                                :
                                FetchResult.fetching()//we're refetching and no value was set
                        :
                        item != null ?
                                FetchResult.success(item)
                                :
                                FetchResult.error(null, null)
        );
        // Status -1 is written before the task is queued, so a second load sees the request as in
        // progress.
        if (refreshNeeded) {
            // mark the request as pending in the status cache
            statusCache.put(group, key, -1);

            // fetch from remote
            // this must be done on the network executor.
            CacheRepository<T> self = this;
            EventTask eventTask = new EventTask(eventDispatcher, getRequestTag(), () -> self.fetchAndCache(group, key, result)) {

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // Only report the error when nothing is cached in memory.
                    if (CacheRepository.this.getFromMemory(group, key) == null) {
                        result.postValue(FetchResult.error(null, error));
                    }
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }
            };

            // load() returns right away, and results arrive later through postValue.
            config.getNetworkExecutor().execute(eventTask);
        }

        return result;
    }

    /**
     * Status becomes 2 only after beforeFetch succeeds. Exceptions from beforeFetch, getRemoteKey
     * or createItem propagate to the task.
     */
    private Void fetchAndCache(String group, String key, MutableLiveData<FetchResult<T>> result) throws Exception {
        // prepare the request for a web service
        T item = null;
        beforeFetch();

        // mark the request as running
        statusCache.put(group, key, 2);

        // load from the web service
        final long requestTimestamp = System.currentTimeMillis();

        String remoteKey = getRemoteKey();
        item = createItem(remoteKey);
        // There is some data to be loaded.
        // when the data fetched is not valid we fall back on the memory cache.
        if (item != null) {
            if (isValid(item)) {
                // success also includes caching actions
                long fetchTimestamp = storeFetchTime(remoteKey, group, key);
                // set some important properties to the former item.
                item.setVersion(fetchTimestamp);
                item.setTimestamp(fetchTimestamp);
                // put it to the memory cache
                putInMemory(item, group, key);
                // stamp it up.
                item.setSource(CacheInfo.CacheSource.WEB_SERVICE);
            } else {
                // Invalid data falls back to the memory item, which may be null and is still
                // posted as success.
                item = getFromMemory(group, key);
            }
        }

        // Receives null when createItem returned null, or when the data was invalid and memory was
        // empty.
        onFetched(item);
        result.postValue(FetchResult.success(item));

        return null;
    }

    /**
     * Creates a default live data.
     *
     * @return A live data instance that can be used as long as its existing.
     */
    @NonNull
    protected MutableLiveData<FetchResult<T>> getLiveData() {
        // One LiveData serves every group and key, so each load overwrites the value from the
        // previous one.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        return liveData;
    }

    /**
     * Checks that the item is expired.
     *
     * @param item The item to load.
     * @return A boolean indicating whether the item is expired.
     */
    protected boolean isExpired(T item) {
        long expiryDuration = getCacheDuration();
        // A zero duration or a null item always counts as expired. Otherwise the age must be
        // strictly greater: with a 60000 ms duration, an item exactly 60000 ms old is not expired.
        return expiryDuration == 0
                || item == null
                || System.currentTimeMillis() - item.getTimestamp() > getCacheDuration();
    }

    /**
     * Marks the request status in the status cache.
     */
    @WorkerThread
    public void markRequestStatus(@NonNull String group, @NonNull String key) {
        // Status 4 makes the next shouldFetch return true, whatever the item age.
        if (getCacheDuration() == 0) {
            statusCache.put(group, key, 0);
        } else {
            statusCache.put(group, key, 4);
        }
    }

    /**
     * Fetches the item from memory.
     */
    public T getFromMemory(@NonNull String group, @NonNull String key) {
        T item = memoryCache.get(group, key);
        if (item != null) {
            // This changes the cached instance itself, not a copy.
            item.setSource(CacheInfo.CacheSource.CACHE);
        }
        return item;
    }

    /**
     * Fetches the data from the database.
     */
    public T getFromDatabase(@NonNull String group, @NonNull String key) {
        T item = null;
        Stamped stamped = databaseCache.get(group, key);
        if (stamped != null) {
            try {
                // The stored value is the remote key, and the item is rebuilt from it. A
                // CacheException leaves the item null.
                item = createItem(stamped.value);
                if (item != null) {
                    item.setTimestamp(stamped.timestamp);
                }
            } catch (CacheException exception) {
                // The item is available as null
            }
        }
        if (item != null) {
            item.setSource(CacheInfo.CacheSource.DATABASE);
        }
        return item;
    }

    /**
     * Checks whether the item should be fetched from the web service. This checks whether the data is expired according to the cache duration
     * of this repository.
     */
    protected boolean shouldFetch(@NonNull String group, @NonNull String key, @Nullable T item) {
        Integer status = statusCache.get(group, key);

        // Status 4 forces a fetch.
        if (status != null && status == 4) {
            return true;
        }

        if (getCacheDuration() == 0) {
            // With no cache duration, a fetch happens only when no status exists or the status is
            // 0. Statuses -1 and 2 block a second request.
            return status == null || status == 0;
        } else {
            // With a cache duration, only the item age matters apart from status 4.
            return isExpired(item);
        }
    }

    /**
     * Writes the item to memory.
     */
    protected void putInMemory(T item, @NonNull String group, @NonNull String key) {
        memoryCache.put(group, key, item);
    }

    /**
     * Stores that an item was fetched now.
     * This is done based on the current timestamp.
     */
    public long storeFetchTime(String remoteKey, @NonNull String group, @NonNull String key) {
        // Only the remote key and the time are persisted. getFromDatabase rebuilds the item by
        // calling createItem with that key.
        long timestamp = System.currentTimeMillis();
        databaseCache.put(group, key, new Stamped(remoteKey, timestamp));
        return timestamp;
    }
}
