/*
 * Room DAO over a key-value settings table: it reads one text value per key, inserts through the
 * inherited replace-on-conflict insert, and can wipe every setting.
 */
package app.reminder.db

import androidx.room.Dao
import androidx.room.Query
import db.reminder.ReminderSettingEntity

@Dao
interface ReminderSettingDao : BaseDao<ReminderSettingEntity> {

    /** Récupère une valeur de paramètre */
    @Query("SELECT setting_value FROM reminder_setting_entity WHERE setting_key = :settingKey")
    suspend fun getSettingValue(settingKey: String): String?

    /** Supprime tous les paramètres */
    @Query("DELETE FROM reminder_setting_entity")
    suspend fun deleteAllSettings()
}
