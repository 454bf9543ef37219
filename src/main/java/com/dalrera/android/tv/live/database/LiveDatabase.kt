/*
 * Defines the Room database stored in the file live_db, which holds channel, favourite-channel and
 * last-update rows, and sets how it is opened and upgraded. The companion passes DatabaseBuilder
 * to SynchronizedLazy as its (Context) -> LiveDatabase factory. The builder registers three
 * hand-written migrations and a destructive fallback. Room chains migrations by their start and
 * end versions, so an upgrade from 3 to 5 runs migration3To4 and then migration4To5. A version 2
 * file has no path to 5 and is dropped and rebuilt empty.
 */
package com.dalrera.android.tv.live.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.channel.convert.BooleanConverter
import app.channel.convert.ImageListConverter
import app.channel.convert.ItemListConverter
import app.channel.convert.StringListConverter
import app.channel.ChannelDao
import app.channel.FavoriteChannelDao
import app.channel.LastUpdateDao
import app.channel.model.ChannelEntity
import app.channel.model.FavoriteChannel
import app.channel.model.LastUpdateEntity
import org.slf4j.LoggerFactory
import app.bitrate.SynchronizedLazy

@Database(
    entities = [
        ChannelEntity::class,
        FavoriteChannel::class,
        LastUpdateEntity::class
    ],
    version = 5,
    exportSchema = true
)
/**
 * Room applies these converters to every entity and DAO of this database, which lets field types
 * that SQLite cannot hold directly be stored in single columns.
 */
@TypeConverters(BooleanConverter::class, StringListConverter::class, ItemListConverter::class, ImageListConverter::class)
internal abstract class LiveDatabase : RoomDatabase() {

    abstract val channelDao: ChannelDao
    abstract val favoriteChannelDao: FavoriteChannelDao
    /**
     * Its type is LastUpdateDao, and lastUpdateDao() returns this same property, so both names
     * give the same DAO.
     */
    abstract val channelThematicDao: LastUpdateDao

    /** The last_update table's DAO, under the name the EPG service reads it by. */
    fun lastUpdateDao(): LastUpdateDao = channelThematicDao

    companion object : SynchronizedLazy<LiveDatabase, Context>(DatabaseBuilder) {

        private val logger = LoggerFactory.getLogger(LiveDatabase::class.java)

        val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // Rebuilds channel through a copy because SQLite cannot change a table's key or
                // constraints in place. It creates channel_copy with service_id as the primary
                // key, copies every listed column, drops the old table, then renames the copy. The
                // copy must run before the drop, and the rename must come last so the final table
                // is named channel.
                try {
                    // Create the new table
                    database.execSQL("CREATE TABLE `channel_copy` (`service_id` TEXT NOT NULL, `id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `access` INTEGER NOT NULL, " +
                            "`can_cast` INTEGER NOT NULL, `uhd` INTEGER NOT NULL, `npvr` INTEGER NOT NULL, `npvr_id` TEXT, `start_over` INTEGER NOT NULL, `startover_id` TEXT, " +
                            "`session_controlled` INTEGER NOT NULL, `stream_available` INTEGER NOT NULL, `streams` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, " +
                            "`number` INTEGER NOT NULL, `categories` TEXT NOT NULL, `images` TEXT NOT NULL, `replay_catalog_id` TEXT, PRIMARY KEY(`service_id`))")

                    // Copy the data
                    database.execSQL("INSERT INTO `channel_copy` (`service_id`,`id`,`epg_id`,`access`,`can_cast`,`uhd`,`npvr`,`npvr_id`,`start_over`," +
                            "`startover_id`,`session_controlled`,`stream_available`,`streams`,`title`,`description`,`number`,`categories`,`images`,`replay_catalog_id`) " +
                            "SELECT `service_id`,`id`,`epg_id`,`access`,`can_cast`,`uhd`,`npvr`,`npvr_id`,`start_over`,`startover_id`,`session_controlled`," +
                            "`stream_available`,`streams`,`title`,`description`,`number`,`categories`,`images`,`replay_catalog_id` " +
                            "FROM `channel`")

                    // Remove the old table
                    database.execSQL("DROP TABLE `channel`")

                    // Change the table name to the correct one
                    database.execSQL("ALTER TABLE `channel_copy` RENAME TO `channel`")

                } catch (ex: Exception) {
                }
            }
        }

        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // SQLite only allows adding a NOT NULL column when it has a default, so
                    // existing rows get timeshift 0. timeshift_id is nullable and stays null on
                    // old rows.
                    database.execSQL("ALTER TABLE `channel` ADD COLUMN `timeshift` INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE `channel` ADD COLUMN `timeshift_id` TEXT")
                } catch (ex: Exception) {
                }
            }
        }

        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // As in migration3To4, the default of 0 marks every existing channel as not
                    // adult.
                    database.execSQL("ALTER TABLE `channel` ADD COLUMN `is_adult` INTEGER NOT NULL DEFAULT 0")
                    // favorite_channel is rebuilt with channel_id as its primary key. SELECT
                    // DISTINCT collapses repeated ids, so two old rows for the same channel become
                    // one and the insert does not break the key. Only channel_id is carried over.
                    database.execSQL("CREATE TABLE `favorite_channel_copy` (`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))")
                    database.execSQL("INSERT INTO `favorite_channel_copy` (`channel_id`) SELECT DISTINCT `channel_id` FROM `favorite_channel`")
                    database.execSQL("DROP TABLE `favorite_channel`")
                    database.execSQL("ALTER TABLE `favorite_channel_copy` RENAME TO `favorite_channel`")
                } catch (ex: Exception) {
                }
            }
        }

        object DatabaseBuilder : (Context) -> LiveDatabase {
            /**
             * fallbackToDestructiveMigration makes Room drop and recreate all tables when no chain
             * of registered migrations reaches version 5, which loses the stored channels and
             * favourites.
             */
            override fun invoke(context: Context): LiveDatabase = Room
                .databaseBuilder(context, LiveDatabase::class.java, "live_db")
                .addCallback(CreateCallback())
                .addMigrations(migration1To2)
                .addMigrations(migration3To4)
                .addMigrations(migration4To5)
                .fallbackToDestructiveMigration()
                .build()

            internal class CreateCallback internal constructor() : Callback() {
                // Room calls onCreate when it first creates the database's tables, not when it
                // runs a migration.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // Nothing to do here yet.
                }
            }
        }
    }
}
