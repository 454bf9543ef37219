/*
 * Stores recording settings as string key/value rows, one row per setting_key, since that column
 * is the primary key.
 */
package app.recording.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "record_setting_entity")
data class RecordSettingEntity constructor(
    @PrimaryKey
    @ColumnInfo(name = "setting_key")
    val settingKey: String,
    @ColumnInfo(name = "setting_value")
    val settingValue: String
)
