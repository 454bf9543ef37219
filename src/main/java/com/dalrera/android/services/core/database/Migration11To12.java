/*
 * Room migration from schema 11 to 12 that rebuilds Session with the same columns but gives
 * session_rt_tags_count a default of 0.
 */
package com.dalrera.android.services.core.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration11To12 extends Migration {

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_trigger` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT, `session_rt_tags_count` INTEGER DEFAULT 0)");
        // The INSERT copies every column explicitly, so session_id values are kept. Rows that held
        // NULL in session_rt_tags_count (added with DEFAULT NULL in the 8-to-9 step) keep that
        // NULL; the new default of 0 applies only to later inserts that omit the column.
        database.execSQL("INSERT INTO `_new_Session` (`session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count`) SELECT `session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count` FROM `Session`");
        database.execSQL("DROP TABLE `Session`");
        database.execSQL("ALTER TABLE `_new_Session` RENAME TO `Session`");
    }
}
