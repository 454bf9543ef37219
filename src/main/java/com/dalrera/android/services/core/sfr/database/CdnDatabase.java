/*
 * Room database at schema version 6 over six entity classes, with StringListConverters used to
 * store list values. Room generates the concrete class and the bodies of the three abstract DAO
 * getters. The two Migration constants take an existing database from version 4 to 5, then from 5
 * to 6. Room runs them in that order only if they are passed to the database builder. Once version
 * 5 has created the CDN web service result table, version 6 adds two columns to it.
 */
package com.dalrera.android.services.core.sfr.database;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dalrera.android.services.core.sfr.internal.data.cdn.CdnWsResult;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;

import app.splash.AppDataDao;
import app.splash.MoreInfo;
import app.splash.MoreInfoDao;
import app.splash.SplashDao;
import app.splash.StringListConverters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Database(version = 6, entities = {WsApplicationData.class, WsSplashSettingsData.class,
        WsSplashPicture.class, WsTutorialData.class, MoreInfo.class, CdnWsResult.class})
@TypeConverters({StringListConverters.class})
public abstract class CdnDatabase extends RoomDatabase {

    // Creates the result table, keyed by service, so each service keeps a single row. IF NOT
    // EXISTS lets this step succeed even when the table is already there.
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_cdn_ws_result` (`service` TEXT NOT NULL, `success` INTEGER NOT NULL, `local_ts` INTEGER NOT NULL, PRIMARY KEY(`service`))");
        }
    };

    // Adds version and error_type to the result table. SQLite only accepts adding a NOT NULL
    // column through ALTER TABLE when it has a DEFAULT, which fills the rows already in the table.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `dalrera_core_sfr_cdn_ws_result` ADD COLUMN version INTEGER NOT NULL DEFAULT \"\"");
            database.execSQL(
                    "ALTER TABLE `dalrera_core_sfr_cdn_ws_result` ADD COLUMN error_type TEXT NOT NULL DEFAULT \"\"");
        }
    };

    private final static Logger logger = LoggerFactory.getLogger(CdnDatabase.class);

    // Room supplies these DAO implementations. Callers get them from the built database instance
    // rather than creating them.
    public abstract SplashDao splashDao();

    public abstract AppDataDao appDataDao();

    public abstract MoreInfoDao moreInfoDao();
}
