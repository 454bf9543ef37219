/*
 * Room migration from schema 8 to 9 that adds session_rt_tags_count to Session. Existing rows get
 * NULL in the new column, because its default is NULL.
 */
package com.dalrera.android.services.core.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration8To9 extends Migration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `Session` ADD COLUMN `session_rt_tags_count` INTEGER DEFAULT NULL");
    }
}
