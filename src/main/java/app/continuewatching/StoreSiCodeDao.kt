/*
 * Reads store_si_code rows by si_code and deletes them by type and adult flag; inserts come from
 * BaseDao.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.StoreSiCodeEntity

@Dao
abstract interface StoreSiCodeDao : BaseDao<StoreSiCodeEntity> {
    /**
     * Several rows may share one si_code; the list is empty when none match.
     */
    @Query("SELECT * FROM store_si_code WHERE si_code = :siCode")
    abstract suspend fun findBySiCode(siCode: String): List<StoreSiCodeEntity>

    @Query("DELETE FROM store_si_code WHERE type = :type AND is_adult = :isAdult")
    abstract suspend fun deleteByTypeAndAdult(type: String, isAdult: Boolean): Int
}
