/*
 * Room DAO storing settings as key-value string rows.
 */
package app.recording.db

import androidx.room.Dao
import androidx.room.Query
import app.recording.model.RecordSettingEntity

@Dao
interface RecordSettingDao: BaseDao<RecordSettingEntity> {
    /**
     * Returns null when the key has no row or its stored value is null.
     */
    @Query("SELECT setting_value FROM record_setting_entity WHERE setting_key = :settingKey")
    suspend fun getSettingValue(settingKey: String): String?

    @Query("DELETE FROM record_setting_entity")
    suspend fun deleteAllSettings()
}
