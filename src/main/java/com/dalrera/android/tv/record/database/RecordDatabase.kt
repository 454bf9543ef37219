/*
 * Defines the Room database for recordings, which holds record, stream, local-data and setting
 * tables and exposes one DAO per table. The companion object extends SynchronizedLazy and is given
 * the private factory below, which builds the database from a Context. The factory stores the data
 * in a file named records_db. When the schema version changes and no migration is registered, it
 * drops and recreates the tables, so stored recordings are lost.
 */
package com.dalrera.android.tv.record.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.recording.convert.ImageListConverter
import app.recording.convert.IntBooleanConverter
import app.recording.convert.UuidConverter
import app.recording.db.RecordDao
import app.recording.db.RecordLocalDataDao
import app.recording.db.RecordSettingDao
import app.recording.db.RecordStreamDao
import app.recording.model.RecordEntity
import app.recording.model.RecordLocalDataEntity
import app.recording.model.RecordSettingEntity
import app.recording.model.RecordStreamEntity
import app.bitrate.SynchronizedLazy
import org.slf4j.LoggerFactory

/**
 * Record local database definition class
 *
 */
@Database(
    entities = [RecordEntity::class, RecordStreamEntity::class, RecordLocalDataEntity::class, RecordSettingEntity::class],
    version = 10, exportSchema = true)
/**
 * Room uses these converter classes for entity column types it cannot store directly.
 */
@TypeConverters(value = [IntBooleanConverter::class, UuidConverter::class, ImageListConverter::class])
abstract class RecordDatabase : RoomDatabase() {

    abstract fun getRecordDao(): RecordDao

    abstract fun getRecordStreamDao(): RecordStreamDao

    abstract fun getRecordLocalDataDao(): RecordLocalDataDao

    abstract fun getRecordSettingDao(): RecordSettingDao

    companion object : SynchronizedLazy<RecordDatabase, Context>(RecordDatabaseFactory) {

        private val logger = LoggerFactory.getLogger(RecordDatabase::class.java)
    }

    private object RecordDatabaseFactory : (Context) -> RecordDatabase {

        override fun invoke(it: Context): RecordDatabase {
            // No migrations are added, so raising version 10 makes fallbackToDestructiveMigration
            // wipe existing rows instead of failing at open.
            return Room.databaseBuilder(it, RecordDatabase::class.java, "records_db").addCallback(
                RecordDatabaseCallback()
            ).fallbackToDestructiveMigration().build()
        }

        private class RecordDatabaseCallback : RoomDatabase.Callback() {

            /**
             * Only delegates to the base class, so nothing is seeded when the database file is
             * first created.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }
    }
}
