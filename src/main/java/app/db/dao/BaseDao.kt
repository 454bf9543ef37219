package app.db.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * Base interface of DAO to struct editing operations
 */
interface BaseDao<in T> {
    /**
     * Inserting an entity whose primary key already exists replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg entity: T)

    @Update
    suspend fun update(vararg entity: T)
}
