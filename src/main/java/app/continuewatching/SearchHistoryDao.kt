/*
 * Stores past search queries: inserts come from BaseDao, reads return the newest first, and
 * trimHistory caps the table.
 */
package app.continuewatching

import androidx.room.Dao
import androidx.room.Query
import app.data.entity.SearchHistoryEntity

@Dao
abstract interface SearchHistoryDao : BaseDao<SearchHistoryEntity> {

    @Query("DELETE FROM search_history WHERE `query`= :query")
    abstract suspend fun deleteByQuery(query: String): Int

    @Query("DELETE FROM search_history")
    abstract suspend fun deleteAll(): Int

    /**
     * Ordered newest first by date; returns fewer than count rows when the table is smaller.
     */
    @Query("SELECT * FROM search_history ORDER BY date DESC LIMIT :count")
    abstract suspend fun findRecent(count: Int): List<SearchHistoryEntity>

    // Keeps only the 10 most recent queries
    @Query("DELETE FROM search_history WHERE `query` NOT IN(SELECT `query` FROM search_history ORDER BY date DESC LIMIT 10)")
    abstract suspend fun trimHistory(): Int
}
