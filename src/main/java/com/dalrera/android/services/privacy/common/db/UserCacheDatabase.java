package com.dalrera.android.services.privacy.common.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.executor.TaskExecutors;
import app.usercache.UserCache;
import app.usercache.UserCacheDao;

/**
 * The database of the privacy module's cached answers: one row per user and data id, with the raw
 * answer and the time it was stored. One instance per process.
 */
@Database(entities = {UserCache.class}, version = 1, exportSchema = false)
public abstract class UserCacheDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "privacy_user_cache.db";

    private static volatile UserCacheDatabase instance;

    public abstract UserCacheDao userCacheDao();

    /**
     * The cache is read from the main thread when a repository loads, so main thread queries are
     * allowed; writes run on the executors' disk thread.
     */
    @NonNull
    public static UserCacheDatabase getInstance(@NonNull Context context, @NonNull TaskExecutors taskExecutors) {
        UserCacheDatabase result = instance;
        if (result == null) {
            synchronized (UserCacheDatabase.class) {
                result = instance;
                if (result == null) {
                    result = Room.databaseBuilder(context.getApplicationContext(), UserCacheDatabase.class, DATABASE_NAME)
                            .setQueryExecutor(taskExecutors.diskIo())
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                    instance = result;
                }
            }
        }
        return result;
    }
}
