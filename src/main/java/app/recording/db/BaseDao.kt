package app.recording.db

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    /**
     * REPLACE deletes any row sharing the primary key before inserting the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg entities: T)

    /**
     * Rows match by primary key; entities with no matching row change nothing.
     */
    @Update
    suspend fun update(vararg entities: T)

    /**
     * Insert data if it not exists (keyed by the field marked as an Primary Key)
     *
     * @return
     *  a List containing the row id for each inserted elements.
     *  if the value returned is -1 the data exists on db and has not been inserted
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(vararg entities: T): List<Long>
}
