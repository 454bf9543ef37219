/*
 * Room queries over the continue_watching table, looked up by productId, plurimediaId or either
 * id. Each lookup comes in two forms: a LiveData that re-emits when the table changes, and a
 * one-shot suspend read. Writes go through insert, which replaces a row on key conflict, and
 * deleteAll clears the table.
 */
package app.continuewatching

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.data.entity.ContinueWatchingEntity

@Dao
interface ContinueWatchingDao {

    /**
     * LIMIT 1 means at most one row comes back, and the result is null when no row matches.
     */
    @Query("SELECT * FROM continue_watching WHERE productId = :productId LIMIT 1")
    fun observeByProductId(productId: String): LiveData<ContinueWatchingEntity?>

    @Query("SELECT * FROM continue_watching WHERE productId = :productId LIMIT 1")
    suspend fun findByProductId(productId: String): ContinueWatchingEntity?

    @Query("SELECT * FROM continue_watching WHERE plurimediaId = :plurimediaId LIMIT 1")
    fun observeByPlurimediaId(plurimediaId: String): LiveData<ContinueWatchingEntity?>

    @Query("SELECT * FROM continue_watching WHERE plurimediaId = :plurimediaId LIMIT 1")
    suspend fun findByPlurimediaId(plurimediaId: String): ContinueWatchingEntity?

    @Query("SELECT * FROM continue_watching WHERE productId = :productId OR plurimediaId = :plurimediaId LIMIT 1")
    fun observeByProductOrPlurimedia(productId: String, plurimediaId: String): LiveData<ContinueWatchingEntity?>

    /**
     * A row matches if either id is equal; when several rows match, SQLite decides which one is
     * returned.
     */
    @Query("SELECT * FROM continue_watching WHERE productId = :productId OR plurimediaId = :plurimediaId LIMIT 1")
    suspend fun findByProductOrPlurimedia(productId: String, plurimediaId: String): ContinueWatchingEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cwEntity: ContinueWatchingEntity): Long

    @Query("DELETE FROM continue_watching")
    suspend fun deleteAll()
}
