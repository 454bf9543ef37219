/*
 * Room access to the favorite table: LiveData lookups by productId, plurimediaId or either id, a
 * replacing insert, and a full wipe. Unlike the continue-watching DAO, it has no suspend reads.
 */
package app.continuewatching

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.data.entity.FavoriteEntity

@Dao
interface FavoriteDao {

    @Query("SELECT * FROM favorite WHERE productId = :productId LIMIT 1")
    fun observeByProductId(productId: String): LiveData<FavoriteEntity?>

    @Query("SELECT * FROM favorite WHERE plurimediaId = :plurimediaId LIMIT 1")
    fun observeByPlurimediaId(plurimediaId: String): LiveData<FavoriteEntity?>

    /**
     * A match on either id is enough; with LIMIT 1, only one of several matching rows is emitted,
     * or null if none match.
     */
    @Query("SELECT * FROM favorite WHERE productId = :productId OR plurimediaId = :plurimediaId LIMIT 1")
    fun observeByProductOrPlurimedia(productId: String, plurimediaId: String): LiveData<FavoriteEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favoriteEntity: FavoriteEntity): Long

    @Query("DELETE FROM favorite")
    suspend fun deleteAll()
}
