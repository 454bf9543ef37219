/*
 * Room database for radio entries and last-update records, exposed through two DAO accessors. The
 * companion inherits from SynchronizedLazy and hands it DatabaseBuilder as the function that
 * builds the database from a Context. That builder opens the file named radio_db.
 */
package com.dalrera.android.tv.radio.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.bitrate.SynchronizedLazy
import app.db.dao.LastUpdateDao
import app.db.dao.RadioDao
import app.db.LastUpdateEntity
import app.db.RadioEntity
import org.slf4j.LoggerFactory

/**
 * Raising version needs a migration, or the destructive fallback set in the builder applies.
 */
@Database(
        entities = [
                RadioEntity::class,
                LastUpdateEntity::class,
        ],
        version = 1, exportSchema = true)
abstract class RadioDatabase : RoomDatabase() {

    companion object : SynchronizedLazy<RadioDatabase, Context>(DatabaseBuilder) {

        private val logger = LoggerFactory.getLogger(RadioDatabase::class.java)

        private object DatabaseBuilder : (Context) -> RadioDatabase {

            override fun invoke(context: Context): RadioDatabase {
                // fallbackToDestructiveMigration makes a version change with no matching migration
                // drop and recreate the tables, which loses the stored radios and update records.
                return Room.databaseBuilder(
                        context,
                        RadioDatabase::class.java,
                        "radio_db"
                )
                        .addCallback(RadioDatabaseCallback())
                        .fallbackToDestructiveMigration()
                        .build()
            }
        }

        private class RadioDatabaseCallback : Callback() {

            /**
             * This runs only when the database file is first created, and it only defers to the
             * base class.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }

        }

    }

    abstract fun radioDao(): RadioDao

    abstract fun lastUpdateDao(): LastUpdateDao
}
