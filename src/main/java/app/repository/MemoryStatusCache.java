/*
 * Holds Integer request statuses per group and key in a lazily built two-level in-memory HashMap;
 * CacheRepository writes these statuses and reads them in shouldFetch.
 */
package app.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import app.executor.TaskExecutors;

import java.util.HashMap;
import java.util.Map;

/**
 * Held in memory status cache. It's a basic implementation.
 */
public class MemoryStatusCache implements Cache<Integer> {

    private transient Map<String, Map<String, Integer>> entries;

    MemoryStatusCache(Context context, TaskExecutors taskExecutors) {
    }

    @NonNull
    private Map<String, Integer> getOrCreateBucket(String bucket) {
        Map<String, Integer> bucketEntries = getEntries().get(bucket);
        if (bucketEntries == null) {
            bucketEntries = new HashMap<>();
            // entries cannot be null here because getEntries ran just above.
            entries.put(bucket, bucketEntries);
        }
        return bucketEntries;
    }

    @NonNull
    private Map<String, Map<String, Integer>> getEntries() {
        if (entries == null) {
            entries = new HashMap<>();
        }
        return entries;
    }

    @Override
    public Integer get(@NonNull String group, @NonNull String key) {
        // Returns null for a key never put, which shouldFetch treats like status 0 when the cache
        // duration is 0; an unknown group also gets an empty bucket created.
        return getOrCreateBucket(group).get(key);
    }

    @Override
    public void put(@NonNull String group, @NonNull String key, @NonNull Integer status) {
        getOrCreateBucket(group).put(key, status);
    }
}
