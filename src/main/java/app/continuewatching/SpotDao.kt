/*
 * Caches spot contents with an expiry; reads skip expired rows, and deleteExpired purges them.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.SpotContentsEntity

@Dao
abstract interface SpotDao : BaseDao<SpotContentsEntity> {

    /**
     * A row whose expiration_date equals now is neither returned here nor removed by
     * deleteExpired.
     */
    @Query("SELECT * FROM spot_contents WHERE id = :spotId AND expiration_date > :now")
    abstract suspend fun findActiveById(spotId: String, now: Long): SpotContentsEntity?

    @Query("DELETE FROM spot_contents WHERE expiration_date < :now")
    abstract suspend fun deleteExpired(now: Long)

    @Query("DELETE FROM spot_contents")
    abstract suspend fun deleteAll()
}
