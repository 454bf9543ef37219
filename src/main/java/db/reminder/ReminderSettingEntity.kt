/*
 * Room key-value table for reminder settings; settingKey is the primary key, so each key stores
 * one string value.
 */
package db.reminder

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminder_setting_entity")
data class ReminderSettingEntity(
    @PrimaryKey
    @ColumnInfo(name = "setting_key")
    val settingKey: String,

    @ColumnInfo(name = "setting_value")
    val settingValue: String

)
