/*
 * Caches structure rows with an expiration_date; reads ignore expired rows, and deleteExpired
 * purges them.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.StructureEntity

@Dao
abstract interface StructureDao : BaseDao<StructureEntity> {

    /**
     * Null when the row is missing or its expiration_date is not after now.
     */
    @Query("SELECT * FROM structure WHERE id = :structureId AND expiration_date > :now")
    abstract suspend fun findActiveById(structureId: String, now: Long): StructureEntity?

    @Query("DELETE FROM structure WHERE expiration_date < :now")
    abstract suspend fun deleteExpired(now: Long)

    @Query("DELETE FROM structure")
    abstract suspend fun deleteAll()
}
