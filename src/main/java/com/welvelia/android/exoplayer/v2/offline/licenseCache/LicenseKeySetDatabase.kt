/*
 * Declares the Room database that holds LicenseKeyEntity rows and hands out its DAO.
 * LicenseCacheStore reaches it through the companion's getInstance(context), which is built on
 * SynchronizedLazy with DatabaseFactory. Destructive migration means that a change of the schema
 * version (now 2) drops stored licenses instead of migrating them.
 */
package com.welvelia.android.exoplayer.v2.offline.licenseCache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.bitrate.SynchronizedLazy
import licensekeys.LicenceKeySetDao
import licensekeys.LicenseKeyEntity

@Database(
    entities = [LicenseKeyEntity::class],
    version = 2,
    exportSchema = true,
)
abstract class LicenseKeySetDatabase: RoomDatabase() {

    companion object: SynchronizedLazy<LicenseKeySetDatabase, Context>(DatabaseFactory) {
        private val logger = org.slf4j.LoggerFactory.getLogger(LicenseKeySetDatabase::class.java)
    }

    abstract fun licenseKeySetDao(): LicenceKeySetDao

    private class CreateCallback : Callback() {

        /**
         * Only the base onCreate is called, so creating the database runs no extra SQL.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }
    }

    private object DatabaseFactory: (Context)->LicenseKeySetDatabase {

        override fun invoke(context: Context): LicenseKeySetDatabase {
            // The file name given here is the on-disk database name, so changing it starts an
            // empty store.
            return Room.databaseBuilder(context,
                LicenseKeySetDatabase::class.java, "licence_key_set_db" )
                .addCallback(CreateCallback())
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
