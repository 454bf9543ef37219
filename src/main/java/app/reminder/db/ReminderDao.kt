package app.reminder.db

import androidx.room.Dao
import androidx.room.Query
import db.reminder.ReminderEntity

/**
 * Time bounds are strict: deleteExpired keeps a reminder whose expiration_date_ms equals now, and
 * getFutureReminders skips one whose date_ms equals now. Delete queries return the number of rows
 * removed.
 */
@Dao
interface ReminderDao : BaseDao<ReminderEntity> {

    /** Récupère un rappel par son ID de diffusion */
    @Query("SELECT * FROM reminder WHERE diffusion_id = :diffusionId")
    suspend fun getByDiffusionId(diffusionId: String): ReminderEntity?

    /** Supprime les rappels expirés */
    @Query("DELETE FROM reminder WHERE expiration_date_ms < :now")
    suspend fun deleteExpired(now: Long): Int

    /** Récupère tous les rappels */
    @Query("SELECT * FROM reminder")
    suspend fun getAll(): List<ReminderEntity>

    /** Supprime tous les rappels */
    @Query("DELETE FROM reminder")
    suspend fun deleteAll(): Int

    /** Récupère les rappels futurs */
    @Query("SELECT * FROM reminder WHERE date_ms > :now")
    suspend fun getFutureReminders(now: Long): List<ReminderEntity>

    /** Supprime un rappel par ID de diffusion */
    @Query("DELETE FROM reminder WHERE diffusion_id = :diffusionId")
    suspend fun deleteByDiffusionId(diffusionId: String): Int
}
