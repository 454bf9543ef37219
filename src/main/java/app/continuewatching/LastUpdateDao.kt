/*
 * Room access to last_update rows keyed by feature name, with the replacing insert inherited from
 * BaseDao.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.LastUpdateEntity

@Dao
abstract interface LastUpdateDao : BaseDao<LastUpdateEntity> {

    /**
     * Null when no row has this feature.
     */
    @Query("SELECT * FROM last_update WHERE feature = :feature")
    abstract suspend fun findByFeature(feature: String): LastUpdateEntity?

    @Query("DELETE FROM last_update WHERE feature = :feature")
    abstract suspend fun deleteByFeature(feature: String): Int
}
