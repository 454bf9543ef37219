/*
 * Stores DomainTag entities in the svod_subscription table: read all, delete all, and insert via
 * BaseDao.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.DomainTag

@Dao
abstract interface SvodSubscriptionDao : BaseDao<DomainTag> {
    @Query("SELECT * FROM svod_subscription")
    abstract suspend fun findAll(): List<DomainTag>

    /**
     * Returns the number of deleted rows.
     */
    @Query("DELETE FROM svod_subscription")
    abstract suspend fun deleteAll(): Int
}
