/*
 * Room migration from schema 7 to 8 that changes nothing in the schema. Its empty migrate still
 * gives Room a path between those two versions.
 */
package com.dalrera.android.services.core.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No schema change for this version step.
    }
}
