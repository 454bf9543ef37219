/*
 * Declares storing, reading, observing and deleting last_update rows by their feature string;
 * several methods run exactly the same query under different names.
 */
package app.channel

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.channel.model.LastUpdateEntity

/**
 * Room DAO of the last_update table of the live database: one row per feature ("channels", the
 * EPG version and database).
 */
@Dao
interface LastUpdateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: LastUpdateEntity)

    /**
     * get, getByFeature and getLastUpdate all run this query, and each returns null when no row
     * has the feature.
     */
    @Query("SELECT * FROM last_update WHERE feature = :feature")
    suspend fun get(feature: String): LastUpdateEntity?

    @Query("SELECT * FROM last_update WHERE feature = :feature")
    suspend fun getByFeature(feature: String): LastUpdateEntity?

    @Query("SELECT * FROM last_update WHERE feature = :feature")
    suspend fun getLastUpdate(feature: String): LastUpdateEntity?

    @Query("SELECT * FROM last_update WHERE feature = :feature")
    fun observeLastUpdate(feature: String): LiveData<LastUpdateEntity?>

    /**
     * Returns the number of rows deleted, which is 0 when the feature had none.
     */
    @Query("DELETE FROM last_update WHERE feature = :feature")
    suspend fun delete(feature: String): Int

    @Query("DELETE FROM last_update WHERE feature = :feature")
    suspend fun deleteByFeature(feature: String): Int
}
