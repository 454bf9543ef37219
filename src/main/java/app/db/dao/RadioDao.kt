/*
 * Room access to the radio table: position-ordered reads as a one-shot list or as LiveData, lookup
 * by id, ordering by most recent listening, and clearing. Inserts replace conflicting rows.
 */
package app.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.db.RadioEntity

/**
 * Radio DAO.
 */
@Dao
interface RadioDao : BaseDao<RadioEntity> {

    @Query("SELECT * FROM radio ORDER BY position")
    suspend fun getAllOrdered(): List<RadioEntity>

    /**
     * Same query as getAllOrdered, but Room re-emits the list whenever the radio table changes.
     */
    @Query("SELECT * FROM radio ORDER BY position")
    fun getAllLive(): LiveData<List<RadioEntity>>

    @Query("SELECT * FROM radio WHERE id = :id")
    suspend fun findById(id: String): RadioEntity?

    @Query("SELECT * FROM radio ORDER BY last_listening_timestamp DESC, position ASC")
    suspend fun getAllByLastListening(): List<RadioEntity>

    /**
     * Returns the count of deleted rows.
     */
    @Query("DELETE FROM radio")
    suspend fun deleteAll(): Int
}
