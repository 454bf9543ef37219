/*
 * Defines the Room database behind nine entity tables and exposes DAO accessors that callers reach
 * through the instance the companion builds from a Context. Any version bump without a migration
 * drops and recreates every table, so stored data is lost rather than converted.
 */
package com.dalrera.android.tv.gen8.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.continuewatching.ContinueWatchingDao
import app.continuewatching.FavoriteDao
import app.continuewatching.LastUpdateDao
import app.continuewatching.SearchHistoryDao
import app.continuewatching.SpotDao
import app.continuewatching.StoreDao
import app.continuewatching.StoreSiCodeDao
import app.continuewatching.StructureDao
import app.continuewatching.SvodSubscriptionDao
import app.data.entity.ContinueWatchingEntity
import app.data.entity.DomainTag
import app.data.entity.FavoriteEntity
import app.data.entity.LastUpdateEntity
import app.data.entity.SearchHistoryEntity
import app.data.entity.SpotContentsEntity
import app.data.entity.StoreEntity
import app.data.entity.StoreSiCodeEntity
import app.data.entity.StructureEntity
import data.converters.ImageListConverter
import data.converters.SpotContentsConverter
import data.converters.StoreThemeConverter
import data.converters.StructureConverter
import app.bitrate.SynchronizedLazy
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each listed class becomes a table; raising version above 10 triggers the destructive fallback
 * below, and exportSchema makes Room write the schema to a JSON file at build time.
 */
@Database(
    entities = [
        LastUpdateEntity::class,
        StoreEntity::class,
        DomainTag::class,
        SearchHistoryEntity::class,
        ContinueWatchingEntity::class,
        FavoriteEntity::class,
        StructureEntity::class,
        SpotContentsEntity::class,
        StoreSiCodeEntity::class
    ],
    version = 10,
    exportSchema = true
)
/**
 * These converters map field types that SQLite cannot hold directly to storable column values and
 * back.
 */
@TypeConverters(
    StructureConverter::class,
    SpotContentsConverter::class,
    ImageListConverter::class,
    StoreThemeConverter::class
)
abstract class Gen8Database : RoomDatabase() {

    // Lazily builds the single database instance; schema changes wipe the data
    companion object :
        SynchronizedLazy<Gen8Database, Context>({
            /**
             * it is the Context handed to the lazy holder; the name gen8_db fixes the on-disk
             * file, so changing it would open a new, empty database.
             */
            Room.databaseBuilder(it, Gen8Database::class.java, "gen8_db")
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .fallbackToDestructiveMigration()
                .build()
        }) {

        private val logger: Logger = LoggerFactory.getLogger(Gen8Database::class.java)
    }

    abstract fun lastUpdateDao(): LastUpdateDao
    abstract fun storeDao(): StoreDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun continueWatchingDao(): ContinueWatchingDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun structureDao(): StructureDao
    abstract fun spotDao(): SpotDao
    abstract fun storeSiCodeDao(): StoreSiCodeDao
    abstract fun svodSubscriptionDao(): SvodSubscriptionDao
}
