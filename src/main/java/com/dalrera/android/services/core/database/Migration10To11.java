/*
 * Room migration from schema 10 to 11 that rebuilds DbPushConfiguration. It copies four columns
 * into a fresh table, drops the old table and renames the copy into place. Any column of the old
 * table outside that list is left behind.
 */
package com.dalrera.android.services.core.database;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration10To11 extends Migration {

    private final AutoMigrationSpec autoMigrationSpec = new SunDatabase.Companion.PushConfigDeleteColumnSpec();

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // These steps must run in this order: the copy needs both tables, and the rename only
        // succeeds once the drop has freed the old name.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_DbPushConfiguration` (`push_configuration_connector` TEXT NOT NULL, `push_configuration_token` TEXT, `push_configuration_system_enabled` INTEGER NOT NULL, `push_id` TEXT, PRIMARY KEY(`push_configuration_connector`))");
        database.execSQL("INSERT INTO `_new_DbPushConfiguration` (`push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id`) SELECT `push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id` FROM `DbPushConfiguration`");
        database.execSQL("DROP TABLE `DbPushConfiguration`");
        database.execSQL("ALTER TABLE `_new_DbPushConfiguration` RENAME TO `DbPushConfiguration`");
        // Runs the spec's post-migration hook last, on the rebuilt table.
        autoMigrationSpec.onPostMigrate(database);
    }
}
