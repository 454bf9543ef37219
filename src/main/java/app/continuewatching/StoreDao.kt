/*
 * Reads store rows by one id, a list of ids or all rows, and deletes them either by type and adult
 * flag or entirely.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.StoreEntity

@Dao
abstract interface StoreDao : BaseDao<StoreEntity> {

    /**
     * Ids with no row are skipped, so the result can be shorter than storeIds.
     */
    @Query("SELECT * FROM store WHERE id IN (:storeIds)")
    abstract suspend fun findByIds(storeIds: List<String>): List<StoreEntity>

    @Query("SELECT * FROM store WHERE id = :storeId")
    abstract suspend fun findById(storeId: String): StoreEntity?

    @Query("SELECT * FROM store")
    abstract suspend fun findAll(): List<StoreEntity>

    @Query("DELETE FROM store WHERE type = :type AND is_adult = :isAdult")
    abstract suspend fun deleteByTypeAndAdult(type: String, isAdult: Boolean): Int

    @Query("DELETE FROM store")
    abstract suspend fun deleteAll(): Int
}
