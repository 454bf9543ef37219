package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import app.db.LastUpdateEntity

/**
 * Last update DAO.
 */
@Dao
interface LastUpdateDao : BaseDao<LastUpdateEntity> {

    /**
     * Find [LastUpdateEntity] of [Feature] from datastore, null if no entity found.
     */
    @Query("SELECT * FROM last_update WHERE feature = :feature")
    suspend fun findByFeature(feature: String): LastUpdateEntity?

    @Query("DELETE FROM last_update")
    suspend fun deleteAll(): Int
}
