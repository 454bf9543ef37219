package app.reminder.db

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Interface DAO de base
 */
interface BaseDao<T> {
    /** Insertion avec remplacement en cas de conflit */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg form: T)
}
