/*
 * Room access to last_update rows by feature. The lookup gives null when no row matches, and the
 * delete returns how many rows it removed.
 */
package app.storage2

import androidx.room.Dao
import androidx.room.Query
import app.database.LastUpdateEntity

@Dao
internal interface LastUpdateDao : BaseDao<LastUpdateEntity> {

    @Query("SELECT * FROM last_update WHERE feature = :feature")
    suspend fun getByFeature(feature: String): LastUpdateEntity?

    @Query("DELETE FROM last_update WHERE feature = :feature")
    suspend fun deleteByFeature(feature: String): Int
}
