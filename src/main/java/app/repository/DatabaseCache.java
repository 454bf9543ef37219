/*
 * Persists Stamped values, a raw string plus its timestamp, as rows of the user cache database
 * keyed by group and key, through the UserCacheDatabase instance obtained in the constructor.
 */
package app.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.executor.TaskExecutors;
import app.resource.Stamped;
import app.usercache.UserCache;
import com.dalrera.android.services.privacy.common.db.UserCacheDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Cache} that stores timestamped values in the user cache database.
 */

public class DatabaseCache implements Cache<Stamped> {

    static final Logger logger = LoggerFactory.getLogger(DatabaseCache.class);

    private final UserCacheDatabase database;

    DatabaseCache(Context context, TaskExecutors taskExecutors) {
        this.database = UserCacheDatabase.getInstance(context, taskExecutors);
    }

    @Override
    @Nullable
    public Stamped get(@NonNull String group, @NonNull String key) {
        UserCache userCache = database.userCacheDao().getByUserAndData(group, key);
        Stamped stamped = null;
        // With no row for this group and key, get returns null, which
        // CacheRepository.getFromDatabase reads as nothing stored.
        if (userCache != null) {
            stamped = new Stamped(userCache.getRawData(), userCache.getUpdateDate());
        }
        return stamped;
    }

    @Override
    public void put(@NonNull String group, @NonNull String key, @NonNull Stamped record) {
        UserCache userCache = new UserCache(group, key, record.value, record.timestamp);

        // put works as an upsert: when a row already exists for the same group and key, its id is
        // copied onto the new row so update overwrites it rather than inserting a duplicate.
        UserCache existingCache = database.userCacheDao().getByUserAndData(group, key);
        if (existingCache != null) {
            userCache.setId(existingCache.getId());
            database.userCacheDao().update(userCache);
        } else {
            database.userCacheDao().insert(userCache);
        }
    }

}
