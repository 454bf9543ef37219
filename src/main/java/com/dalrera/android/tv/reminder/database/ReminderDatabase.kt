/*
 * Defines the Room database that stores reminders and reminder settings (schema version 1, with
 * the schema exported). Its companion supplies SynchronizedLazy with a lambda that builds the
 * database file "reminder_db" from the Context it receives. DAOs are reached through the two
 * abstract properties, which Room implements.
 */
package com.dalrera.android.tv.reminder.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import app.reminder.db.ReminderDao
import app.reminder.db.ReminderSettingDao

import db.reminder.ReminderEntity
import db.reminder.ReminderSettingEntity

import app.bitrate.SynchronizedLazy

import org.slf4j.LoggerFactory

@Database(
    entities = [
        ReminderEntity::class,
        ReminderSettingEntity::class
    ],
    version = 1,
    exportSchema = true
)
abstract class ReminderDatabase : RoomDatabase() {

    companion object : SynchronizedLazy<ReminderDatabase, Context>({

        Room
            .databaseBuilder(
                it,
                ReminderDatabase::class.java,
                "reminder_db")
            .run {
                // The callback only delegates to the base onCreate, so creating the database runs
                // no extra SQL.
                addCallback(ReminderDatabaseCreateCallback())
                // When the version changes and no migration is registered, Room drops and
                // recreates the tables, so stored reminders are lost rather than the app crashing.
                fallbackToDestructiveMigration()
            }
            .build()
    }) {

        private class ReminderDatabaseCreateCallback : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }

        private val logger = LoggerFactory.getLogger(ReminderDatabase::class.java)
    }

    abstract val reminderDao: ReminderDao

    abstract val reminderSettingsDao: ReminderSettingDao

}
