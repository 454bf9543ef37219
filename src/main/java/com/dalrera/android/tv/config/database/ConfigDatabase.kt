/*
 * Defines a Room database with a last-update table and a service-config table, and exposes one DAO
 * for each. The companion hands SynchronizedLazy a builder lambda that, given a Context, opens the
 * database file config_db. Callers reach the tables only through the two abstract DAO getters,
 * which Room implements.
 */
package com.dalrera.android.tv.config.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.storage2.LastUpdateDao
import app.storage2.ServiceConfigDao
import app.database.LastUpdateEntity
import app.database.ServiceConfigEntity
import app.bitrate.SynchronizedLazy
import org.slf4j.LoggerFactory

/**
 * Config database
 */
@Database(
    entities = [LastUpdateEntity::class, ServiceConfigEntity::class],
    exportSchema = true,
    version = 1
)
internal abstract class ConfigDatabase : RoomDatabase() {

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
     * version changes without a migration. Stored config and update times are lost in that case.
     */
    companion object ConfigDatabaseCompanion : SynchronizedLazy<ConfigDatabase, Context>({
        Room.databaseBuilder(it, ConfigDatabase::class.java, "config_db")
            .addCallback(object : RoomDatabase.Callback() {
                // This only delegates to the default, so a newly created database starts with
                // empty tables.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                }
            })
            .fallbackToDestructiveMigration()
            .build()
    }) {

        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(ConfigDatabase::class.java)
    }

    /**
     * Last update dao
     */
    abstract fun getLastUpdateDao(): LastUpdateDao

    /**
     * Service config dao
     */
    abstract fun getServiceConfigDao(): ServiceConfigDao
}
