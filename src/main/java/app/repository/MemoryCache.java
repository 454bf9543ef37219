/*
 * Keeps values in memory in a two-level HashMap, from group to key to value, with both levels
 * created lazily on first use.
 */
package app.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import app.executor.TaskExecutors;
import app.resource.CacheInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Cache} that relies on a local Hashmap to store information
 */
public class MemoryCache<V extends CacheInfo> implements Cache<V> {

    private transient Map<String, Map<String, V>> entries;

    MemoryCache(Context context, TaskExecutors taskExecutors) {
    }

    /**
     * Looking up a group creates an empty bucket when none exists, so even get leaves an entry
     * behind for every group it is asked about.
     */
    @NonNull
    private Map<String, V> getOrCreateBucket(String bucket) {
        Map<String, V> bucketEntries = getEntries().get(bucket);
        if (bucketEntries == null) {
            bucketEntries = new HashMap<>();
            entries.put(bucket, bucketEntries);
        }
        return bucketEntries;
    }

    /**
     * getOrCreateBucket calls this before writing to entries, so entries is never null when a
     * bucket is added.
     */
    @NonNull
    private Map<String, Map<String, V>> getEntries() {
        if (entries == null) {
            entries = new HashMap<>();
        }
        return entries;
    }

    @Override
    public V get(@NonNull String group, @NonNull String key) {
        return getOrCreateBucket(group).get(key);
    }

    @Override
    public void put(@NonNull String group, @NonNull String key, @NonNull V record) {
        getOrCreateBucket(group).put(key, record);
    }
}
